/*
 * Shows a dialog for choosing one of two payment types and hands the choice to a listener. Each
 * call to show closes any earlier dialog, resets the choice to -1, shows a fresh dialog from
 * d_select_paytype and wires its clicks. Tapping either row goes through chageType, which stores 0
 * or 1 and highlights the matching button. Next only closes the dialog and notifies the listener
 * once a type has been picked.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

import org.json.JSONObject;

public class VideoPayTypeView {
    private MyDialog.Builder builder;

    private View payView;
    private ImageView ivCancel;
    private LinearLayout llPay;
    private LinearLayout llCode;
    private ImageButton ibPay;
    private ImageButton ibCode;
    private Button btnNext;

    /**
     * -1 means nothing has been picked yet, 0 is the llPay row and 1 is the llCode row; show
     * resets it, so a choice never carries over into a new dialog.
     */
    private int lookType = -1;

    private ResultListener listener;

    public void show(final Context context, JSONObject obj) {
        // Closes the dialog left from an earlier show, so a second call does not stack two
        // dialogs.
        if (builder != null) {
            builder.dismiss1();
        }
        builder = new MyDialog.Builder(context, R.layout.d_select_paytype);
        lookType = -1;
        builder.create().show();
        payView = builder.dialogView();
        ivCancel = (ImageView) payView.findViewById(R.id.ivCancel);
        llPay = (LinearLayout) payView.findViewById(R.id.llPay);
        llCode = (LinearLayout) payView.findViewById(R.id.llCode);

        ibPay = (ImageButton) payView.findViewById(R.id.ibPay);
        ibCode = (ImageButton) payView.findViewById(R.id.ibCode);

        btnNext = (Button) payView.findViewById(R.id.btnNext);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });

        llPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chageType(0);
            }
        });

        llCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chageType(1);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no choice made, the dialog stays open and a toast asks the user to pick
                // first. Otherwise the dialog closes before the listener receives 0 or 1.
                if (lookType == -1) {
                    ToastTool.showShortMsg(context, "请先选择支付类型");
                } else {
                    builder.dismiss1();
                    if (listener != null) {
                        listener.onResultListener(v, lookType);
                    }
                }
            }
        });

    }

    /**
     * 选择要切换的类型
     * @param i
     */
    private void chageType(int i) {
        // Both buttons are cleared before one is set, so at most one looks selected. For example,
        // tapping llPay and then llCode leaves only ibCode selected and lookType at 1.
        lookType = i;
        ibPay.setSelected(false);
        ibCode.setSelected(false);
        switch (i) {
            case 0:
                ibPay.setSelected(true);
                break;
            case 1:
                ibCode.setSelected(true);
                break;
        }
    }

    /**
     * Receives the Next button and the chosen type, which is always 0 or 1 because Next refuses
     * -1.
     */
    public interface ResultListener {
        void onResultListener(View view, int type);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
