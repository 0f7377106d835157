/*
 * Shows an ad popup from the p_ad layout. Its image comes from the "ad_img" field of the object
 * given to setObj, with the image server URL put in front. show replaces any earlier popup, and
 * setTime refreshes a countdown label. Tapping the image dismisses the popup and notifies the
 * ResultListener, while tapping cancel only dismisses it; dismiss lets the caller close it, for
 * example when the countdown ends.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.RoundImageView;
import com.cn.ralronor.yzx.widget.dialog.tool.MyPopupWindow;

import org.json.JSONObject;

public class AdPopupWindow implements View.OnClickListener {
	private Context mContext;
	private MyPopupWindow.Builder builder;
	private View view;
	private ResultListener resultListener;
	private AQuery aq;
	private JSONObject obj;

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}


	public View show(Context context, View downView) {
		this.mContext = context;
		if (this.builder != null) {
			this.builder.dismiss();
		}
		this.builder = new MyPopupWindow.Builder(context, R.layout.p_ad);
		this.builder.setStyle(R.style.BS_Show).setAll(true).setAsDown(false).setAlpha(0.7F).show(false, downView);
		this.view = this.builder.getView();
		this.aq = new AQuery(this.view);
		initView();
		return this.view;
	}

	private void initView() {
		RoundImageView ivImage = (RoundImageView)this.aq.id(R.id.ivImage).getView();
		// With no object set, no image load starts and the view keeps what the layout gives it;
		// setObj must run before show for the image to appear.
		if(obj!=null){
			String  image = obj.optString("ad_img");
			// R.drawable.a39 is passed to ImageHelper.load as the fallback image for this view.
			ImageHelper.load(mContext, CloubApi.SERVLET_URL_IMAGE + image, ivImage, R.drawable.a39);
		}
		this.aq.id(R.id.ivCancel).clicked(this);
		this.aq.id(R.id.ivImage).clicked(this);
	}

	/**
	 * Converts milliseconds to whole seconds, cut down to at most 5. For example, 7400 ms gives 7,
	 * shown as 5, and 3999 ms gives 3. Before show has created the AQuery, the call does nothing.
	 */
	public void setTime(long i) {
		if(this.aq!=null){
			int time = (int)(i/1000);
			if(time>5){
				time=5;
			}
			this.aq.id(R.id.tvTime).text(""+time);
		}
	}

	public void onClick(View v) {
		this.builder.dismiss();
		switch (v.getId()) {
		case R.id.ivImage:
			this.builder.dismiss();
			if (this.resultListener != null) {
				this.resultListener.onSelectListener(v);
			}
			break;
		case R.id.ivCancel:
			this.builder.dismiss();
			break;
		}
	}

	public void dismiss() {
		if (this.builder != null) {
			this.builder.dismiss();
		}
	}

	public void setResultListener(ResultListener resultListener)
	{
		this.resultListener = resultListener;
	}

	public interface ResultListener {
		void onSelectListener(View view);
	}
}
