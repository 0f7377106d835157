/*
 * Two-button confirmation dialog whose message and both button labels come from setData() before
 * show(). The left button only closes the dialog. The right button closes it and then notifies the
 * listener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

public class TipTitleToView {
	private MyDialog.Builder builder;
	private AQuery aq;
	private Context context;
	private String tip;
	private String left, right;

	/**
	 * left labels btnCancel and right labels btnSubmit. Only the right button reaches the
	 * listener.
	 */
	public void setData(String tip, String left, String right) {
		this.tip = tip;
		this.left = left;
		this.right = right;
	}

	public void show(final Context context) {
		this.context = context;
		builder = new MyDialog.Builder(context, R.layout.d_tip_2);
		builder.create().show();
		View view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.tvTip).text(tip);
		aq.id(R.id.btnCancel).text(left).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		aq.id(R.id.btnSubmit).text(right).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
				if (listener != null) {
					listener.onResultListener(v);
				}
			}
		});
	}

	public interface ResultListener {
		void onResultListener(View v);
	}

	/**
	 * Read when the right button is clicked, so it may be set after show().
	 */
	private ResultListener listener;

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

}
