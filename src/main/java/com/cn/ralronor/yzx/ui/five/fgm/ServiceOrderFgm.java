/*
 * Shows four swipeable order pages under a row of four tab labels, with a bar that slides beneath
 * the labels. initView builds the pages first, then sizes the bar, then attaches the pager:
 * initRoll divides by the page count, and initViewPager starts on currentIndex.
 * MyOnPageChangeListener moves the bar while a page is dragged and recolors the labels once a page
 * is chosen. A tab click only sets the pager item and leaves the rest to that listener.
 * currentIndex is shared state: it is set from the arguments, updated on each selection and read
 * by the bar's position math.
 */
package com.cn.ralronor.yzx.ui.five.fgm;

import android.app.Activity;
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
import com.cn.ralronor.yzx.base.QTBaseFragment;

import java.util.ArrayList;

/**
 * 服务订单
 *
 */
public class ServiceOrderFgm extends QTBaseFragment {

	private int type = 0;
	private int currentIndex = 0;
	private SOrderFgm order1;
	private SOrderFgm order2;
	private SOrderFgm order3;
	private SOrderFgm order4;

	private ViewPager viewPager;
	private LinearLayout roll;// 滚动图标
	private LinearLayout ll_top;
	private int offset;// 滚动条宽度
	private ArrayList<Fragment> fgms = new ArrayList<>();

	@Override
	public int bindLayout() {
		return R.layout.f_service_order;
	}

	@Override
	public void initParms(Bundle parms) {
		// The start page is read from "state" only when "type" is 1. With no arguments or any
		// other type, the view opens on page 0.
		if (parms != null) {
			type = parms.getInt("type");
			if (type == 1) {
				currentIndex = parms.getInt("state"); // 初始显示的页面
			}
		}
	}

	@Override
	public void initView(View view) {
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();

		initFragments();
		initRoll();
		initViewPager();

	}

	/** 初始化fragment */
	private void initFragments() {
		// The list order fixes the page indexes 0 to 3, and the tab listeners and the UpdateTitle
		// cases refer to the pages by those numbers.
		order1 = new SOrderFgm(-1);
		order2 = new SOrderFgm(0);
		order3 = new SOrderFgm(2);
		order4 = new SOrderFgm(5);
		fgms.add(order1);
		fgms.add(order2);
		fgms.add(order3);
		fgms.add(order4);
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
		aq.id(R.id.tab_text_4).clicked(new CurrentListener(3));
	}

	/** 初始化viewpager */
	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getChildFragmentManager(), fgms));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(currentIndex, false);
		UpdateTitle(currentIndex);
	}

	/***
	 * 滑动翻页监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			ScrollToPosition(arg0, arg1);
		}

		public void onPageSelected(int arg0) {
			currentIndex = arg0;
			UpdateTitle(arg0);
		}
	}

	public class CurrentListener implements View.OnClickListener {

		private int index = 0;

		public CurrentListener(int i) {
			index = i;
		}

		// 点击标题更换viewpager
		public void onClick(View v) {
			viewPager.setCurrentItem(index, false);
		}
	}

	/**
	 * ViewPager reports the leftmost visible page as position. Dragging toward the next page keeps
	 * position equal to currentIndex, so with a bar width of 270, currentIndex 1 and an offset of
	 * 0.5, the margin is 270 + 135 = 405. Dragging back gives position currentIndex - 1, and an
	 * offset of 0.7 then gives 270 - 0.3 × 270 = 189. Any other position leaves the margin as it
	 * was.
	 */
	private void ScrollToPosition(int position, float positionOffset) {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll
				.getLayoutParams();
		if (currentIndex == position) {
			ll.leftMargin = (int) (currentIndex * roll.getWidth() + roll
					.getWidth() * positionOffset);
		} else if (currentIndex > position) {
			ll.leftMargin = (int) (currentIndex * roll.getWidth() - (1 - positionOffset)
					* roll.getWidth());
		}
		roll.setLayoutParams(ll);
	}

	/** 初始化滚动条 */
	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, a 1080 px screen split over 4 pages gives 270 px, which serves until the
		// pre-draw pass measures the tab row.
		offset = screenW / fgms.size();
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll
				.getLayoutParams();

		final ViewTreeObserver vto = ll_top.getViewTreeObserver();

		// The listener stays registered, so the bar keeps following the tab row's measured width
		// rather than the screen width. Returning true lets each draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				int w = ll_top.getMeasuredWidth();
				// Only a changed width is set; setting it before every draw asks for a new layout
				// each time, so layout never settles.
				if (lp.width != w / fgms.size()) {
					lp.width = w / fgms.size();
					roll.setLayoutParams(lp);
				}
				return true;
			}
		});
		// These lines run at once, before any pre-draw, and put the bar under the starting tab:
		// currentIndex 2 at a width of 270 gives a margin of 540.
		lp.width = offset;
		lp.leftMargin = lp.width * currentIndex;
		roll.setLayoutParams(lp);
	}

	/**
	 * All four labels are reset to the first color and the chosen one then gets the second. A
	 * tabId outside 0 to 3 leaves every label in the first color.
	 */
	public void UpdateTitle(int tabId) {
		int c676767 = getResources().getColor(R.color.color676767);
		int cBA6814 = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(c676767);
		aq.id(R.id.tab_text_2).textColor(c676767);
		aq.id(R.id.tab_text_3).textColor(c676767);
		aq.id(R.id.tab_text_4).textColor(c676767);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(cBA6814);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(cBA6814);
			break;
		case 2:
			aq.id(R.id.tab_text_3).textColor(cBA6814);
			break;
		case 3:
			aq.id(R.id.tab_text_4).textColor(cBA6814);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 100 with extra type 1 acts, switching to the page given in "state". For
		// page 2, order3 gets setCanRef(true) before the switch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					int type = data.getIntExtra("type", 0);
					if (type == 1) {
						int state = data.getIntExtra("state", 0);
						if (state==2) {
							order3.setCanRef(true);
						}
						viewPager.setCurrentItem(state, false);
					}
				}
				break;
			}
		}
	}

	

}
