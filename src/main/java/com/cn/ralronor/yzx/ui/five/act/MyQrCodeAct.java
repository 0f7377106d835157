/*
 * Shows the logged-in user's name, avatar and QR code image, all read from the user JSON held by
 * UserData. The right title button starts sharing.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.view.View;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.CircleImageView;

import org.json.JSONObject;

public class MyQrCodeAct extends QTBaseActivity {

	private CircleImageView ivHead;
	private ImageView ivQrCode;

	@Override
	public int bindLayout() {
		return R.layout.a_my_qr_code;
	}

	@Override
	public void initView() {
		setTitle("我的二维码", "分享", true);
		ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
		ivQrCode = (ImageView) aq.id(R.id.ivQrCode).getView();
		showData();
	}

	@Override
	public void onRightClick(View view) {
		share(5, Constant.mine_text, -1, "");
	}

	private void showData() {
		JSONObject userObj = UserData.getInstance().getUserObj();
		// With no stored user, nothing is filled in. Missing keys give empty strings, so an image
		// URL is then just the server prefix, and a missing userId gives 0 for the avatar
		// placeholder lookup.
		if (null != userObj) {
			aq.id(R.id.tvName).text(getStr(userObj.optString("name"),
					""));
			int userId = userObj.optInt("userId");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ userObj.optString("head"), ivHead, HeadTool.getInstance()
					.Head(userId));
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ userObj.optString("qrCode"), ivQrCode, R.drawable.a39);
		}
	}

}
