/*
 * Shows the order confirmation screen; it only binds the a_confirm_order layout and sets its
 * title, and it loads no data and handles no input.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

public class ConfirmOrderAct extends QTBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.a_confirm_order;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("确认订单", "", true);

	}

	@Override
	public void doBusiness(Context mContext) {

	}

}
