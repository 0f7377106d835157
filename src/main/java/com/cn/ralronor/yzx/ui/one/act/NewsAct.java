/*
 * Hosts three notice tabs (system, activity and other), each a separate fragment put into a
 * TitleViewPager with its label before load is called; this activity itself sends no request.
 */
package com.cn.ralronor.yzx.ui.one.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.NewsActivityFgm;
import com.cn.ralronor.yzx.ui.one.fgm.NewsOtherFgm;
import com.cn.ralronor.yzx.ui.one.fgm.NewsSystemFgm;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

/**
 * 消息中心: system, activity and other notices, one tab each.
 */
public class NewsAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_titlepager;
    }

    @Override
    public void initView() {
        setTitle("消息中心", "", true);
        TitleViewPager pager = (TitleViewPager) aq.id(R.id.pager).getView();
        pager.put("系统消息", new NewsSystemFgm());
        pager.put("活动消息", new NewsActivityFgm());
        pager.put("其他消息", new NewsOtherFgm());
        pager.load();
    }
}
