/*
 * Three-tab screen for the user's asks, built on a TitleViewPager from tab titles and fragments,
 * loaded once all are put.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.five2.fgm.AskTotalFgm;
import com.cn.ralronor.yzx.ui.five.five2.fgm.AskTotalNewFgm;
import com.cn.ralronor.yzx.ui.five.five2.fgm.OtherNewsFgm;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

/**
 * 我的问事: the ask conversations with masters, the list of my asks and the other conversations.
 */
public class AskTotalAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_titlepager;
    }

    @Override
    public void initView() {
        setTitle("我的问事", "", true);
        TitleViewPager pager = (TitleViewPager) aq.id(R.id.pager).getView();
        AskTotalFgm asks = new AskTotalFgm();
        // The records tab is the only fragment configured before it goes into the pager, with type
        // 0.
        asks.setType(0);
        pager.put("问事消息", new AskTotalNewFgm());
        pager.put("问事记录", asks);
        pager.put("其他消息", new OtherNewsFgm());
        pager.load();
    }
}
