/*
 * Shows a dialog from layout d_tip_7 with two rule lines. They are the default template texts
 * unless setData supplies others, and setData must come before show to take effect. The cancel
 * icon closes the dialog with dismiss1, and each show builds a new dialog.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

/**
 * 规则提示
 */
public class MeditationTipView {
	private AQuery aq;
	private MyDialog.Builder builder;
	private View view;
	String one = "每天需打坐x分钟（连续x天，中途允许断x次）当前已修x天";
	String two = "修行值总数需满x当前修行值x";
	public void setData(String one ,String two){
		this.one = one;
		this.two = two;
	}
	public void show(Context context) {
		this.builder = new MyDialog.Builder(context, R.layout.d_tip_7);
		MyDialog dialog = this.builder.create();
		dialog.show();
		this.view = this.builder.dialogView();
		this.aq = new AQuery(this.view);
		this.aq.id(R.id.tvOne).text(this.one);
		this.aq.id(R.id.tvTwo).text(this.two);
		this.aq.id(R.id.ivCancel).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				MeditationTipView.this.builder.dismiss1();
			}
		});
	}


}
