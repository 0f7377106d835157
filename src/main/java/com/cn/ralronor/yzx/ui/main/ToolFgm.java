/*
 * Shows a menu of seven buttons, each of which opens one screen of the app. initView makes this
 * fragment the click listener for every button, and onClick maps the clicked view id to the
 * activity it starts, with no extras. It reads no arguments and loads no data, so initParms and
 * doBusiness are empty.
 */
package com.cn.ralronor.yzx.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.ui.one.act.CalendarAct;
import com.cn.ralronor.yzx.ui.common.act.H5Act;
import com.cn.ralronor.yzx.ui.common.act.OnLightAct;
import com.cn.ralronor.yzx.ui.common.act.OnlineAskWorkAct;
import com.cn.ralronor.yzx.ui.common.act.SendOnLightAct;
import com.cn.ralronor.yzx.ui.common.act.TitlePagerAct;
import com.cn.ralronor.yzx.ui.one.act.EveryDayFortuneAct;

public class ToolFgm extends QTBaseFragment implements View.OnClickListener {

	@Override
	public int bindLayout() {
		return R.layout.f_one;
	}

	@Override
	public void initParms(Bundle parms) {
		
	}

	@Override
	public void initView(View view) {
		aq.id(R.id.btnCalendar).clicked(this);
		aq.id(R.id.btnH5).clicked(this);
		aq.id(R.id.btnOnLight).clicked(this);
		aq.id(R.id.btnTitle).clicked(this);
		aq.id(R.id.btnEveryDayFortune).clicked(this);
		aq.id(R.id.btnOnlineAskWork).clicked(this);
		aq.id(R.id.btnSendOnlight).clicked(this);
	}

	@Override
	public void doBusiness(Context mContext) {
		
	}
	
	/**
	 * Ids not listed fall through the switch and do nothing; each case starts its screen through
	 * the base class helper without a bundle.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCalendar://日历
			BaseStartActivity(CalendarAct.class);
			break;
		case R.id.btnH5://h5
			BaseStartActivity(H5Act.class);
			break;
		case R.id.btnOnLight://接收亮灯列表
			BaseStartActivity(OnLightAct.class);
			break;
		case R.id.btnTitle:
			BaseStartActivity(TitlePagerAct.class);
			break;
		case R.id.btnEveryDayFortune://每日运势
			BaseStartActivity(EveryDayFortuneAct.class);
			break;
		case R.id.btnOnlineAskWork:
			BaseStartActivity(OnlineAskWorkAct.class);
			break;
		case R.id.btnSendOnlight:
			BaseStartActivity(SendOnLightAct.class);
			break;
		}
	}
}
