/*
 * Shows two PFBuddhismFgm pages, with church 0 and church 1, in a ViewPager under two tab labels
 * and a sliding indicator bar. initView builds the fragment list first, then sizes the bar, then
 * attaches the adapter. Tab clicks move the pager, page scrolling moves the bar's left margin, and
 * page selection recolours the labels. When a child started with request code 100 comes back with
 * RESULT_OK, this screen passes type 0 back to its own caller and finishes.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.PFBuddhismFgm;

import java.util.ArrayList;

import org.json.JSONObject;

public class PleaseFairyAct extends QTBaseActivity {

	private ViewPager viewPager;
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private int currIndex; // 当前页卡编号
	private int offset; // 移动条的偏移像素
	private LinearLayout roll, ll_top;
	private PFBuddhismFgm buddhism1, buddhism2;
	private int type;
	private JSONObject obj;

	@Override
	public int bindLayout() {
		return R.layout.a_please_fairy;
	}

	@Override
	public void initParms(Bundle perm) {
		// With no extras bundle, type keeps its default of 0.
		if (perm != null) {
			type = perm.getInt("type");
		}
	}

	@Override
	public void initView() {
		setTitle("请仙", "", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		// initFragments must run before initRoll, because initRoll divides by fgms.size() and an
		// empty list would make that a division by zero.
		initFragments();
		initRoll();
		initViewPager();
	}

	@Override
	public void doBusiness(Context mContext) {
		
	}

	/**
	 * Each fragment's list index is also its tab index: 0 for tab_text_1 and 1 for tab_text_2.
	 */
	private void initFragments() {
		buddhism1 = new PFBuddhismFgm();
		buddhism1.setChurch(0);
		buddhism2 = new PFBuddhismFgm();
		buddhism2.setChurch(1);
		fgms.add(buddhism1);
		fgms.add(buddhism2);
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = screenW / fgms.size();
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = ll_top.getMeasuredWidth();
				// Sizes the indicator bar to one tab's share of the header's measured width, e.g.
				// 1080 / 2 = 540. This runs before every draw, and returning true lets the draw go
				// ahead.
				// Set only when it changed: each set lays the screen out again.
				if (lp.width == width / fgms.size()) return true;
				lp.width = width / fgms.size();
				roll.setLayoutParams(lp);
				return true;
			}
		});
	}

	/***
	 * title 控制
	 * 
	 */
	public void UpdateTitle(int tabId) {
		int colorDeft = getResources().getColor(R.color.color676767);
		int colorSelect = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(colorDeft);
		aq.id(R.id.tab_text_2).textColor(colorDeft);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(colorSelect);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(colorSelect);
			break;
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float percentOffset,
				int arg2) {
			// The left margin is the bar width times the page position plus the drag fraction;
			// e.g. with currIndex 0, position 0, a 540 px bar and 0.5 offset gives 0 + 270 = 270.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * roll.getWidth() + roll.getWidth()* percentOffset);
			} else if (currIndex > percentOffset) {
				ll.leftMargin = (int) (currIndex * roll.getWidth() - roll.getWidth()* (1 - percentOffset));
			}
			roll.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int position) {
			// currIndex only changes on selection, so during a drag the bar is placed relative to
			// the last selected page.
			currIndex = position;
			UpdateTitle(position);
		}

	}

	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// setCurrentItem fires onPageSelected, which updates currIndex and the label colours,
			// so clicks and swipes share one path.
			viewPager.setCurrentItem(index);
		}

	}
	
	/**
	 * Only an OK result for request 100 is acted on; any other result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				setResultType(0);
				break;
			}
		}
	}

	/**
	 * PrayAct starts this screen with request 100 and treats type 0 as a signal to jump back to
	 * its first page after reloading.
	 */
	private void setResultType(int type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}
}
