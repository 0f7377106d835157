/*
 * Shows the user's service records as three pages of the same fragment, given types 0, 1 and 2,
 * under three text tabs. The starting page comes from the "index" parameter. initFragments must
 * fill fgms before initViewPager builds the adapter. Tab clicks and swipes both end in
 * UpdateTitle, which highlights the current tab.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.five2.fgm.ServiceRecordFgm;

import java.util.ArrayList;

/**
 * @ClassName: ServiceRecordAct
 * @Description: 服务记录
 */
public class ServiceRecordAct extends QTBaseActivity {

	private ViewPager viewPager;

	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();

	private ServiceRecordFgm one;
	private ServiceRecordFgm two;
	private ServiceRecordFgm three;

	/**
	 * Start page from the "index" parameter; 0 when no bundle is passed.
	 */
	private int index = 0;

	@Override
	public int bindLayout() {
		return R.layout.a_service_record;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			index = parms.getInt("index");
		}
	}

	@Override
	public void initView() {
		setTitle("我的服务记录", "", true);

		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();

		initFragments();
		initRoll();
		initViewPager();
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	private void initFragments() {
		one = new ServiceRecordFgm();
		// Each page gets its own type, so tab i shows the fragment of type i.
		one.setType(0);
		two = new ServiceRecordFgm();
		two.setType(1);
		three = new ServiceRecordFgm();
		three.setType(2);

		fgms.add(one);
		fgms.add(two);
		fgms.add(three);

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		viewPager.setCurrentItem(index, false);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is added after setCurrentItem and is not told about the first page, so
		// the tabs are colored here directly.
		UpdateTitle(index);
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

	}

	/**
	 * Grays all three tabs, then highlights tabId; a value outside 0 to 2 leaves all three gray.
	 */
	public void UpdateTitle(int tabId) {
		int colorN = getResources().getColor(R.color.color676767);
		int colorS = getResources().getColor(R.color.colorBA6814);

		aq.id(R.id.tab_text_1).textColor(colorN);
		aq.id(R.id.tab_text_2).textColor(colorN);
		aq.id(R.id.tab_text_3).textColor(colorN);

		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(colorS);
			break;

		case 1:
			aq.id(R.id.tab_text_2).textColor(colorS);
			break;
		case 2:
			aq.id(R.id.tab_text_3).textColor(colorS);
			break;
		}
	}

	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// Switches without animation; onPageSelected then recolors the tabs.
			viewPager.setCurrentItem(index, false);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Fires for both tab clicks and swipes, keeping the highlighted tab in step with the
			// page.
			UpdateTitle(position);
		}
	}
}
