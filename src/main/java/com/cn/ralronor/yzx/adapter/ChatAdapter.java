/*
 * Renders live-room messages as one coloured line each. The message text is Base64-decoded through
 * Base64Tool. Then the message type, looked up in IMType, decides the name prefix and the text.
 * The name part gets one colour and the rest another, through two ForegroundColorSpans on a
 * SpannableStringBuilder.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.socket.IMType;
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatAdapter extends QTBaseAdapter {
    public ChatAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int type = obj.optInt("type");
            String userName = obj.optString("userName");
            String msg= obj.optString("msg");
            // The text is decoded before the type is checked. For join, exit, gag and black the
            // decoded text is then replaced by a fixed notice.
            msg= Base64Tool.decode(msg);
            // A chat message shows "name:" followed by the message. Join, exit, gag and black show the
            // name followed by a fixed notice. Any other type shows name and message joined with
            // no separator.
            switch (type) {
                case IMType.IM_TYPE_Chat:
                    if (StringUtils.isEmpty(userName)) {
                        // An empty name in a chat message still leaves ":", so the name span
                        // covers just that one character.
                        userName = ":";
                    } else {
                        userName = userName + ":";
                    }
                    break;
                case IMType.IM_TYPE_Join:
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                    msg = "加入直播间";
                    break;
                case IMType.IM_TYPE_Exit:
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                    msg = "退出直播间";
                    break;
                case IMType.IM_TYPE_Gag:
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                    msg = "被禁言";
                    break;
                case IMType.IM_TYPE_Black:
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                    msg = "被移交管理员";
                    break;
            }
            // With name "ab" and message "hi", a chat gives "ab:hi". The name span then runs from
            // 0 to 3 and the message span from 3 to 5.
            String str = userName + msg;
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // The first span ends at userName.length() after the switch, so it covers whatever
            // prefix the switch built, including the colon. When the name is empty, the span runs
            // from 0 to 0.
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBA952B)), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorC7C7C7)), userName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            aq.id(R.id.tvMsg).text(style);
        }
        return convertView;
    }
}
