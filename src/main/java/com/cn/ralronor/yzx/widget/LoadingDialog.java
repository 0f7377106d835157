package com.cn.ralronor.yzx.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

/**
 * Small spinner dialog with a message under it (title is shown above when not empty). A touch
 * outside does not close it; the back key does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String title, String message) {
        super(context, R.style.LoadingDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) findViewById(R.id.tvLoadingTitle);
        TextView tvMessage = (TextView) findViewById(R.id.tvLoadingMessage);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
