/*
 * Shows a bottom popup with a numeric keypad for typing a payment password one character at a
 * time. show() builds the popup, and initView() resets the typed buffer and gives every keypad
 * Button the same handler. Each tap appends a character, or removes one for "x". setNumToTv() then
 * redraws one character per box. When the length equals the number of boxes, the popup closes and
 * the listener receives the whole string.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.dialog.tool.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PayPwdPopupWindow implements View.OnClickListener {
	private Context mContext;
	private MyPopupWindow.Builder builder;
	private View view;
	private AQuery aq;
	public interface ResultListener {
		void onSelectListener(View v, int type);
		void onResult(String pwd);
	}

	private ResultListener resultListener;

	/**
	 * Any popup from an earlier call is dismissed before a new one is built, so one instance keeps
	 * at most one popup open. The inflated content view is returned to the caller.
	 */
	public View show(Context context, View downView) {
		mContext = context;
		if(builder != null){
			builder.dismiss();
		}
		builder = new MyPopupWindow.Builder(context, R.layout.p_pay_pwd);
		builder.setStyle(R.style.Bottom_Show).setAll(true).setAsDown(false).setAlpha(0.7f)
				.show(true, downView);
		view = builder.getView();
		aq = new AQuery(view);

		initView();

		return view;
	}

	LinearLayout llTVPwdNum;
	LinearLayout llBtnNum;
	StringBuilder sb ;
	List<TextView> tvList = new ArrayList<>();
	/**
	 * Runs on every show(). Clearing tvList makes setNumToTv collect the boxes of the new view
	 * instead of writing into the previous popup's boxes.
	 */
	private void initView() {
		sb = new StringBuilder();
		tvList.clear();
		llTVPwdNum = (LinearLayout) aq.id(R.id.llTVPwdNum).getView();
		llBtnNum = (LinearLayout) aq.id(R.id.llBtnNum).getView();

		aq.id(R.id.ivCancle).clicked(this);

		initBtn();
	}

	/**
	 * Only Buttons that are direct children of a LinearLayout row inside llBtnNum get the handler.
	 * Buttons placed directly in llBtnNum, or nested deeper than one row, are skipped.
	 */
	private void initBtn() {
		int count = llBtnNum.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = llBtnNum.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) view;
				int llCount = ll.getChildCount();
				for (int j = 0; j < llCount; j++) {
					View llView = ll.getChildAt(j);
					if (llView instanceof Button) {
						Button btn = (Button) llView;
						if (btn != null)
							btn.setOnClickListener(BtnNumClick);
					}
				}
			}
		}
	}

	View.OnClickListener BtnNumClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn != null) {
					String str = btn.getText().toString();
					DebugUtil.info("tag:" + str);
					// A button labelled "x" works as backspace and does nothing on an empty
					// buffer. Any other label is appended as it stands.
					if (str.equals("x")) {
						if (sb.length() > 0)
							sb.deleteCharAt(sb.length() - 1);
					} else
						sb.append(str);

					setNumToTv(sb.toString());
				}
			}
		}
	};

	/**
	 * tvList is filled lazily on the first call from the TextView children of llTVPwdNum. For
	 * example, with 6 boxes and pwd "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to 5 are
	 * cleared.
	 */
	private void setNumToTv(String pwd) {
		if (tvList.size() == 0) {
			int count = llTVPwdNum.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = llTVPwdNum.getChildAt(i);
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					if (tv != null)
						tvList.add(tv);
				}
			}
		}

		for (int i = 0; i < tvList.size(); i++) {
			TextView tv = tvList.get(i);
			if (tv != null) {
				tv.setText("");
				if (!StringUtil.isEmpty(pwd) && pwd.length() > i) {
					tv.setText(pwd.substring(i, i + 1));
				}
			}
		}

		if (pwd.length() == tvList.size()) {// 密码位已全部填满
			// With no listener set, the popup stays open even when every box is full. With a
			// listener, the popup is dismissed before onResult runs.
			if (resultListener != null) {
				builder.dismiss();
				resultListener.onResult(pwd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		builder.dismiss();
		switch (v.getId()) {
		case R.id.ivCancle:// 关闭
			builder.dismiss();
			break;
		}
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

}
