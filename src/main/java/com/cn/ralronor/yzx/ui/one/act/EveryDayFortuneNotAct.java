/*
 * Shows a fixed daily-fortune page for users who are not logged in. Its only action is the login
 * button, which opens LoginAct with "type" 1, the same extra EveryDayFortuneAct sends from its
 * login prompt; initParms and doBusiness do nothing.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.login.LoginAct;

public class EveryDayFortuneNotAct extends QTBaseActivity implements
		View.OnClickListener {

	@Override
	public int bindLayout() {
		return R.layout.a_everydayfortunenot;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("每日运程", "", true);

		aq.id(R.id.btnLogin).clicked(this);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onClick(View v) {
		Bundle data;
		switch (v.getId()) {
		case R.id.btnLogin:
			data = new Bundle();
			data.putInt("type", 1);
			BaseStartActivity(LoginAct.class, data);
			break;
		}
	}

}
