/*
 * Requests one speech item from speechGet, with no parameters, as soon as the view is built, then
 * shows its content text and loads its image with Glide. The loading view is shown and hidden
 * around the request.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PypyAct extends QTBaseActivity{
	private ImageView imageView;
	@Override
	public int bindLayout() {
		return R.layout.activity_pypy;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		setTitle("彭言彭语","",true);
		// imageView must be found before HttpLoad, because showData loads the image into it.
		imageView=(ImageView)aq.id(R.id.imageView).getView();
		HttpLoad();
	}

	@Override
	public void doBusiness(Context mContext) {

	}
	/**
	 * 网络请求
	 */
	private void HttpLoad() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Ajax id 0 is the only request here, so success does not check it.
		qtHttpClient.ajaxPost(0, CloubApi.speechGet, params, dataConstructor);
	}
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// Code is not checked: any reply carrying a data object is shown.
			JSONObject obj=data.optJSONObject("data");
			if(obj!=null){
				showData(obj);
			}
		}
		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}
	};
	private void showData(JSONObject obj) {
		aq.id(R.id.tvContent).text(getStr(obj.optString("content"),""));
		// The image URL is the server image prefix followed by the item's image path.
		Glide.with(act).load(CloubApi.SERVLET_URL_IMAGE+obj.optString("image")).into(imageView);
	}
}
