package com.cn.ralronor.yzx.widget.kb.fgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Makes the pages of the emoji panel. Type 1 is the grid of classic smileys.
 */
public class FragmentFactory {

    public static final String EMOTION_MAP_TYPE = "EMOTION_MAP_TYPE";

    private static FragmentFactory factory;

    private FragmentFactory() {
    }

    public static FragmentFactory getSingleFactoryInstance() {
        if (factory == null) {
            synchronized (FragmentFactory.class) {
                if (factory == null) {
                    factory = new FragmentFactory();
                }
            }
        }
        return factory;
    }

    /**
     * 获取fragment（每次一个新的实例）
     * @param emotionType 表情类型
     */
    public Fragment getFragment(int emotionType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EMOTION_MAP_TYPE, emotionType);
        return BaseFragment.newInstance(EmotiomComplateFgm.class, bundle);
    }
}
