/*
 * Routes app launch: on a first run, per the SharedAccount flag, it opens WelcomeAct at once,
 * otherwise it waits 3000 ms on a Handler before opening MainAct. The flag is saved as true in
 * onPause, so it is written once the splash loses focus on either path. onDestroy drops the
 * pending post so MainAct is not opened after the splash is gone.
 */
package com.cn.ralronor.yzx.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.utils.SharedAccount;

/**
 * 启动界面
 */
public class SplashAct extends QTBaseActivity {

	/**
	 * Held as a field so onDestroy can remove the delayed runnable posted on it.
	 */
	private final Handler mSplashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自己定义状态栏颜色 （可以去掉，使用主题自带的颜色）
		if (tintManager != null) {
			tintManager.setStatusBarTintResource(R.color.transparent);
		}

	}

	@Override
	public int bindLayout() {
		return R.layout.activity_splash;
	}

	@Override
	public void initView() {
		String scheme = getIntent().getScheme();
		System.out.println("scheme:" + scheme);
		// 根据数据文件，判断是否是第一次启动应用
		boolean openedBefore = SharedAccount.getInstance(this).getOpenedBefore();
		// A false flag sends the user to the welcome screen, and this activity finishes without
		// waiting.
		if (!openedBefore) {
			// 第一次启动app，进入欢迎页
			Intent intent = new Intent(this, WelcomeAct.class);
			startActivity(intent);
			this.finish();

		} else {
			// 不是第一次启动app，則直接進入主界面
			setContentView(R.layout.activity_splash);

			mSplashHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					enterHomeActivity();
				}
			}, 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedAccount.getInstance(this).save(true);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler.
		mSplashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 进入应用主界面
	 */
	private void enterHomeActivity() {
		Intent i = new Intent(SplashAct.this, MainAct.class);
		startActivity(i);
		this.finish();

	}

	@Override
	public void doBusiness(Context mContext) {

	}

}
