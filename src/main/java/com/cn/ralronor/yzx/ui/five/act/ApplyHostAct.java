/*
 * Screen that inflates a_apply_host and sets its title. It reads no parameters and does no work in
 * doBusiness.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

public class ApplyHostAct extends QTBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.a_apply_host;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("主播申请", "", true);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

}
