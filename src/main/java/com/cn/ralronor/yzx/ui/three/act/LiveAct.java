/*
 * Hosts ThreeFgm inside this activity: bindLayout supplies the a_live layout, and initView puts a
 * new ThreeFgm into flContent.
 */
package com.cn.ralronor.yzx.ui.three.act;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.main.ThreeFgm;

public class LiveAct extends QTBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.a_live;
	}

	@Override
	public void initView() {
		getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new ThreeFgm()).commit();
	}
}
