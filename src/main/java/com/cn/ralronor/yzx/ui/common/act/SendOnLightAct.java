package com.cn.ralronor.yzx.ui.common.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

/**
 * 点灯许愿
 * 
 */
public class SendOnLightAct extends QTBaseActivity{
	@Override
	public int bindLayout() {
		return R.layout.a_sendonlight;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		// This screen only sets its title. initParms and doBusiness do nothing.
		setTitle("点灯许愿", "", true);
	}

	@Override
	public void doBusiness(Context mContext) {
	}
}
