/*
 * Shows two swipeable video-list pages (NewVideoFgm, then HotVideoFgm) in a ViewPager, with two
 * tab labels and an indicator bar, roll, beneath them. initView fills fgms before initRoll and
 * initViewPager, which both read the list. Tapping a tab moves the pager. Swiping slides the
 * indicator by changing its leftMargin and recolors the labels. currIndex is shared between the
 * two listener callbacks: onPageSelected writes it and onPageScrolled reads it.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.HotVideoFgm;
import com.cn.ralronor.yzx.ui.one.fgm.NewVideoFgm;

import java.util.ArrayList;

public class VideoListAct extends QTBaseActivity {

	private ViewPager viewPager;
	private LinearLayout roll;
	private LinearLayout ll_top;
	private int currIndex;
	private int offset; // 动画图片偏移量
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private NewVideoFgm newVideo;
	private HotVideoFgm hotVideo;

	@Override
	public int bindLayout() {
		return R.layout.a_video_list;
	}

	@Override
	public void initView() {
		setTitle("视频列表", "", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		// This must come first: initRoll divides by fgms.size(), which would throw on an empty
		// list, and the adapter pages over fgms.
		initFragments();
		initRoll();
		initViewPager();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void initFragments() {
		newVideo = new NewVideoFgm();
		hotVideo = new HotVideoFgm();
		fgms.add(newVideo);
		fgms.add(hotVideo);
		// Each index is a position in fgms: tab_text_1 opens page 0 (new) and tab_text_2 opens
		// page 1 (hot).
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
	}

	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		// The listener is attached after this call, so onPageSelected and UpdateTitle do not run
		// for the first page here.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = screenW / fgms.size();
		// The listener below captures this same params object, changes it in place and writes it
		// back.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();

		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int height = ll_top.getMeasuredHeight();
				int width = ll_top.getMeasuredWidth();
				// The indicator gets one tab's share of the header width, e.g. 1080 / 2 = 540 px.
				// This runs on every pre-draw, and returning true lets each draw go ahead.
				// Set only when it changed: each set lays the screen out again.
				if (lp.width == width / fgms.size()) return true;
				lp.width = width / fgms.size();
				roll.setLayoutParams(lp);
				return true;
			}
		});
	}

	/**
	 * 页卡标题改变
	 * 
	 * @param id
	 */
	public void UpdateTitle(int id) {
		// Both labels are reset to normal first and then one is highlighted; an id other than 0 or
		// 1 leaves both normal.
		int normal = getResources().getColor(R.color.color676767);
		int selected = getResources().getColor(R.color.colorBA6814);

		aq.id(R.id.tab_text_1).textColor(normal);
		aq.id(R.id.tab_text_2).textColor(normal);
		switch (id) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(selected);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(selected);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The indicator's width is assumed to be one tab's share, as set in onPreDraw, so
			// margins are multiples of roll.getWidth().
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
			if (currIndex == position) {
				// Dragging toward the next page keeps position equal to currIndex, e.g. currIndex
				// 0, offset 0.5, width 540 gives 0 + 270 = 270.
				ll.leftMargin = (int) (currIndex * roll.getWidth() + roll.getWidth() * positionOffset); // 左边位置
			} else if (currIndex > position) {
				// Dragging back reports position currIndex - 1, with the offset falling from 1 to
				// 0, e.g. currIndex 1, offset 0.25, width 540 gives 540 - 0.75 * 540 = 135.
				ll.leftMargin = (int) (currIndex * roll.getWidth() - (1 - positionOffset) * roll.getWidth()); // 右边位置
			}
			roll.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// onPageScrolled compares against this value to pick its formula.
			currIndex = position;
			UpdateTitle(position);
		}

	}

	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int id) {
			index = id;
		}

		public void onClick(View v) {
			// The page change listener then updates the indicator and the label colors.
			viewPager.setCurrentItem(index);
		}
	}
}
