/*
 * Lists the user's bank cards. Each row shows the bank logo, the bank and branch names, and the
 * last four characters of the card number. Row objects with "isChoice" equal to 1 are checked, and
 * binding them also records their position in checkPosition. Taps on the choice area, the unbind
 * button and the whole row go to one ItemListener, each with its own action code, so the caller
 * decides what each does.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class BankCardAdapter extends QTBaseAdapter {

    public BankCardAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    public int getCheckPosition() {
        // Holds the last bound row whose "isChoice" was 1, or a value given through
        // setCheckPosition. It starts at -1 until one of those happens.
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        // Only the field is stored. The list is not redrawn, so checkboxes change only on the next
        // bind.
        this.checkPosition = checkPosition;
    }

    private int checkPosition = -1;

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        CheckBox cbIsChoice = (CheckBox) aq.id(R.id.cbIsChoice).getView();
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            // A missing "isChoice" reads as 0 through optInt, so the row is shown unchecked.
            int isChioce = obj.optInt("isChoice");
            if (isChioce == 1) {
                // checkPosition is written only while a row is bound. Chosen rows that have not
                // yet been drawn have not set it.
                checkPosition = position;
                cbIsChoice.setChecked(true);
            } else {
                cbIsChoice.setChecked(false);
            }
            JSONObject bank = obj.optJSONObject("bank");
            if (bank != null) {
                ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + bank.optString("image"), ivImage, R.drawable.a39);
                // The name label joins the bank name with the branch in brackets, so bank "ICBC"
                // with branch "Main" gives "ICBC(Main)".
                aq.id(R.id.tvName).text(getStr(bank.optString("name"), "") + "(" + getStr(obj.optString("branch"), "") + ")");
                String number = getStr(obj.optString("number"), "");
                // Shows only the last four characters. For example, "6222021234567890" becomes
                // "7890". A number of four or fewer characters is shown as it is.
                if (!StringUtils.isEmpty(number) && number.length() > 4) {
                    aq.id(R.id.tvNumber).text(number.substring(number.length() - 4, number.length()));
                } else {
                    aq.id(R.id.tvNumber).text(number);
                }
                // Without a bank object, the choice area's listener is removed on this bind.
                aq.id(R.id.flChoice).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Action 1 means the choice area was tapped.
                            listener.onItemClickListener(position, 1);
                        }
                    }
                });
            } else {
                // With no "bank" object, the image, name and number are reset. A reused row would
                // otherwise show the previous card.
                ivImage.setImageResource(R.drawable.a39);
                aq.id(R.id.tvName).text("");
                aq.id(R.id.tvNumber).text("");
                aq.id(R.id.flChoice).clicked((View.OnClickListener) null);
            }
            aq.id(R.id.tvDel).clicked(new View.OnClickListener() {//解绑
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Action 0 comes from the unbind button.
                        listener.onItemClickListener(position, 0);
                    }
                }
            });
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Action 2 means the item body was tapped.
                        listener.onItemClickListener(position, 2);
                    }
                }
            });
        }
        return convertView;
    }

    public interface ItemListener {
        /**
         * action is 0 for unbind, 1 for the choice area and 2 for the row body, as sent by
         * creatView.
         */
        void onItemClickListener(int position, int action);
    }

    private ItemListener listener;

    /**
     * Taps before a listener is set are ignored, because every handler checks for null first.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
