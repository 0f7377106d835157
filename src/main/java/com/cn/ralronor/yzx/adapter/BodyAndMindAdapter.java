/*
 * Binds a practice ranking list. Each row shows the user's head image, nickname, practice grade
 * name and practice score. Rows 0 to 2 get a rank badge image and later rows hide the badge. The
 * AQuery helper is cached in each row's tag.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 身心修行
 */
public class BodyAndMindAdapter extends QTBaseAdapter {

    public BodyAndMindAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The badge is made visible first because a reused row may have had it hidden at a
        // position past 2.
        aq.id(R.id.ivGrade).visible();
        if (position == 0) {
            aq.id(R.id.ivGrade).image(R.drawable.vv07);
        } else if (position == 1) {
            aq.id(R.id.ivGrade).image(R.drawable.vv08);
        } else if (position == 2) {
            aq.id(R.id.ivGrade).image(R.drawable.vv09);
        } else {
            aq.id(R.id.ivGrade).gone();
        }
        CircleImageView ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int id = obj.optInt("userId");
            // The drawable given to the load is taken from HeadTool for the user id, not a fixed
            // resource.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivImage, HeadTool.getInstance().Head(id));
            aq.id(R.id.tvName).text(getStr(obj.optString("nick"), ""));
            // The grade number picks a label from Constant.grades by remainder. With five labels,
            // grade 7 gives index 2.
            aq.id(R.id.tvGrade).text(Constant.grades[obj.optInt("practiceGrade") % Constant.grades.length]);
            // Appending an empty string turns the int score into text, so a missing score shows
            // "0".
            aq.id(R.id.tvScore).text(obj.optInt("practiceScore") + "");
        }
        return convertView;
    }
}
