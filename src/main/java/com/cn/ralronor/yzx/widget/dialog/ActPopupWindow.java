/*
 * Shows a reward popup from the p_act layout through MyPopupWindow.Builder, puts the tip text into
 * tvTip and routes the close and enter controls back to this object. Each call to show first
 * dismisses any popup kept from the previous call. A click on either control dismisses the popup,
 * and only btnEnter passes the clicked view on to the ResultListener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.dialog.tool.MyPopupWindow;

/**
 * 活动
 */
public class ActPopupWindow implements View.OnClickListener {
	private Context mContext;
	private MyPopupWindow.Builder builder;
	private View view;
	private ResultListener resultListener;
	private AQuery aq;
	/**
	 * Default tip. Call setTip before show, because initView reads this value once, when the popup
	 * is built.
	 */
	String tip = "恭喜您,获得活动奖品";
	public void setTip(String tip) {
		this.tip = tip;
	}
	public View show(Context context, View downView) {
		this.mContext = context;
		if (this.builder != null) {
			this.builder.dismiss();
		}
		this.builder = new MyPopupWindow.Builder(context, R.layout.p_act);
		this.builder.setStyle(R.style.BS_Show).setAll(true).setAsDown(false).setAlpha(0.7F).show(true, downView);
		this.view = this.builder.getView();
		this.aq = new AQuery(this.view);
		initView();
		return this.view;
	}

	private void initView() {
		// The tip is copied into the view at build time, so a later setTip call does not change a
		// popup that is already open.
		this.aq.id(R.id.tvTip).text(tip);
		this.aq.id(R.id.ivCancel).clicked(this);
		this.aq.id(R.id.btnEnter).clicked(this);
	}

	public void onClick(View v) {
		this.builder.dismiss();
		switch (v.getId()) {
		case R.id.btnEnter:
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

	public void setResultListener(ResultListener resultListener)
	{
		this.resultListener = resultListener;
	}

	public interface ResultListener {
		void onSelectListener(View view);
	}
}
