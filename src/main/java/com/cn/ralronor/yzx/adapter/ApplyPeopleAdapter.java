/*
 * Binds a list of signed-up users from JSON, showing each user's head image. The placeholder for
 * that image comes from HeadTool by userId. Only the first row shows the top view, and each row
 * caches its AQuery wrapper in its view tag.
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
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class ApplyPeopleAdapter extends QTBaseAdapter {

    public ApplyPeopleAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();

        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        // The top view is set on every bind, so a recycled row does not keep the first row's
        // visibility.
        if(position == 0){
            aq.id(R.id.top).visible();
        }else{
            aq.id(R.id.top).gone();
        }


        CircleImageView ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
        JSONObject obj = listObject.get(position);
        if (obj != null) {
            int userId = obj.optInt("userId");
            // The placeholder depends on userId, which optInt reads as 0 when the field is
            // missing.
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("head"), ivImage, HeadTool.getInstance().Head(userId));
        }

        return convertView;
    }
    /**
     * Row click callback that takes the row position; setViewClick stores it.
     */
    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    public interface ViewClick {
        void onViewClick(View v, int position);
    }

}
