/*
 * Shows help content as two swipeable fragment pages, common problems then manual, under a tab bar
 * with a sliding indicator strip. initView looks up the views, then initFragments fills fgms and
 * wires the tab clicks, initRoll sizes the indicator from the page count, and initViewPager
 * attaches the adapter. While the user swipes, the indicator's left margin follows the finger.
 * Selecting a page records currIndex and recolors the tabs.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.five2.fgm.CommonProblemFgm;
import com.cn.ralronor.yzx.ui.five.five2.fgm.ManualFgm;

import java.util.ArrayList;

/**
 * @ClassName: HelpAct
 * @Description: 帮助中心
 */
public class HelpAct extends QTBaseActivity {

	private ViewPager viewPager;

	private LinearLayout roll;

	/**
	 * Page order for the adapter; tab i opens fgms.get(i), so these adds and the CurrentListener
	 * indexes must stay in step.
	 */
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();

	/**
	 * Screen width per page, computed in initRoll, e.g. 1080 / 2 = 540.
	 */
	private int offset;
	/**
	 * Last selected page, written by onPageSelected and used by onPageScrolled as the indicator's
	 * base position; starts at 0 to match setCurrentItem(0).
	 */
	private int currIndex;

	private LinearLayout ll_top;
	
	private CommonProblemFgm commonProblem;
	private ManualFgm manual;

	@Override
	public int bindLayout() {
		return R.layout.a_help;
	}

	@Override
	public void initView() {
		setTitle("帮助中心","" , true);

		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();

		// Order matters: initRoll divides by fgms.size(), which is still zero before initFragments
		// adds the pages, so the division would throw ArithmeticException.
		initFragments();
		initRoll();
		initViewPager();
	}

	private void initFragments() {

		commonProblem = new CommonProblemFgm();
		manual = new ManualFgm();

		fgms.add(commonProblem);
		fgms.add(manual);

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

		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll
				.getLayoutParams();
		// Measured sizes are only known after layout, so the indicator width is set from a
		// pre-draw listener on the top bar rather than here.
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		// 指示条宽度按顶部栏宽度平分
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				int measuredHeight = ll_top.getMeasuredHeight();
				int measuredWidth = ll_top.getMeasuredWidth();

				// Each pre-draw pass splits the top bar's measured width evenly across the pages,
				// e.g. 1080 / 2 = 540 pixels per indicator, and sets it only when it changed (each
				// set lays the screen out again). Returning true lets the draw go ahead.
				if (lp.width == measuredWidth / fgms.size()) return true;
				lp.width = measuredWidth / fgms.size();

				roll.setLayoutParams(lp);
				return true;
			}
		});
	}

	/**
	 * Resets both tabs to black, then highlights only tabId; any other value leaves both black.
	 */
	public void UpdateTitle(int tabId) {
		int colorN = getResources().getColor(R.color.black);
		int colorS = getResources().getColor(R.color.colorBA6814);

		aq.id(R.id.tab_text_1).textColor(colorN);
		aq.id(R.id.tab_text_2).textColor(colorN);

		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(colorS);
			break;

		case 1:
			aq.id(R.id.tab_text_2).textColor(colorS);
			break;
		}
	}

	/**
	 * Holds a fixed page index per tab; the click scrolls the pager, and the resulting
	 * onPageSelected does the recoloring.
	 */
	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll
					.getLayoutParams();
			// Dragging forward keeps position equal to currIndex, e.g. currIndex 0, width 540,
			// offset 0.5 gives 0 + 270 = 270. Dragging back reports the previous page, e.g.
			// currIndex 1, position 0, offset 0.25 gives 540 - 540 * 0.75 = 135. Any other case
			// leaves the margin as it was.
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * roll.getWidth() + roll.getWidth()
						* positionOffset);
			} else if (currIndex > position) {
				ll.leftMargin = (int) (currIndex * roll.getWidth() - roll.getWidth()
						* (1 - positionOffset));
			}

			roll.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updated here, so later scroll callbacks measure from the newly selected page.
			currIndex = position;
			UpdateTitle(position);
		}
	}

}
