/*
 * Confirmation dialog whose title, message and submit label are set through setData() before
 * show(). The cancel icon only closes it. Submit closes it and then notifies the listener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

public class TipRightCancelView {
	private MyDialog.Builder builder;
	private AQuery aq;
	private Context context;
	private String tip;
	private String title;
	private String btnText;

	/**
	 * Values are read only inside show(). Fields never set here are passed as null to the text
	 * setters.
	 */
	public void setData(String tip, String title, String btnText) {
		this.tip = tip;
		this.title = title;
		this.btnText = btnText;
	}

	public void show(final Context context) {
		this.context = context;
		builder = new MyDialog.Builder(context, R.layout.d_tip_5);
		builder.create().show();
		View view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.tvTitle).text(title);
		aq.id(R.id.tvTip).text(tip);
		aq.id(R.id.ivCancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		aq.id(R.id.btnSubmit).text(btnText).clicked(new View.OnClickListener() {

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
	 * Read at click time, so the listener can be set before or after show().
	 */
	private ResultListener listener;

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

}
