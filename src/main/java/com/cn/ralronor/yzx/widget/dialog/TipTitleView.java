/*
 * Confirmation dialog that shows a title and a message set through setData() before show(). The
 * button labels come from the layout. Cancel only closes the dialog, and submit closes it and then
 * notifies the listener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

public class TipTitleView {
	MyDialog.Builder builder;
	AQuery aq;
	Context context;
	private String tip;
	private String title;

	public void setData(String tip, String title) {
		this.tip = tip;
		this.title = title;
	}

	public void show(final Context context) {
		this.context = context;
		builder = new MyDialog.Builder(context, R.layout.d_tip_3);
		builder.create().show();
		View view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.tvTitle).text(title);
		aq.id(R.id.tvTip).text(tip);

		aq.id(R.id.btnCancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		aq.id(R.id.btnSubmit).clicked(new View.OnClickListener() {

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
	 * Read when submit is clicked, so setting it after show() still takes effect.
	 */
	private ResultListener listener;

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
