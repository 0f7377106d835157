/*
 * Hosts two tab fragments, NowWishFgm and CompleteWishFgm, in a TitleViewPager under the title
 * 我的心愿. Each fragment is put with its tab label, and load is called once both are in.
 */
package com.cn.ralronor.yzx.ui.one.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.CompleteWishFgm;
import com.cn.ralronor.yzx.ui.one.fgm.NowWishFgm;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

/**
 * 我的心愿: my lamps, the current ones and the fulfilled ones, one tab each.
 */
public class MyWishAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_titlepager;
    }

    @Override
    public void initView() {
        setTitle("我的心愿", "", true);
        TitleViewPager pager = (TitleViewPager) aq.id(R.id.pager).getView();
        pager.put("当前心愿", new NowWishFgm());
        pager.put("已完成心愿", new CompleteWishFgm());
        pager.load();
    }
}
