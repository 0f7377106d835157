/*
 * Binds one withdrawal record per row: the time, order number, amount, account holder, a masked
 * bank number, bank and branch, and a status button whose label and style follow the state code.
 * Taps on that button go to the ViewClick listener with the row position whatever the state, so
 * any check of the state is left to the listener.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现记录
 */

public class WithdrawalRecordAdapter extends QTBaseAdapter {

    public WithdrawalRecordAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"), ""));
            String no = obj.optString("no");
            aq.id(R.id.tvMoneyName).text("提现订单号(" + no + ")");
            // The amount is parsed as a BigDecimal and shown in its string form, which keeps the
            // given scale: "12.50" shows "12.50", not "12.5".
            aq.id(R.id.tvMoney).text(new BigDecimal(obj.optString("money")) + "");
            String number = obj.optString("bankNumber");
            aq.id(R.id.tvPersonalName).text(getStr(obj.optString("bankUser"), ""));
            // Only the last four characters follow the fixed mask. For example, "6222000011112222"
            // shows "**** **** **** **** 2222", while a value of four characters or fewer is
            // appended whole.
            if (number.length() > 4) {
                aq.id(R.id.tvBankNum).text("**** **** **** **** " + number.substring(number.length() - 4, number.length()));
            } else {
                aq.id(R.id.tvBankNum).text("**** **** **** **** " + number);
            }
            aq.id(R.id.tvBankName).text(obj.optString("bankName") + "(" + obj.optString("bankBranch") + ")");

            int state = obj.optInt("state");
            // States 0 to 4 each set a label. State 0 alone gets a drawable background and white
            // text; states 1 to 4 get a transparent background and grey text. Any other value
            // leaves the button's text and style as this view last had them.
            switch (state) {
                case 0:
                    //取消提现
                    aq.id(R.id.btnCancel).text("取消提现").background(R.drawable.z04).textColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case 1:
                    //已通过审核
                    aq.id(R.id.btnCancel).text("已通过审核").background(ContextCompat.getColor(context, R.color.transparent)).textColor(ContextCompat.getColor(context, R.color.color999999));
                    break;
                case 2:
                    //未通过审核
                    aq.id(R.id.btnCancel).text("未通过审核").background(ContextCompat.getColor(context, R.color.transparent)).textColor(ContextCompat.getColor(context, R.color.color999999));
                    break;
                case 3:
                    //已取消提现
                    aq.id(R.id.btnCancel).text("已取消提现").background(ContextCompat.getColor(context, R.color.transparent)).textColor(ContextCompat.getColor(context, R.color.color999999));
                    break;
                case 4:
                    //已打款
                    aq.id(R.id.btnCancel).text("已打款").background(ContextCompat.getColor(context, R.color.transparent)).textColor(ContextCompat.getColor(context, R.color.color999999));
                    break;
                default:
                    break;
            }

            // Set on every bind, so a recycled view reports its current position.
            aq.id(R.id.btnCancel).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        viewClick.onViewClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View view, int position);
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
