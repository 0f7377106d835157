/*
 * Hosts the information list screen: it sets the title and puts InformationFgm, created with an
 * empty argument, into the flContent container.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.one2.fgm.InformationFgm;

/**
 * 描述：命理资讯
 */
public class InformationAct extends QTBaseActivity{
    @Override
    public int bindLayout() {
        return R.layout.a_replace;
    }

    @Override
    public void initView() {
        setTitle("命理资讯","",true);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, InformationFgm.newInstance("")).commit();
    }
}
