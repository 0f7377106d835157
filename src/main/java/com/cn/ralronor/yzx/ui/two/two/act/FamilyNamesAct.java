/*
 * Shows a two-tab screen whose ViewPager holds a SurnameSortedFgm page and a SpellSortedFgm page,
 * with an indicator bar under the tab texts. initView sets things up in a fixed order: fragments
 * first, then the bar, then the pager. Tab clicks jump the pager straight to a page. Pager scroll
 * callbacks slide the bar by changing its left margin. Page selection stores currIndex and
 * recolours the tab texts. ScrollToPosition reads currIndex to decide which way the bar moves. The
 * title's right button opens SearchSurnameAct.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.two.two.fgm.PlatformSortedFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SpellSortedFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurnameSortedFgm;

import java.util.ArrayList;

public class FamilyNamesAct extends QTBaseActivity {

	private SurnameSortedFgm one;
	private SpellSortedFgm two;
	private PlatformSortedFgm three;

	private ViewPager viewPager;
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private int currIndex; // 当前页卡编号
	private LinearLayout roll;
	private int offset;// 滚动条移动量
	private LinearLayout ll_top;

	@Override
	public int bindLayout() {
		return R.layout.a_family_names;
	}

	@Override
	public void initView() {
		setTitle("百家姓", R.drawable.cc80, true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		// initFragments must run before initRoll, because initRoll divides the screen width by
		// fgms.size(); with an empty list that would divide by zero.
		initFragments();
		initRoll();
		initViewPager();
	}
	@Override public void onRightClick(View view) {
		super.onRightClick(view);
		BaseStartActivity(SearchSurnameAct.class);
	}

	private void initFragments() {
		one = new SurnameSortedFgm();
		two = new SpellSortedFgm();
		fgms.add(one);
		fgms.add(two);
		// Each listener keeps its page index, so tab_text_1 leads to page 0 and tab_text_2 to page
		// 1.
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// Tab 0 is coloured directly here rather than left to a page-selected callback.
		viewPager.setCurrentItem(0, false);
		UpdateTitle(0);
	}

	/**
	 * 移动滚动条的位置
	 * @param position 当前页
	 * @param positionOffset 当前页偏移的百分比
	 */
	private void ScrollToPosition(int position, float positionOffset) {
		// 当页面滚动时，将滚动条定位第移动到当前滚动的页面上
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
		// The pager reports the left page of the pair being dragged. When that page equals
		// currIndex, the user is moving forward, so the bar goes right. For example, with a width
		// of 540, currIndex 0 and an offset of 0.5, the margin is 270.
		if (currIndex == position) {
			ll.leftMargin = (int) (currIndex * roll.getWidth() + roll
					.getWidth() * positionOffset);
		} else if (currIndex > position) {
			// When dragging back to the previous page, the bar starts from the current slot and
			// moves left. For example, with currIndex 1, position 0 and an offset of 0.25, the
			// margin is 540 - 540 * 0.75 = 135. When position is greater than currIndex, the
			// margin is left unchanged.
			ll.leftMargin = (int) (currIndex * roll.getWidth() - roll
					.getWidth() * (1 - positionOffset));
		}
		roll.setLayoutParams(ll);
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / fgms.size());// 计算每个tab的偏移量
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();

		// 监听ll_top LinearLayout的width
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		// Runs before every frame and is never removed, so the bar width always equals the
		// measured top bar width per tab, for example 1080 / 2 = 540. The params are set only when
		// that width changed: each set lays the screen out again, and so on every frame. Returning
		// true lets the frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				int width = ll_top.getMeasuredWidth();
				if (lp.width == width / fgms.size()) return true;
				lp.width = width / fgms.size();
				roll.setLayoutParams(lp);
				return true;
			}
		});
		// currIndex is still 0 when this runs from initView, so the margin starts at 0.
		lp.leftMargin = lp.width * currIndex;
		roll.setLayoutParams(lp);
	}

	public void UpdateTitle(int tabId) {
		int normalColor = ContextCompat.getColor(act, R.color.color676767);
		int selectedColor = ContextCompat.getColor(act, R.color.colorBA6814);

		// Both tabs are reset to the normal colour first, so only the selected one stands out. Any
		// tabId other than 0 or 1 leaves both normal.
		aq.id(R.id.tab_text_1).textColor(normalColor);
		aq.id(R.id.tab_text_2).textColor(normalColor);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(selectedColor);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(selectedColor);
			break;
		default:
			break;
		}
	}

	// 头部导航按钮点击监听
	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int i) {
			index = i;
		}

		@Override public void onClick(View v) {
			// The jump has no animation. onPageSelected then updates currIndex and the tab
			// colours.
			viewPager.setCurrentItem(index, false);
		}
	}

	// ViewPager滚动监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override public void onPageScrollStateChanged(int position) {
		}

		@Override public void onPageScrolled(int position, float positionOffset,
										int positionOffsetPixels) {
			ScrollToPosition(position, positionOffset);
		}

		@Override public void onPageSelected(int position) {
			// currIndex must follow the selected page, because ScrollToPosition measures the bar's
			// movement from it.
			currIndex = position;
			UpdateTitle(position);
		}
	}

}
