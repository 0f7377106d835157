package com.cn.ralronor.yzx.ui.one.one2.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.main.FourFgm;

/**
 * 开运商城: the shop home (FourFgm) as a screen of its own, opened from the home page's grid.
 */
public class ShopAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_shop;
    }

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new FourFgm()).commit();
    }
}
