/*
 * Binds shipping-address rows from JSON and reports row actions to an ItemListener as a position
 * and an action code. While binding it records in checkPosition which row the data marks as
 * default. The checkbox, delete button and content area each report their own code and change no
 * data here. The owner of the listener therefore decides how the list and the stored state change.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class AddressManageAdapter extends QTBaseAdapter {

    public AddressManageAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    private ItemListener listener;

    /**
     * Position of the row last bound with isChoice 1, or -1 until such a row is bound or set.
     * Binding never resets it, so it can keep an old value when no bound row is marked.
     */
    private int checkPosition = -1;

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    @Override
    protected View creatView( final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final CheckBox cbIsChoice = (CheckBox) aq.id(R.id.cbIsChoice).getView();
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            aq.id(R.id.tvName).text("收货人："+getStr(obj.optString("name"), ""));
            // For example, areaCode 86 and mobile 123 show as +86 123.
            aq.id(R.id.tvMobile).text("+"+obj.optString("areaCode") +" " +getStr(obj.optString("mobile"), ""));

            String sheng = getStr(obj.optString("sheng"), "");
            String shi = getStr(obj.optString("shi"), "");
            String qu = getStr(obj.optString("qu"), "");
            String address = getStr(obj.optString("address"), "");

            // The four address parts are joined with no separators between them.
            aq.id(R.id.tvAddress).text("收货地址："+sheng +shi+qu+address);

            int isChoice = obj.optInt("isChoice");
            // The check state is set on every bind so that a recycled checkbox never keeps an
            // earlier row's state.
            if(isChoice == 1){
                 checkPosition = position;
                cbIsChoice.setChecked(true);
            }else{
                cbIsChoice.setChecked(false);
            }

            aq.id(R.id.tvDel).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClickListener(position,0);
                    }
                }
            });
            cbIsChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already includes the toggle from this click: checked reports code
                    // 1, unchecked reports code 3, and the box is not switched back here.
                    boolean cb = cbIsChoice.isChecked();
                    if (cb) {
                        //默认地址
                        if(listener != null){
                            listener.onItemClickListener(position,1);
                        }

                    } else {
                        // 是否取消默认地址
                        if(listener != null){
                            listener.onItemClickListener(position,3);
                        }
                    }
                }
            });
            aq.id(R.id.llContent).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClickListener(position,2);
                    }
                }
            });
        }

        return convertView;
    }
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for row actions; each handler skips it when none has been set through setListener.
     */
    public interface ItemListener {
        /**
         *
         * @param position
         * @param what  0 ,删除，1，默认地址，2，点击内容，3，取消默认地址
         */
        void onItemClickListener(int position, int what);

    }

}
