/*
 * Hosts a two-page wish square: every-one and ranking fragments in a ViewPager, with two tab
 * labels and a sliding indicator bar. initView must build the fragments before initRoll and
 * initViewPager, because both divide by or hand off the fgms list. A tab click sets the pager
 * page, page selection recolours the labels, and scrolling moves the bar's left margin.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.EveryOneWishFgm;
import com.cn.ralronor.yzx.ui.one.fgm.RankingWishFgm;
import com.cn.ralronor.yzx.ui.one.one2.act.WishSquareSearchAct;

import java.util.ArrayList;

public class WishSquareAct extends QTBaseActivity {

	private ViewPager viewPager;
	/**
	 * Insertion order sets the page indices, so page 0 matches tab_text_1 and page 1 matches
	 * tab_text_2.
	 */
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	// 标签指示条
	private LinearLayout roll;
	// 宽度
	private int offset = 0;
	// 当前选中的
	private int currIndex;
	private EveryOneWishFgm everyone;
	private RankingWishFgm ranking;
	private LinearLayout ll_top;

	@Override
	public int bindLayout() {
		return R.layout.a_wish_square;
	}

	@Override
	public void initView() {
		setTitle("许愿广场", R.drawable.cc80,true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		
		initFragments();
		initRoll();
		initViewPager();
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		BaseStartActivity(WishSquareSearchAct.class);
	}

	private void initFragments() {
		everyone = new EveryOneWishFgm();
		ranking = new RankingWishFgm();

		fgms.add(everyone);
		fgms.add(ranking);

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));

	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		final int screenW = dm.widthPixels;
		// 标签指示条宽度按页数均分
		offset = screenW / fgms.size();
		// Captured once and changed in place inside the listener.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		// Runs before every draw of the tab row, so the bar width follows the row's measured width
		// once layout has happened.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = ll_top.getMeasuredWidth();
				// For example, a 720 px tab row gives a 360 px bar.
				// Set only when it changed: each set lays the screen out again.
				if (lp.width == width / fgms.size()) return true;
				lp.width = width / fgms.size();
				roll.setLayoutParams(lp);
				return true;
			}
		});
	}

	/**
	 * Resets both labels to grey, then highlights the selected one; an index other than 0 or 1
	 * leaves both grey.
	 */
	public void UpdateTitle(int tabId) {
		int color = this.getResources().getColor(R.color.color676767);
		int selectColor = this.getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(color);
		aq.id(R.id.tab_text_2).textColor(color);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(selectColor);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(selectColor);
			break;
		}

	}

	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int tabId) {
			currIndex = tabId;
			UpdateTitle(tabId);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			final LinearLayout.LayoutParams ll = (android.widget.LinearLayout.LayoutParams) roll
					.getLayoutParams();
			if (currIndex == arg0) {
				ll.leftMargin = (int) ((currIndex * roll.getWidth()) + (roll
						.getWidth() * arg1));
			} else if (currIndex > arg1) {
				ll.leftMargin = (int) ((currIndex * roll.getWidth()) - (roll
						.getWidth() * (1 - arg1)));
			}
			roll.setLayoutParams(ll);

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Bound to a fixed page index; when the page changes, the pager calls onPageSelected, which
	 * recolours the labels.
	 */
	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}
}
