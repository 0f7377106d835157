/*
 * Binds each completed-wish JSON record to a recycled list row, filling in the picture, name,
 * trimmed time, day count, a masked wisher name with a gender tag, the wish text, its id and the
 * bless count. A tap on the row opens WishDescAct with the whole record as JSON text. A long press
 * goes to the optional ViewClick listener with type 1. If no listener is set, the press falls
 * through to the tap handler.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.act.WishDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class CompleteWishAdapter extends QTBaseAdapter {
    /**
     * Read when the long press happens, not when the row is bound, so a listener set after binding
     * still applies to rows already on screen.
     */
    private ViewClick viewClick;

    public CompleteWishAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);//初始化控件列表(优化listview)
            convertView.setTag(aq);
        }

        // Only row 0 shows the top view. The else branch must hide it because a recycled view may
        // have been row 0 before.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        aq.id(R.id.ivComplete).visible();
        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, 0);
            aq.id(R.id.tvName).text(getStr(obj.optString("lName"), ""));
            String createTime = obj.optString("createTime");
            // An empty createTime shows blank; otherwise only the first 16 characters are kept, so
            // a 19-character timestamp loses its last 3.
            aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ? "" : createTime.substring(0, 16));
            aq.id(R.id.tvPastNum).text("已许愿" + obj.optInt("pastNum") + "天");

            String pName = obj.optString("pName");
            // Only the first character of pName is kept, followed by "*", so a three-character
            // name shows as its first character plus "*". The same masked name feeds both tvWish
            // and tvPeople.
            String name = getStr(StringUtils.isEmpty(pName) ? "" : pName.subSequence(0, 1) + "*", "");
            int sex = obj.optInt("sex");
            // A sex of 0 shows 善男 and any other value shows 信女. A missing sex field reads as 0
            // through optInt, so it shows 善男.
            aq.id(R.id.tvWish).text(name + (sex == 0 ? "(善男)" : "(信女)") + " 的心愿:" + getStr(obj.optString("wish"), ""));
            int lampOnId = obj.optInt("lampOnId");
            aq.id(R.id.tvId).text("许愿id: " + lampOnId);
            aq.id(R.id.tvPeople).text("许愿人:" + name);
            aq.id(R.id.tvBlessNum).text("已有" + obj.optInt("blessNum") + "人为我祈福");

            aq.id(R.id.flItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // The receiver gets the record as a string under "data", not as a JSONObject.
                    data.putString("data", obj.toString());
                    BaseStartActivity(WishDescAct.class, data);
                }
            });

            aq.id(R.id.flItem).longClicked(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewClick != null) {
                        // position is the index captured at bind time, and the constant 1 is
                        // passed as the type argument.
                        viewClick.onViewClick(v, position, 1);
                        return true;
                    }
                    // Without a listener the long press is left unconsumed, so lifting the finger
                    // runs the click listener and opens WishDescAct.
                    return false;
                }
            });
        }

        return convertView;
    }

    public interface ViewClick {
        void onViewClick(View v, int position, int type);
    }

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
}
