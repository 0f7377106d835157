/*
 * Dialog that asks for a number of minutes. On submit it closes, rejects empty or zero input with
 * a toast, and otherwise passes the value converted to seconds to the listener. Cancel only closes
 * the dialog.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;

public class TimingDialog {
	MyDialog.Builder builder;
	AQuery aq;

	public interface ResultListener {
		void onResultListener(View v, int time);
	}

	private ResultListener listener;

	public void show(final Context context) {
		builder = new MyDialog.Builder(context, R.layout.d_timing);
		builder.create().show();
		View view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.btnCancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();

			}
		});
		aq.id(R.id.btnSubmit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so a rejected entry shows its toast after
				// the dialog is already gone.
				builder.dismiss1();

				String text = aq.id(R.id.etText).getText().toString();
				if (StringUtil.isEmpty(text))
					ToastTool.showShortMsg(context, "输入的分钟数不能为空");
				else {
					int time = Integer.parseInt(text);
					if (time == 0)
						ToastTool.showShortMsg(context, "输入的分钟数不能为0");
					else {
						if (listener != null)
							listener.onResultListener(v, time * 60);
					}
				}
			}
		});

	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

}
