/*
 * Builds a titled pager with three tabs, each pairing a label with a MyFragment made from a string
 * argument. put registers the pages one by one, and load is called only after all of them have
 * been added.
 */
package com.cn.ralronor.yzx.ui.common.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.common.fgm.MyFragment;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

/**
 * 自定义TitlePager
 * 
 */
public class TitlePagerAct extends QTBaseActivity {

	TitleViewPager mPager;

	@Override
	public int bindLayout() {
		return R.layout.a_titlepager;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("Hello", "", true);

		mPager = (TitleViewPager) aq.id(R.id.pager).getView();

		mPager.put("全部", MyFragment.newInstance("aa"));
		mPager.put("系统消息", MyFragment.newInstance("aaaaa"));
		mPager.put("活动消息", MyFragment.newInstance("aaaaaaaaaaa"));

		mPager.load();
	}

	@Override
	public void doBusiness(Context mContext) {
	}

}
