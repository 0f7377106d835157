/*
 * Shows a payment dialog with four method rows and reports the chosen method code to a
 * ResultListener. setData must run first, because showPay reads price1 and price2 for the
 * displayed price. showPay preselects code 0, so the pay button always has a choice. Each row tap
 * goes through payType, which marks one ImageButton as selected and has changePrice rewrite
 * tvPrice for that method.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

public class PayDiscountView {
    private MyDialog.Builder builder1;
    private View payView1;
    private ImageView ivCancel;
    private LinearLayout llAlipay, llWeChat, llLuck, llQLBTop, llQLB;
    private ImageButton ibAlipay, ibWeChat, ibLuck, ibQLB;
    private TextView tvPrice, tvMoney;
    private Button btnPay;
    /**
     * Codes 0 to 3 match the rows llAlipay, llWeChat, llLuck and llQLB, in that order.
     */
    private int payType = 0;
    /**
     * price1 is shown for codes 0 to 2, and price2 for code 3.
     */
    private double price1, price2;
    private ResultListener listener;

    public void setData(double price1, double price2) {
        this.price1 = price1;
        this.price2 = price2;
    }

    public void showPay(final Context context) {
        builder1 = new MyDialog.Builder(context, R.layout.d_pay_1);
        builder1.create().show();
        payView1 = builder1.dialogView();

        ivCancel = (ImageView) payView1.findViewById(R.id.ivCancel);
        llAlipay = (LinearLayout) payView1.findViewById(R.id.llAlipay);
        llWeChat = (LinearLayout) payView1.findViewById(R.id.llWeChat);
        llLuck = (LinearLayout) payView1.findViewById(R.id.llLuck);
        llQLBTop = (LinearLayout) payView1.findViewById(R.id.llQLBTop);
        llQLB = (LinearLayout) payView1.findViewById(R.id.llQLB);

        // Here llQLBTop is always made visible, while PayView hides it when its type is 1.
        llQLBTop.setVisibility(View.VISIBLE);

        ibAlipay = (ImageButton) payView1.findViewById(R.id.ibAlipay);
        ibWeChat = (ImageButton) payView1.findViewById(R.id.ibWeChat);
        ibLuck = (ImageButton) payView1.findViewById(R.id.ibLuck);
        ibQLB = (ImageButton) payView1.findViewById(R.id.ibQLB);

        tvPrice = (TextView) payView1.findViewById(R.id.tvPrice);
        tvMoney = (TextView) payView1.findViewById(R.id.tvMoney);
        tvMoney.setText("");

        // This text is replaced at once by payType(0) below, which adds the currency prefix.
        tvPrice.setText(price1 + "");

        btnPay = (Button) payView1.findViewById(R.id.btnPay);
        // This must run after the buttons and tvPrice are looked up, because payType uses them.
        payType(0);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder1.dismiss1();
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
                payType(3);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reports whatever payType holds, which stays 0 unless a row was
                // tapped.
                builder1.dismiss1();
                if(listener != null){
                    listener.onSelectListener(payType);
                }
            }
        });
    }

    /**
     * Holds the text that changePrice last wrote to tvPrice.
     */
    String priceStr = "";

    /**
     * All four buttons are cleared before one is marked, so at most one stays selected. A code
     * outside 0 to 3 leaves none selected and the price text unchanged, but it is still stored and
     * later reported. This works only after showPay has looked up the views.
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
                changePrice(0);
                break;
            case 1:
                ibWeChat.setSelected(true);
                changePrice(1);
                break;
            case 2:
                ibLuck.setSelected(true);
                changePrice(2);
                break;
            case 3:
                ibQLB.setSelected(true);
                changePrice(3);
                break;
            default:
                break;
        }
    }

    private void changePrice(int payType) {
        switch (payType){
            case 0:
            case 1:
                // A price1 of 5.0 shows as "¥5.0".
                tvPrice.setText("¥" + price1);
                break;
            case 2:
                tvPrice.setText(price1 + "缘分");
                break;
            case 3:
                // The cast drops the fraction, so a price2 of 12.9 shows as "12青龙币".
                tvPrice.setText((int) price2 + "青龙币");
                break;
        }

        // Each change of method refreshes this copy of the displayed price.
        priceStr = tvPrice.getText().toString();
    }


    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    public interface ResultListener{
        void onSelectListener(int payType);
    }

}
