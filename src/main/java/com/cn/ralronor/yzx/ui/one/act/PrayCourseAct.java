/*
 * Shows a prayer history as two swipeable pages, one PrayCourseFgm with state 0 and one with state
 * 1, under two tab labels and a sliding indicator bar. Clicking a tab selects its page, and
 * swiping moves the bar through its left margin and recolors the tab labels. The bar width is set
 * just before drawing to the header width divided by the page count. initFragments must run before
 * initRoll and initViewPager, because both read fgms. The new-wish button starts PleaseFairyAct
 * with request code 100, and an OK result for that code closes this screen with OK too.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Intent;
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
import com.cn.ralronor.yzx.ui.one.fgm.PrayCourseFgm;

import java.util.ArrayList;

/**
 * 祈福历程
 */
public class PrayCourseAct extends QTBaseActivity implements View.OnClickListener  {

    private ViewPager viewPager;// 页卡内容

    /**
     * Indicator bar that moves under the tabs; its left margin tracks the pager's scroll position.
     */
    private LinearLayout roll;// 动画图片
    private LinearLayout ll_top;

    /**
     * List position is the page index, and the list size is the divisor for the bar width.
     */
    private ArrayList<Fragment> fgms = new ArrayList<Fragment>(); // Tab页面列表

    private PrayCourseFgm prayCourse1; // 进行中
    private PrayCourseFgm prayCourse2; // 已完成

    /**
     * Changed only in onPageSelected, and used in onPageScrolled as the page the bar moves from.
     */
    private int currIndex;// 当前页卡编号
    /**
     * Width per page in screen pixels, set in initRoll, e.g. 1080 / 2 = 540.
     */
    private int offset;// 图片偏移量

    /**
     * Request code that, on an OK result, switches the pager to the second page.
     */
    private final int RES = 2;
	@Override
	public int bindLayout() {
		return R.layout.a_pray_course;
	}

	@Override
	public void initView() {
		setTitle("祈福历程", "", true);
		viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		aq.id(R.id.btnNewWish).clicked(this);
		// Fragments come first so that fgms.size() is 2, not 0, when initRoll divides by it.
		initFragments();
		initRoll();
		initViewPager();
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btnNewWish:
			BaseStartActivity(PleaseFairyAct.class, data, 100);
			break;
		default:
			break;
		}
	}
	private void initFragments() {
        prayCourse1 = new PrayCourseFgm();
        // State 0 is the first page and state 1 the second, matching tab_text_1 and tab_text_2.
        prayCourse1.setState(0);
        prayCourse2 = new PrayCourseFgm();
        prayCourse2.setState(1);
        fgms.add(prayCourse1);
        fgms.add(prayCourse2);
        aq.id(R.id.tab_text_1).clicked(new CurrentListener(0));
        aq.id(R.id.tab_text_2).clicked(new CurrentListener(1));
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fgms));
        // The false argument jumps to page 0 without a scroll animation.
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 设置滚动条 宽占比
     */
    public void initRoll() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = screenW / fgms.size();
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll.getLayoutParams();
        ViewTreeObserver vto = ll_top.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The header only has a measured width once it is about to draw, so the bar width
                // is computed here, e.g. 720 / 2 = 360.
                int w = ll_top.getMeasuredWidth();
                // Set only when it changed: each set lays the screen out again.
                if (lp.width == w / fgms.size()) return true;
                lp.width = w / fgms.size();
                roll.setLayoutParams(lp);
                // Returning true lets the frame draw; the listener stays attached and runs before
                // every draw.
                return true;
            }
        });
    }

    /**
     * Each instance is bound to one fixed page index and selects that page when its tab is
     * clicked.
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

    /**
     * 设置当前一级导航页卡 颜色
     * 
     * @param tabId
     */
    public void UpdateTitle(int tabId) {
        // Both labels are first reset to the default color, so any tabId other than 0 or 1 leaves
        // none highlighted.
        int colorDef = getResources().getColor(R.color.color676767);
        int colorSel = getResources().getColor(R.color.colorBA6814);
        aq.id(R.id.tab_text_1).textColor(colorDef);
        aq.id(R.id.tab_text_2).textColor(colorDef);
        switch (tabId) {
        case 0:
            aq.id(R.id.tab_text_1).textColor(colorSel);
            break;
        case 1:
            aq.id(R.id.tab_text_2).textColor(colorSel);
            break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) roll.getLayoutParams();
            // Dragging forward from the current page: with a bar width of 360, currIndex 0 and
            // offset 0.5, the margin is 0 + 180 = 180.
            if (currIndex == arg0) {
                ll.leftMargin = (int) (currIndex * roll.getWidth() + roll.getWidth() * arg1);
            } else if (currIndex > arg1) {
                // Swiping back, with currIndex 1 and offset 0.25: 360 - 0.75 * 360 = 90, so the
                // bar moves back toward 0.
                ll.leftMargin = (int) (currIndex * roll.getWidth() - (1 - arg1) * roll.getWidth());
            }
            roll.setLayoutParams(ll);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Stored before the labels are recolored, so later scroll callbacks measure from the
            // new page.
            currIndex = arg0;
            UpdateTitle(arg0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case RES:
                viewPager.setCurrentItem(1);
                break;
            case 100:
        		setResult(RESULT_OK);
        		finish();
        		break;
            default:
                break;
            }
        }
    }
}
