/*
 * Runs a four-page tribute shop: a ViewPager of TributeShopFgm pages with categories 1 to 4, four
 * tab labels, and a sliding indicator view, roll, under the tabs. initView must call initFragments
 * before initRoll, because the indicator width is divided by fgms.size(). Pager scrolling moves
 * roll's left margin, tab clicks switch pages, and page selection stores currIndex and recolours
 * the tabs. The starting page comes from the "type" parameter.
 */
package com.cn.ralronor.yzx.ui.one.act;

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
import com.cn.ralronor.yzx.ui.one.fgm.TributeShopFgm;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 供品商城
 */
@SuppressWarnings("deprecation")
public class TributeShopAct extends QTBaseActivity {

	private LinearLayout roll, ll_top;

	/**
	 * Updated in onPageSelected; initRoll reads it for the starting margin, when it is still 0.
	 */
	private int currIndex = 0;// 当前页卡编号
	private JSONObject obj;
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	/**
	 * Screen width divided by the page count, used as the indicator width before the layout is
	 * measured. For example, 1080 px across 4 pages gives 270.
	 */
	private int offset;
	/**
	 * A zero-based page index, 0 to 3, unlike the 1 to 4 category numbers given to the fragments.
	 */
	private int type; // 初始页卡编号

	private ViewPager viewPager;

	private TributeShopFgm tribute1;
	private TributeShopFgm tribute2;
	private TributeShopFgm tribute3;
	private TributeShopFgm tribute4;

	@Override
	public int bindLayout() {
		return R.layout.a_tribute_shop;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			type = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		setTitle("供品商城", "", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		initFragments();
		initRoll();
		initViewPager();
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragments() {
		// The category passed in is the page index plus one, so page 0 holds category 1.
		tribute1 = new TributeShopFgm(1);
		tribute2 = new TributeShopFgm(2);
		tribute3 = new TributeShopFgm(3);
		tribute4 = new TributeShopFgm(4);
		fgms.add(tribute1);
		fgms.add(tribute2);
		fgms.add(tribute3);
		fgms.add(tribute4);

		// Each listener's index is the zero-based page that tab opens.
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
		aq.id(R.id.tab_text_4).clicked(new CurrentListener(3));
	}

	/*
	 * 初始化滑动控件相关内容
	 */
	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// The pager moves to the starting page, and the indicator is placed at that page with no
		// partial offset.
		viewPager.setCurrentItem(type);
		ScrollToPosition(type, 0);
	}

	/**
	 * i is the left-hand visible page and v is how far, from 0 to 1, the scroll has moved toward
	 * the next page.
	 */
	private void ScrollToPosition(int i, float v) {
		System.out.println("i:" + i + ", v:" + v);
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();

		// Margin = scrolled page index × width + width × offset. With
		// width 270, page index 1 and offset 0.5, that is 405.
		ll.leftMargin = (int) (i * roll.getWidth() + roll
				.getWidth() * v);
		roll.setLayoutParams(ll);
	}

	/*
	 * 滑块初始化
	 */
	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);


		int screenW = dm.widthPixels;

		offset = (screenW / fgms.size());

		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();

		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		// After layout, the indicator width is recomputed from ll_top's measured width, which can
		// differ from the screen width. Returning true lets the frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				int width = ll_top.getMeasuredWidth();
				// Set only when it changed: each set lays the screen out again.
				if (lp.width == width/fgms.size()) return true;
				lp.width = width/fgms.size();
				roll.setLayoutParams(lp);
				return true;
			}
		});

		// Provisional sizing from screen width until the pre-draw listener has a measured width;
		// the margin puts the indicator under the current page.
		lp.width = offset;
		lp.leftMargin = lp.width * currIndex;
		roll.setLayoutParams(lp);
	}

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

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the page index, arg1 the fractional offset, and the pixel offset arg2 is not
			// used.
			ScrollToPosition(arg0, arg1);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Fires once the page settles or is chosen, separately from the continuous indicator
			// movement in onPageScrolled.
			currIndex = arg0;
			UpdateTitle(arg0);
		}

	}

	/**
	 * 更新标签文字颜色，选中的标签高亮
	 */
	public void UpdateTitle(int tabId) {
		int normalColor = getResources().getColor(R.color.color676767);
		int selectedColor = getResources().getColor(R.color.colorBA6814);

		aq.id(R.id.tab_text_1).textColor(normalColor);
		aq.id(R.id.tab_text_2).textColor(normalColor);
		aq.id(R.id.tab_text_3).textColor(normalColor);
		aq.id(R.id.tab_text_4).textColor(normalColor);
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
		default:
			break;
		}
	}
}
