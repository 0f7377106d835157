package com.cn.ralronor.yzx.utils;

import com.cn.ralronor.yzx.R;

/**
 * Default portraits: a user without a picture gets one of them, always the same for one user.
 */
public class HeadTool {

    private static final int[] HEADS = {R.drawable.default_head_1, R.drawable.default_head_2,
            R.drawable.default_head_3, R.drawable.default_head_4};

    private static HeadTool instance;

    private HeadTool() {
    }

    public static synchronized HeadTool getInstance() {
        if (instance == null) {
            instance = new HeadTool();
        }
        return instance;
    }

    /**
     * The default portrait (drawable id) of a user id.
     */
    public int Head(int userId) {
        return HEADS[Math.abs(userId % HEADS.length)];
    }
}
