/*
 * Only binds the service order detail layout; its parameter, view and business hooks are all
 * empty, so nothing is loaded or shown beyond the layout itself.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

public class OrdeoDescAct extends QTBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.a_service_order_desc;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {

	}

	@Override
	public void doBusiness(Context mContext) {

	}

	
}
