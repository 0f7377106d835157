/*
 * Shows a dialog from layout d_tip_8 that does not close on outside touches. The tip text is
 * parsed as HTML, so setData may carry markup. Both the close icon and the submit button dismiss
 * it with dismiss1, and only the submit button then passes its view to the listener. Call setData
 * before show, since the tip is read once, while the dialog is built.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

public class ConpousTipView {
	private AQuery aq;
	private Context context;
	private MyDialog.Builder builder;
	private ResultListener listener;
	private String tip;

	public void setData(String tip) {
		this.tip = tip;
	}

	public void show(Context context) {
		this.context = context;
		this.builder = new MyDialog.Builder(context, R.layout.d_tip_8);
		this.builder.setTouchOutside(false);
		MyDialog dialog = this.builder.create();
		dialog.show();
		View view = this.builder.dialogView();
		this.aq = new AQuery(view);

		Spanned str =null;
		// The Html.fromHtml overload that takes flags exists from API 24 on; older versions only
		// have the single-argument form.
		if (Build.VERSION.SDK_INT >= 24) {
			str=Html.fromHtml(this.tip,Html.FROM_HTML_MODE_COMPACT );
		} else {
			str=Html.fromHtml(this.tip);
		}

		this.aq.id(R.id.tvTip).text(str);
		this.aq.id(R.id.ivCancel).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				ConpousTipView.this.builder.dismiss1();
			}
		});
		this.aq.id(R.id.btnSubmit).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				ConpousTipView.this.builder.dismiss1();
				// The dialog is dismissed before the listener runs, so the listener may open
				// another dialog without the two overlapping.
				if (ConpousTipView.this.listener != null)
					ConpousTipView.this.listener.onResultListener(view);
			}
		});
	}

	public void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

	public interface ResultListener
	{
		void onResultListener(View view);
	}
}
