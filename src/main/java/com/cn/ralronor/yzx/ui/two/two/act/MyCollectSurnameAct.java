package com.cn.ralronor.yzx.ui.two.two.act;

import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurnameSortedFgm;

public class MyCollectSurnameAct extends QTBaseActivity {
	@Override
	public int bindLayout() {
		return R.layout.a_my_collect_surname;
	}

	@Override public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("我收藏的姓氏","",true);
		// Replace puts a new SurnameSortedFgm into flContent as this screen's only content; it gets
		// this screen's extras ("type" 1: the collected surnames) as its arguments.
		SurnameSortedFgm fgm = new SurnameSortedFgm();
		fgm.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.flContent,fgm).commit();
	}
}
