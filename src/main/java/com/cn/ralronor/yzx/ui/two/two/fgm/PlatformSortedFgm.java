/*
 * Fragment whose only behavior is supplying the f_platform_sorted layout to the base class; it
 * reads no arguments and binds no views.
 */
package com.cn.ralronor.yzx.ui.two.two.fgm;

import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;

/**
 * 类描述：    平台排序
 */
public class PlatformSortedFgm extends QTBaseFragment {
    @Override
    public int bindLayout() {
        return R.layout.f_platform_sorted;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {

    }
}
