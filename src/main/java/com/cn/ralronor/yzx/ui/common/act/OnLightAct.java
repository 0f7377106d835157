/*
 * Sets a title with a rules button and fills an auto-scrolling pager with ten entries through
 * OnLightAdapter. It then binds the circle indicator to that pager so its dots follow the pages.
 */
package com.cn.ralronor.yzx.ui.common.act;

import android.content.Context;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.OnLightAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 点灯许愿
 * 
 */
public class OnLightAct extends QTBaseActivity {

    private CirclePageIndicator mPageIndicator;

    private AutoScrollViewPager mViewPager;


	@Override
	public int bindLayout() {
		return R.layout.a_onlight;
	}

	@Override
	public void initView() {
		setTitle("点灯许愿", "活动规则", true);
        mViewPager = (AutoScrollViewPager) aq.id(R.id.vp_indiana).getView();
        mPageIndicator = (CirclePageIndicator) aq.id(R.id.cpi_indiana).getView();
        // Every entry is a new empty JSONObject, so the adapter gets ten pages with no fields set.
        List<JSONObject> listObject = new ArrayList<JSONObject>();
        for (int i =0;i<10;i++){
            JSONObject obj = new JSONObject();
            listObject.add(obj);
        }
        OnLightAdapter adapter = new OnLightAdapter(act, listObject, R.layout.item_onlight);
        mViewPager.setAdapter(adapter);
        mPageIndicator.setViewPager(mViewPager);
	}

	@Override
	public void doBusiness(Context mContext) {
	}
}
