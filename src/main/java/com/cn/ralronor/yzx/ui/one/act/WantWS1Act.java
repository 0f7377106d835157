/*
 * Hosts a WantWSFgm in R.id.container, giving it the launching intent's extras as its arguments,
 * and passes every activity result on to that fragment.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.WantWSFgm;

public class WantWS1Act extends QTBaseActivity {
	private WantWSFgm ws;
	@Override
	public int bindLayout() {
		return R.layout.a_want_ws;
	}

	@Override
	public void initView() {
		setHideKB(false);
		ws = new WantWSFgm();
		ws.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, ws).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the activity, so they are forwarded. The check skips forwarding while
		// initView has not yet created the fragment.
		if (ws != null) {
			ws.onActivityResult(requestCode, resultCode, data);
		}
	}
}
