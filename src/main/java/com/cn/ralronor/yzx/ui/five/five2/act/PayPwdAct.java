/*
 * Hosts the update and reset password fragments in a ViewPager with two text tabs, starting on the
 * page given by the "type" parameter. initFragments must fill fgms before initViewPager builds the
 * adapter. Tab clicks and swipes both end in UpdateTitle, which highlights the current tab.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.five2.fgm.ResetPayPwdFgm;
import com.cn.ralronor.yzx.ui.five.five2.fgm.UpdatePayPwdFgm;

import java.util.ArrayList;

/**
 * @ClassName: PayPwdAct
 * @Description: 支付密码
 */
public class PayPwdAct extends QTBaseActivity {

	/**
	 * Read from the "type" parameter; 0 when no bundle is passed.
	 */
	int index = 0;// （0：修改支付密码,1:重置支付密码）

	private ViewPager viewPager;

	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();

	private UpdatePayPwdFgm one;
	private ResetPayPwdFgm two;
	
	@Override
	public int bindLayout() {
		return R.layout.a_pay_pwd;
	}
	
	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			index = parms.getInt("type");
		}
	}

	@Override
	public void initView() {
		setTitle("支付密码", "" , true);

		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();

		initFragments();
		initRoll();
		initViewPager();
	}

	private void initFragments() {

		one = new UpdatePayPwdFgm();
		two = new ResetPayPwdFgm();

		fgms.add(one);
		fgms.add(two);

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		// Jumps straight to the requested page without animation.
		viewPager.setCurrentItem(index, false);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is added after the jump, so it is not told about the first page and
		// the tab colors are set here by hand.
		UpdateTitle(index);
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/**
	 * Grays both tabs, then highlights tabId; any other value leaves both gray.
	 */
	public void UpdateTitle(int tabId) {
		int colorN = getResources().getColor(R.color.color676767);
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

	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// Switches with no animation; onPageSelected then recolors the tabs.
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
			UpdateTitle(position);
		}
	}
}
