/*
 * Binds sign-in ranking rows. Each row gets an avatar, a masked name with a sex label, sign-in day
 * counts and a grade badge. Only row 0 shows the top header.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 签到排行
 */
public class SignListAdapter extends QTBaseAdapter {

    public SignListAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The header is set both ways because views are recycled between positions.
        if (position == 0) {
            aq.id(R.id.top).visible();
        } else {
            aq.id(R.id.top).gone();
        }
        CircleImageView ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int userId = obj.optInt("userId");
            // The placeholder avatar comes from HeadTool by userId, so each user has a fixed
            // default while the remote head loads.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivHead, HeadTool.getInstance().Head(userId));

            String name = obj.optString("name");
            // Only the first UTF-16 char is kept. For example, "Abc" becomes "A*", and an empty or
            // missing name becomes "*".
            if (!StringUtils.isEmpty(name)) {
                name = name.subSequence(0, 1) + "*";
            } else {
                name = "*";
            }
            // A sex of 0 gets the first label and any other value the second. A missing "sex" also
            // reads as 0.
            aq.id(R.id.tvName).text(name + " " + (obj.optInt("sex") == 0 ? "(善男)" : "(信女)"));
            aq.id(R.id.tvSignMonth).text("已签到" + obj.optInt("signAll") + "天");
            aq.id(R.id.tvSignAll).text("当月已连续签到" + obj.optInt("signMonth") + "天");

            // Grades 1–4 map to c17–c20, 5 to c15, and 6–7 to c21–c22. Grade 0, a missing grade or
            // any value outside 1–7 leaves 0, which is then passed to image().
            int grade = 0;
            switch (obj.optInt("grade")) {
                case 0:
                    grade = 0;
                    break;
                case 1:
                    grade = R.drawable.c17;
                    break;
                case 2:
                    grade = R.drawable.c18;
                    break;
                case 3:
                    grade = R.drawable.c19;
                    break;
                case 4:
                    grade = R.drawable.c20;
                    break;
                case 5:
                    grade = R.drawable.c15;
                    break;
                case 6:
                    grade = R.drawable.c21;
                    break;
                case 7:
                    grade = R.drawable.c22;
                    break;
            }
            aq.id(R.id.ivGrade).image(grade);
        }
        return convertView;
    }
}
