/*
 * Shows a payment dialog from the d_pay_3 layout with the price read from the given JSON plus a
 * seven-day suffix. Clicking pay closes the dialog, then forwards the click to the listener set
 * through setViewClick, if any. The cancel icon only closes it.
 */
package com.cn.ralronor.yzx.widget.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayVideoView {

	/**
	 * Both click listeners read this field at click time, so they dismiss whichever dialog the
	 * latest show call built.
	 */
	private MyDialog.Builder builder;

	private View payView;
	private Button btnPay;
	private TextView tvPrice;
	private ImageView ivCancel;
	private ViewClick viewClick;

	public void show(Context activity, JSONObject json) {
		builder = new MyDialog.Builder(activity, R.layout.d_pay_3);
		builder.create().show();
		payView = builder.dialogView();
		btnPay = (Button) payView.findViewById(R.id.btnPay);
		tvPrice = (TextView) payView.findViewById(R.id.tvPrice);
		ivCancel = (ImageView) payView.findViewById(R.id.ivCancel);
		// A missing or empty price is written back into the caller's JSON as 0.0, so optDouble
		// below gets 0.0 instead of NaN.
		String price=json.optString("price");
		if(StringUtil.isEmpty(price)){
			try {
				json.put("price", 0.00);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		double p=json.optDouble("price");
		// For example, a price of 12.5 shows as "12.5/7天". A non-numeric price string shows as
		// NaN.
		tvPrice.setText(p + "/7天");
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
				if (viewClick != null) {
					viewClick.onViewClick(v);
				}
			}
		});
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		public void onViewClick(View v);
	}

}
