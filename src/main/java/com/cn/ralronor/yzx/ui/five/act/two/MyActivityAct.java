/*
 * Two-tab screen that pages between two ActivityFgm instances, built with 1 and 2, inside a
 * ViewPager. initView fills the fragment list and wires the tab click listeners before
 * initViewPager creates the adapter over that list. Tapping a tab text jumps to its page without
 * animation. Any page selection, by tap or by swipe, recolours the tab texts so that only the
 * selected one carries the highlight colour. Page index 0 pairs with tab_text_1 and index 1 with
 * tab_text_2.
 */
package com.cn.ralronor.yzx.ui.five.act.two;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.fgm.two.ActivityFgm;

import java.util.ArrayList;

/**
 * 我的活动
 */
public class MyActivityAct extends QTBaseActivity {
	private ViewPager viewPager;
	/**
	 * List order defines page indices: act1 is page 0 and act2 is page 1.
	 */
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private ActivityFgm act1;
	private ActivityFgm act2;

	@Override
	public int bindLayout() {
		return R.layout.a_my_activity;
	}

	@Override
	public void initView() {
		setTitle("我的活动", "", true);
		
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		
		initFragments();
		initRoll();
		initViewPager();
	}

	private void initFragments() {
		act1 = new ActivityFgm(1);
		act2 = new ActivityFgm(2);
		
		fgms.add(act1);
		fgms.add(act2);
		
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
	}
	
	/** 初始化ViewPager */
		public void initViewPager() {
			viewPager.setAdapter(new BaseFragmentPagerAdapter(
					getSupportFragmentManager(), fgms));
			// The listener is added after this call, so no onPageSelected fires for the first page
			// and the initial tab colours are those the layout defines.
			viewPager.setCurrentItem(0, false);
			viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		}

		/** 初始化滚动条 */
		public void initRoll() {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
		}

		// ViewPager切换监听类
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageSelected(int position) {
				UpdateTitle(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		}

		public class CurrentListener implements View.OnClickListener {
			/**
			 * The ViewPager page index this tab opens.
			 */
			private int index = 0;

			public CurrentListener(int tabIndex) {
				index = tabIndex;
			}

			@Override
			public void onClick(View v) {
				// When the page actually changes, setCurrentItem still triggers onPageSelected,
				// which recolours the tabs through UpdateTitle.
				viewPager.setCurrentItem(index, false);
			}
		}

		public void UpdateTitle(int tabId) {
			// Both tabs are reset to color1 before the selected one gets color2; a tabId other
			// than 0 or 1 leaves both tabs unhighlighted.
			int color1 = getResources().getColor(R.color.color676767);
			int color2 = getResources().getColor(R.color.colorBA6814);
			
			aq.id(R.id.tab_text_1).textColor(color1);
			aq.id(R.id.tab_text_2).textColor(color1);
			
			switch (tabId) {
			case 0:
				aq.id(R.id.tab_text_1).textColor(color2);
				break;
			case 1:
				aq.id(R.id.tab_text_2).textColor(color2);
				break;
			}
		}
}
