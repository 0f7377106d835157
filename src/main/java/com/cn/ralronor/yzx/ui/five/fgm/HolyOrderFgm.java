/*
 * Hosts five order tabs in a ViewPager, each an HOrderFgm filtered by a different order state,
 * under a row of tab labels with a sliding indicator bar. A tab click and a swipe both change the
 * pager page. Page scroll events move the indicator through its left margin, and page selection
 * records currIndex and recolours the labels. initView builds the fragment list before the
 * indicator and the pager, because both depend on its size. A payment result with request code 100
 * can switch to another tab.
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

public class HolyOrderFgm extends QTBaseFragment {

	/**
	 * Index of the tab shown first. It is read from the arguments only when type is 0 and
	 * otherwise stays 0.
	 */
	private int state = 0;
	private int type = 0;
	private ViewPager viewPager;
	private LinearLayout roll;
	private LinearLayout ll_top;
	/**
	 * Last selected page, set in onPageSelected and read by RollLayout.
	 */
	private int currIndex;
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private HOrderFgm order1;
	private HOrderFgm order2;
	private HOrderFgm order3;
	private HOrderFgm order4;
	private HOrderFgm order5;

	@Override
	public int bindLayout() {
		return R.layout.f_holy_order;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			type = parms.getInt("type");
			if (type == 0) {
				state = parms.getInt("state");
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

	private void initFragments() {
		// Tab i shows fgms.get(i): first no filter, then order states 0, 2, 4 and 5.
		order1 = new HOrderFgm(-1);
		order2 = new HOrderFgm(0);
		order3 = new HOrderFgm(2);
		order4 = new HOrderFgm(4);
		order5 = new HOrderFgm(5);
		fgms.add(order1);
		fgms.add(order2);
		fgms.add(order3);
		fgms.add(order4);
		fgms.add(order5);

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
		aq.id(R.id.tab_text_4).clicked(new CurrentListener(3));
		aq.id(R.id.tab_text_5).clicked(new CurrentListener(4));
	}

	public void initViewPager() {
		// Uses the child fragment manager, so the order tabs are owned by this fragment rather
		// than by the activity.
		viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fgms));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(state, false);
	}

	public class CurrentListener implements View.OnClickListener {

		private int index = 0;

		public CurrentListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index, false);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			RollLayout(position, positionOffset);
		}

		@Override
		public void onPageSelected(int index) {
			currIndex = index;
			UpdateTitle(index);
		}
	}

	private void RollLayout(int position, float positionOffset) {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
		if (currIndex == position) {
			// The bar starts at its tab's slot and slides right by the fraction scrolled. With
			// 144-pixel slots, currIndex 1 and offset 0.5, leftMargin is 144 + 72 = 216.
			ll.leftMargin = (int) (currIndex * roll.getWidth() + roll.getWidth() * positionOffset);
		} else if (currIndex > position) {
			// While swiping back, position is the page to the left and the offset falls from 1 to
			// 0. With currIndex 2, position 1 and offset 0.25, the margin is 288 − 108 = 180,
			// which is 1.25 slots. In any other case the margin stays unchanged.
			ll.leftMargin = (int) (currIndex * roll.getWidth() - (1 - positionOffset) * roll.getWidth());
		}
		roll.setLayoutParams(ll);
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		final LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) roll.getLayoutParams();
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int top_h = ll_top.getMeasuredHeight();
				int top_w = ll_top.getMeasuredWidth();
				// Only a changed width is set; setting it before every draw asks for a new layout
				// each time, so layout never settles.
				if (lp.width != top_w / fgms.size()) {
					lp.width = top_w / fgms.size();
					roll.setLayoutParams(lp);
				}
				return true;
			}
		});
		// Screen width divided by the tab count gives a first width for the bar. The pre-draw
		// listener corrects it once the tab row has been measured.
		lp.width = screenW / fgms.size();
		roll.setLayoutParams(lp);
	}

	public void UpdateTitle(int tabId) {
		// All labels are reset before one is highlighted, so an index outside 0 to 4 leaves all
		// five in the normal colour.
		int normalColor = getResources().getColor(R.color.color676767);
		int selectedColor = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(normalColor);
		aq.id(R.id.tab_text_2).textColor(normalColor);
		aq.id(R.id.tab_text_3).textColor(normalColor);
		aq.id(R.id.tab_text_4).textColor(normalColor);
		aq.id(R.id.tab_text_5).textColor(normalColor);

		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(selectedColor);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(selectedColor);
			break;
		case 2:
			aq.id(R.id.tab_text_3).textColor(selectedColor);
			break;
		case 3:
			aq.id(R.id.tab_text_4).textColor(selectedColor);
			break;
		case 4:
			aq.id(R.id.tab_text_5).textColor(selectedColor);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					// type 0 means the result names a tab. Its state extra, defaulting to 0, is
					// used as the page index.
					int type = data.getIntExtra("type", 0);
					if (type == 0) {
						int state = data.getIntExtra("state", 0);
						viewPager.setCurrentItem(state, false);
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
