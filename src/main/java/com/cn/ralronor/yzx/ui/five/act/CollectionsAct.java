/*
 * Hosts the favourites screen as four fragment pages in a ViewPager, with the views tab_text_1 to
 * tab_text_4 acting as tabs. Tapping a tab jumps straight to its page through a CurrentListener.
 * Any page change reaches MyOnPageChangeListener, which recolours the tabs through UpdateTitle.
 * initView calls initFragments before initViewPager, because the pager adapter is built from fgms.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.cn.qt.common.adapter.BaseFragmentPagerAdapter;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.fgm.CollectIntheFgm;
import com.cn.ralronor.yzx.ui.five.fgm.CollectVideoFgm;
import com.cn.ralronor.yzx.ui.five.fgm.two.CollectActivityFgm;
import com.cn.ralronor.yzx.ui.five.fgm.two.CollectInformationFgm;

import java.util.ArrayList;

/**
 * 我的收藏
 *
 */
public class CollectionsAct extends QTBaseActivity implements View.OnClickListener{
	
	
	private ViewPager viewPager;
	/**
	 * The order of pages added here defines the indexes 0 to 3 that CurrentListener and
	 * UpdateTitle use.
	 */
	private ArrayList<Fragment> fgms = new ArrayList<Fragment>();
	private CollectIntheFgm inthe;
	private CollectVideoFgm video;
	private CollectInformationFgm information;
	private CollectActivityFgm activity;
	
	
	@Override
	public int bindLayout() {
		return R.layout.a_collection;
	}

	@Override
	public void initView() {
		setTitle("我的收藏", "", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		initFragments();
		initRoll();
		initViewPager();
	}
	
	/**
	 * 初始化收藏Fragment
	 */
	private void initFragments() {
		inthe = new CollectIntheFgm();
		video = new CollectVideoFgm();
		information = new CollectInformationFgm();
		activity = new CollectActivityFgm();
		fgms.add(inthe);
		fgms.add(video);
		fgms.add(information);
		fgms.add(activity);
		
		
		// Each tab gets its own listener holding its page index.
		aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
		aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
		aq.id(R.id.tab_text_3).clicked(new CurrentListener(2));
		aq.id(R.id.tab_text_4).clicked(new CurrentListener(3));

	}
	
	/**
	 * 点击切换按钮
	 *
	 */
	public class CurrentListener implements View.OnClickListener {
		private int index = 0;

		public CurrentListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			// Passing false switches to the page without the scroll animation.
			viewPager.setCurrentItem(index, false);
		}
	}
	
	public void initViewPager() {
		viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fgms));
		// The page listener is attached only after this call, so this call does not run
		// UpdateTitle.
		viewPager.setCurrentItem(0, false);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public void initRoll(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
	}
	
	/**
	 * 页面滑动监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			// Fires for both swipes and tab taps, because CurrentListener also goes through
			// setCurrentItem.
			UpdateTitle(arg0);
		}
		
	}
	/**
	 * 更新标签颜色，高亮当前选中项
	 * @param tabId
	 */
	public void UpdateTitle(int tabId) {
		// Every tab is first reset to the normal colour, then only the selected one is
		// highlighted. An index outside 0 to 3 leaves all four tabs normal.
		int normalColor = getResources().getColor(R.color.color676767);
		int selectedColor = getResources().getColor(R.color.colorBA6814);
		aq.id(R.id.tab_text_1).textColor(normalColor);
		aq.id(R.id.tab_text_2).textColor(normalColor);
		aq.id(R.id.tab_text_3).textColor(normalColor);
		aq.id(R.id.tab_text_4).textColor(normalColor);
		switch (tabId){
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
		}
	}

	@Override
	public void onClick(View v) {
	}

	
}
