/*
 * Single-button tip dialog whose message and button text keep their built-in defaults unless
 * setData() replaces them. The button closes the dialog and then calls viewClick, if one was
 * given.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

public class TipNoDialog {
	private MyDialog.Builder builder;
	private AQuery aq;
	private boolean touchOutside = true;
	private String tip = "照片中未识别到二维码，\n请重新选择";
	private String btnText = "确定";

	/**
	 * Applied to the builder before create(), so it only takes effect when called before show().
	 */
	public void setTouchOutside(boolean touchOutside) {
		this.touchOutside = touchOutside;
	}

	public void setData(String tip, String btnText) {
		this.tip = tip;
		this.btnText = btnText;
	}

	/**
	 * viewClick is captured per call, so each show() can use a different handler.
	 */
	public void show(final Context context, final ViewClick viewClick) {
		builder = new MyDialog.Builder(context, R.layout.d_tip_no);
		builder.setTouchOutside(touchOutside);
		builder.create().show();
		View view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.tvTip).text(tip);
		aq.id(R.id.btnSubmit).text(btnText);
		aq.id(R.id.btnSubmit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
				if (viewClick != null)
					viewClick.onVieClick(v);
			}
		});
	}

	public interface ViewClick {
		void onVieClick(View v);
	}
}
