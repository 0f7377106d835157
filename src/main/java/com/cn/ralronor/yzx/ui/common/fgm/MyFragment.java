/*
 * Demo page: newInstance stores the text in the arguments bundle and initView shows it, so the
 * text comes back when the fragment is re-created.
 */
package com.cn.ralronor.yzx.ui.common.fgm;

import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;

/**
 * A page of the TitleViewPager demo (TitlePagerAct): shows the text it was made with.
 */
public class MyFragment extends QTBaseFragment {

    public static MyFragment newInstance(String text) {
        MyFragment fgm = new MyFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fgm.setArguments(args);
        return fgm;
    }

    @Override
    public int bindLayout() {
        return R.layout.f_my;
    }

    @Override
    public void initView(View view) {
        // Without arguments an empty string is shown instead of reading from a null bundle.
        aq.id(R.id.tvText).text(getArguments() == null ? "" : getArguments().getString("text"));
    }
}
