package com.cn.ralronor.yzx.widget.kb.fgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the emoji keyboard's fragments: keeps the arguments in {@link #args} (never null once
 * created) and builds a fragment of any subclass with its arguments.
 */
public class BaseFragment extends Fragment {

    protected Bundle args;

    /**
     * 创建fragment并设置参数
     */
    public static Fragment newInstance(Class<?> clazz, Bundle args) {
        Fragment fragment;
        try {
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
    }
}
