/*
 * Shows the bind-phone screen with two text options, one for users who already have an account and
 * one for users who do not. Both are registered to this activity's onClick, which tells them apart
 * by view id.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

public class BindMobileActivity extends QTBaseActivity implements View.OnClickListener {
	private TextView bind_mobile_account;
	private TextView bind_mobile_not_account;
	@Override
	public int bindLayout() {
		return R.layout.a_bind_mobile;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("绑定手机号码", "", true);
		// clicked(this) registers the tap, and getView returns the same TextView, which is kept in
		// the field.
		bind_mobile_account = (TextView) aq.id(R.id.tvBindHave).clicked(this).getView();
		bind_mobile_not_account = (TextView) aq.id(R.id.tvBindNo).clicked(this).getView();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tvBindHave:
				break;
			case R.id.tvBindNo:
				break;
		}
	}
}
