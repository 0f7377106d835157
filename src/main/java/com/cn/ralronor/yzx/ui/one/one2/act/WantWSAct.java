/*
 * Hosts one WantWS2Fgm fragment in R.id.container, passing it the launching intent's extras as its
 * arguments. Activity results are handed on to that fragment.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.one2.fgm.WantWS2Fgm;

public class WantWSAct extends QTBaseActivity {
	
	private WantWS2Fgm ws;

	@Override
	public int bindLayout() {
		return R.layout.a_want_ws;
	}

	@Override
	public void initParms(Bundle parms) {
		
	}

	@Override
	public void initView() {
		setHideKB(false);
		ws = new WantWS2Fgm();
		ws.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, ws).commit();
		
	}

	@Override
	public void doBusiness(Context mContext) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is created in initView, so results arriving before then are not forwarded.
		if(ws!=null){
			ws.onActivityResult(requestCode, resultCode, data);
		}
	}

}
