/*
 * Shows the user's orders as two swipeable pages, one built from HolyOrderFgm and one from
 * ServiceOrderFgm, with two tab labels above them. The start bundle's "type" picks the page shown
 * first and is also handed to both pages as their arguments. Tapping a label switches pages, and
 * the labels are recolored whenever a page is selected. The right title button opens the refund
 * screen, and successful results from screens started here are passed on to both pages.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.fgm.HolyOrderFgm;
import com.cn.ralronor.yzx.ui.five.fgm.ServiceOrderFgm;
import com.cn.ralronor.yzx.ui.five.five2.act.RefundHolyAct;

import java.util.ArrayList;

public class MyOrderAct extends QTBaseActivity {

	private ViewPager viewPager;
	private HolyOrderFgm holy;
	private ServiceOrderFgm service;

	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private Bundle parms;
	/**
	 * Index of the page shown first. It stays 0 when there is no bundle, and Bundle.getInt also
	 * gives 0 when the key is missing.
	 */
	private int type = 0;

	@Override
	public int bindLayout() {
		return R.layout.a_my_order;
	}

	@Override
	public void initParms(Bundle parms) {
		this.parms = parms;
		if (null != parms)
			type = parms.getInt("type");
	}

	@Override
	public void initView() {
		setTitle("我的订单", "退款圣品", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		initFragments();
		initViewPager();
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		BaseStartActivity(RefundHolyAct.class);
	}

	private void initFragments() {
		holy = new HolyOrderFgm();
		service = new ServiceOrderFgm();
		if (null != parms) {
			// The same Bundle instance goes to both pages, so each sees the same "type" and other
			// extras.
			holy.setArguments(parms);
			service.setArguments(parms);
		}
		fgms.add(holy);
		fgms.add(service);
	}

	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(
				getSupportFragmentManager(), fgms));
		// The page is chosen before the listener is added, so onPageSelected does not fire for it
		// and the tabs are colored directly below. The pager clamps a type outside 0..1 to a valid
		// page, but UpdateTitle then leaves both tabs gray.
		viewPager.setCurrentItem(type, false);
		UpdateTitle(type);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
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

	/**
	 * Both labels are reset to gray first, so only the label for tabId ends up highlighted; any
	 * other id leaves both gray.
	 */
	public void UpdateTitle(int tabId) {
		int gray_text_color = getResources().getColor(R.color.color676767);
		int select_text_color = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(gray_text_color);
		aq.id(R.id.tab_text_2).textColor(gray_text_color);
		switch (tabId) {
		case 0:
			aq.id(R.id.tab_text_1).textColor(select_text_color);
			break;
		case 1:
			aq.id(R.id.tab_text_2).textColor(select_text_color);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			UpdateTitle(position);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed on, and they go to both pages whatever the request
		// code, so each page also receives results meant for the other.
		if (resultCode == Activity.RESULT_OK) {
			if (null != service) {
				service.onActivityResult(requestCode, resultCode, data);
			}
			if (null != holy) {
				holy.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
