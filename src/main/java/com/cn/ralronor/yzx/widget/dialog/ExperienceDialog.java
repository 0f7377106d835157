/*
 * Shows a dialog from layout d_experience with an editable field, optionally filled beforehand
 * from setText, and reports the result through ResultListener. Cancel reports an empty string.
 * Submit reports the field's content only when StringUtil.isEmpty rejects it as empty; otherwise
 * it shows a toast and leaves the dialog open. Any dismissal clears the stored text and calls
 * onDismiss, so the next show starts blank unless setText runs again.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;

/**
 * 心得
 */
public class ExperienceDialog {
	AQuery aq;
	MyDialog.Builder builder;
	private ResultListener listener;
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public void show(final Context context) {
		this.builder = new MyDialog.Builder(context, R.layout.d_experience);
		MyDialog dialog = builder.create();
		dialog.show();
		View view = this.builder.dialogView();
		this.aq = new AQuery(view);
		if(!StringUtil.isEmpty(this.text)){
			this.aq.id(R.id.etText).text(this.text);
		}
		// 监听关闭
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the text in the dismiss listener covers every way the dialog closes,
				// not just the two buttons.
				text="";
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});

		this.aq.id(R.id.btnCancel).clicked(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (ExperienceDialog.this.listener != null) {
					// Cancel calls onResultListener with an empty string before onDismiss fires,
					// so a listener can tell cancel from submit by the text alone.
					ExperienceDialog.this.listener.onResultListener(view, "");
				}
				builder.dismiss1();
			}
		});

		this.aq.id(R.id.btnSubmit).clicked(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Reads what is in the edit field now; this local variable shadows the stored text
				// field.
				String text = aq.id(R.id.etText).getText().toString();
				if (StringUtil.isEmpty(text)) {
					ToastTool.showShortMsg(context, "填写的心得不能为空");
				} else {
					if (ExperienceDialog.this.listener != null) {
						ExperienceDialog.this.listener.onResultListener(view, text);
					}
					builder.dismiss1();
				}
			}
		});
	}

	public void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

	public interface ResultListener {
		void onResultListener(View view,
                                              String text);

		void onDismiss();
	}
}
