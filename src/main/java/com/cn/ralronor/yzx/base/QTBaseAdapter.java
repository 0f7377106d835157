/*
 * Gives list adapters built on CommonsBaseAdapter small helpers. Toasts and string lookups go
 * through the adapter's context, and strings get a fallback when empty. A login check reads only
 * the UserData flag, and a login dialog's buttons either close it or close it and open LoginAct.
 * The dialog fields are reassigned on each showLogin call, so they refer to the latest dialog.
 */
package com.cn.ralronor.yzx.base;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cn.qt.common.adapter.CommonsBaseAdapter;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;

import java.util.List;

import org.json.JSONObject;

public abstract class QTBaseAdapter extends CommonsBaseAdapter {


	public QTBaseAdapter(Context context, List<JSONObject> listObject,
				 int itemTemplateId) {
		super(context,listObject,itemTemplateId);
	}

	/**
	 * 显示土司
	 * @param title
	 */
	public void showToast(String title) {
		ToastTool.showShortMsg(context, title);
	}

	/**
	 * 获取string.xml中的文字
	 * @param strId
	 * @return
	 */
	protected String getStringId(int strId) {
		return context.getResources().getString(strId);
	}

	/**
	 * 判断是否登陆
	 * @return true 为已登陆
	 */
	protected boolean isLogin() {
		UserData userData = UserData.getInstance();
		// Reads only the flag. Unlike the activity and fragment checks, it ignores the session id
		// and clears no state.
		return userData.isLogin();
	}
	/**
	 * 跳转到登录
	 */
	protected void toLogin() {
		BaseStartActivity(LoginAct.class);
	}

	/**
	 * 字符串防止为null
	 * @param content
	 * @param re 为null时替换为re
	 * @return
	 */
	protected String getStr(String content,String re){
		return !StringUtils.isEmpty(content)?content:re;
	}


	protected  MyDialog.Builder builder_login;
	private Button btnNoLogin,btnLogin;
	private View noLoginView;

	/**
	 * 显示登录对话框
	 */
	public void showLogin() {
		// Builds and shows a new dialog on each call. The buttons are looked up in its view, so
		// R.layout.d_no_login must contain btnNoLogin and btnLogin.
		builder_login = new MyDialog.Builder(context, R.layout.d_no_login);
		builder_login.create().show();
		noLoginView = builder_login.dialogView();

		btnNoLogin = (Button) noLoginView.findViewById(R.id.btnNoLogin);
		btnLogin = (Button) noLoginView.findViewById(R.id.btnLogin);

		btnNoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder_login.dismiss1();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder_login.dismiss1();
				toLogin();
			}
		});

	}

}
