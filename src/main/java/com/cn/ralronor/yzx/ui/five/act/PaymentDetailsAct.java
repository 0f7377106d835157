/*
 * Shows income and expense records as three swipeable PaymentDetailsFgm pages, created with the
 * codes -1, 0 and 1, under three tab labels and a sliding underline bar. initView must build the
 * page list before sizing the bar, because the bar width is the screen or header width divided by
 * the page count. The right title button toggles a bottom popup whose three buttons send a filter
 * code only to the page currently shown. Scrolling moves the bar by changing its left margin, and
 * selecting a page records its index and recolors the tabs.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.fgm.PaymentDetailsFgm;

import java.util.ArrayList;

/**
 * 收支明细
 * 
 */
public class PaymentDetailsAct extends QTBaseActivity {

	private ViewPager viewPager;
	private PaymentDetailsFgm payment1;
	private PaymentDetailsFgm payment2;
	private PaymentDetailsFgm payment3;
	private LinearLayout roll;
	private LinearLayout ll_top;
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private int offset;
	private int currIndex;
	private LinearLayout fy_top;
	/**
	 * aqu, pop and popView are created on the first showPop call and reused afterwards.
	 */
	private AQuery aqu;
	private PopupWindow pop;
	private View popView;

	@Override
	public int bindLayout() {
		return R.layout.a_payment_details;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		this.setTitle("收支明细", R.drawable.f42, true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		fy_top = (LinearLayout) aq.id(R.id.fy_top).getView();

		initFragments();
		initRoll();
		initViewPager();
	}
	
	@Override
	public void onRightClick(View view) {
		showPop();
	}
	
	private void showPop() {
		if (pop == null) {
			popView = View.inflate(act, R.layout.p_select_payment, null);
			aqu = new AQuery(popView);
			pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		// A background is set so that touches outside the popup can dismiss it. These settings and
		// the button listeners are reapplied on every call.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.pop_anim_1);
		pop.setOutsideTouchable(true);
		initPopView(aqu);
		// The same title button both opens and closes the popup.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(fy_top, Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPopView(AQuery aqu) {
		aqu.id(R.id.btnAll).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Update(-1);
			}
		});

		aqu.id(R.id.btnIn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Update(1);
			}
		});

		aqu.id(R.id.btnOut).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Update(0);
			}
		});
	}
	
	/**
	 * Only the page now on screen gets the new filter; the other pages keep theirs. The popup
	 * sends -1 from btnAll, 1 from btnIn and 0 from btnOut.
	 */
	private void Update(int type){
		if (null != pop)
			pop.dismiss();
		int position = viewPager.getCurrentItem();
		switch (position) {
		case 0:
			if (null != payment1)
				payment1.Update(type);
			break;
		case 1:
			if (null != payment2)
				payment2.Update(type);
			break;
		case 2:
			if (null != payment3)
				payment3.Update(type);
			break;
		}
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void initFragments() {
		payment1 = page(0, -1);
		payment2 = page(1, 0);
		payment3 = page(2, 1);

		fgms.add(payment1);
		fgms.add(payment2);
		fgms.add(payment3);

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
	}

	/**
	 * The page that the system kept when it recreated this screen (the pager shows that one, under
	 * the pager adapter's tag), else a new page with that code.
	 */
	private PaymentDetailsFgm page(int position, int payType) {
		Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		return kept != null ? (PaymentDetailsFgm) kept : new PaymentDetailsFgm(payType);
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

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		// Page 0 is set before the listener is added, so onPageSelected does not run for it and no
		// tab is recolored until the user changes page.
		viewPager.setCurrentItem(0, false);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080 px wide screen with three pages gives 360. The division needs
		// initFragments to have filled fgms first, or the size is zero.
		offset = screenW / fgms.size();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();
		// Before each draw, the bar width is matched to one page's share of ll_top's measured
		// width; for example, a 1040 px header gives 346 px. This corrects the screen-based width
		// set below.
		ViewTreeObserver vto = ll_top.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				@SuppressWarnings("unused")
				int height = ll_top.getMeasuredHeight();
				int width = ll_top.getMeasuredWidth();
				// Only a changed width is set; setting it before every draw asks for a new layout
				// each time, so layout never settles.
				if (lp.width != width / fgms.size()) {
					lp.width = width / fgms.size();
					roll.setLayoutParams(lp);
				}
				return true;
			}
		});
		lp.width = screenW / fgms.size();
		roll.setLayoutParams(lp);
	}

	public void UpdateTitle(int tabId) {
		int gray_text_color = getResources().getColor(R.color.color676767);
		int select_text_color = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(gray_text_color);
		aq.id(R.id.tab_text_2).textColor(gray_text_color);
		aq.id(R.id.tab_text_3).textColor(gray_text_color);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(select_text_color);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(select_text_color);
			break;
		case 2:
			aq.id(R.id.tab_text_3).textColor(select_text_color);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the leftmost visible page and arg1 the fraction scrolled past it. When arg0
			// equals currIndex, the user is moving toward the next page: with currIndex 1, a 360
			// px bar and arg1 0.5, the margin is 540. Otherwise the second branch applies: with
			// currIndex 1, arg0 0 and arg1 0.25, it gives 360 - 270 = 90, so the bar slides back
			// toward page 0.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * (roll.getWidth()) + arg1
						* (roll.getWidth()));
			} else if (currIndex > arg1) {
				ll.leftMargin = (int) (currIndex * (roll.getWidth()) - (1 - arg1)
						* (roll.getWidth()));
			}
			roll.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int position) {
			// currIndex must follow the selected page, because onPageScrolled measures the bar's
			// margin from it.
			currIndex = position;
			UpdateTitle(position);
		}
	}
}
