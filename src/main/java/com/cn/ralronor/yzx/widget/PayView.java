/*
 * Shows a payment dialog for one price and reports the chosen method code to a SelectListener.
 * Nothing is preselected: showPay resets payType to -1, and until a row is tapped the pay button
 * only shows a toast and keeps the dialog open. setType and setTypeQLB affect only the next
 * showPay, one through row visibility and the other through the code the llQLB row sends, so they
 * must be called before it. Every row shows the same stored price, and payType picks the suffix
 * and the scaling.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;

public class PayView {
    private MyDialog.Builder builder;
    private View payView;
    private ImageView ivCancel;
    private LinearLayout llAlipay, llWeChat, llLuck, llQLBTop, llQLB;
    private ImageButton ibAlipay, ibWeChat, ibLuck, ibQLB;
    private TextView tvPrice;
    private Button btnPay;
    private double price;
    private SelectListener selectListener;
    private View viewLuck;
    // 1 hides the luck and QLB options
    private int type = 0;
    /**
     * This is the code the llQLB row sends. payType treats 3 and 4 the same way, so either one
     * selects ibQLB.
     */
    private int typeQLB = 3;
    /**
     * -1 means no method has been picked. It is reset at each showPay so an earlier choice does
     * not carry over.
     */
    private int payType = -1;

    public void setTypeQLB(int typeQLB) {
        this.typeQLB = typeQLB;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showPay(final Context context, double price) {
        payType = -1;
        builder = new MyDialog.Builder(context, R.layout.d_pay_2);
        builder.create().show();
        payView = builder.dialogView();

        tvPrice = (TextView) payView.findViewById(R.id.tvPrice);
        btnPay = (Button) payView.findViewById(R.id.btnPay);
        ivCancel = (ImageView) payView.findViewById(R.id.ivCancel);
        llAlipay = (LinearLayout) payView.findViewById(R.id.llAlipay);
        llWeChat = (LinearLayout) payView.findViewById(R.id.llWeChat);
        llLuck = (LinearLayout) payView.findViewById(R.id.llLuck);
        llQLB = (LinearLayout) payView.findViewById(R.id.llQLB);
        llQLBTop = (LinearLayout) payView.findViewById(R.id.llQLBTop);

        ibAlipay = (ImageButton) payView.findViewById(R.id.ibAlipay);
        ibWeChat = (ImageButton) payView.findViewById(R.id.ibWeChat);
        ibLuck = (ImageButton) payView.findViewById(R.id.ibLuck);
        ibQLB = (ImageButton) payView.findViewById(R.id.ibQLB);

        viewLuck = payView.findViewById(R.id.viewLuck);
        // Any value other than 1 shows these rows.
        if (type == 1) {
            llLuck.setVisibility(View.GONE);
            viewLuck.setVisibility(View.GONE);
            llQLBTop.setVisibility(View.GONE);
        } else {
            llLuck.setVisibility(View.VISIBLE);
            viewLuck.setVisibility(View.VISIBLE);
            llQLBTop.setVisibility(View.VISIBLE);
        }

        // The price is stored so that payType can rebuild the text from it on each tap.
        this.price = price;
        // The double is concatenated as a string, so a price of 5 shows as "5.0".
        tvPrice.setText(price + "");
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(0);
            }
        });

        llWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(1);
            }
        });
        llLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(2);
            }
        });
        llQLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code sent follows typeQLB as it was when this click runs.
                payType(typeQLB);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == -1) {
                    ToastTool.showShortMsg(context, "请先选择支付方式");
                } else {
                    builder.dismiss1();
                    if (selectListener != null) {
                        selectListener.onSelectListener(payType);
                    }
                }
            }
        });
    }

    /**
     * Every button is cleared first, so only the chosen method stays selected. The views from
     * showPay are needed here. A code outside 0 to 4 selects nothing and keeps the old text, but
     * it is stored and the pay button will report it.
     */
    public void payType(int type) {
        payType = type;
        ibAlipay.setSelected(false);
        ibWeChat.setSelected(false);
        ibLuck.setSelected(false);
        ibQLB.setSelected(false);

        switch (type) {
            case 0:
                ibAlipay.setSelected(true);
                tvPrice.setText(price + "");
                break;
            case 1:
                ibWeChat.setSelected(true);
                tvPrice.setText(price + "");
                break;
            case 2:
                ibLuck.setSelected(true);
                tvPrice.setText(price + "缘分");
                break;
            case 3:
                ibQLB.setSelected(true);
                // Shows ten times the price, so a price of 5.0 appears as "50.0青龙币".
                tvPrice.setText(price * 10 + "青龙币");
                break;
            case 4:
                ibQLB.setSelected(true);
                tvPrice.setText(price * 10 + "青龙币");
                break;
            default:
                break;
        }

    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        void onSelectListener(int payType);
    }
}
