/*
 * Shows a two-button confirmation dialog from the d_tip layout. Callers set the message, and
 * optionally the button labels, with setData and register a ResultListener. Then show builds the
 * dialog, fills in the text and wires both buttons to close it and report the clicked button.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

public class TipView {

    private MyDialog.Builder builder;
    /**
     * Defaults apply when only the one-argument setData is used: left labels btnCancel and right
     * labels btnSubmit.
     */
    private String left = "取消";
    private Context context;
    private View tipView;
    private TextView tvTip;
    private Button btnCancel;
    private String right = "确定";
    private Button btnSubmit;
    private String title;
    private ResultListener listener;

    public TipView() {
    }

    public void setData(String title) {
        this.title = title;
    }

    public void setData(String title, String left, String right) {
        this.title = title;
        this.left = left;
        this.right = right;
    }

    public MyDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * The text is copied into the views here, so setData must come before show to affect this
     * dialog.
     */
    public void show(Context context) {
        this.context = context;
        builder = new MyDialog.Builder(this.context, R.layout.d_tip);
        builder.create().show();
        tipView = builder.dialogView();
        tvTip = tipView.findViewById(R.id.tvTip);
        btnCancel = tipView.findViewById(R.id.btnCancel);
        btnSubmit = tipView.findViewById(R.id.btnSubmit);
        tvTip.setText(title);
        btnCancel.setText(left);
        btnSubmit.setText(right);
        // Both buttons call the same callback, so the listener tells them apart by the view it
        // gets. The field is read at click time, so setListener also works after show.
        btnCancel.setOnClickListener((view) -> {
            builder.dismiss1();
            if (listener != null)
                listener.onResultListener(view);
        });
        btnSubmit.setOnClickListener((view) -> {
            builder.dismiss1();
            if (listener != null)
                listener.onResultListener(view);
        });

    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResultListener(View view);
    }

}
