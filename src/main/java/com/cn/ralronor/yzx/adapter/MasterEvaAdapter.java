/*
 * Renders each evaluation row from a JSONObject: an avatar from the image server, a nickname, a
 * time, the text, a star rating and a label chosen by type. Rows come through the QTBaseAdapter
 * creatView hook, with an AQuery cached on the row's tag. The star images are set by walking the
 * children of llStar.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class MasterEvaAdapter extends QTBaseAdapter {

    private ViewClickListener viewClickListener;

    public interface ViewClickListener {
         void onViewClick(View v, int position, int drawable);
    }

    public void setViewClickListener(ViewClickListener viewClickListener){
        this.viewClickListener = viewClickListener;
    }

    public MasterEvaAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        // Only position 0 shows the top view. The else branch hides it again, so a recycled view
        // that was once row 0 does not keep it.
        if (position == 0){
            aq.id(R.id.top).visible();
        }else {
            aq.id(R.id.top).gone();
        }

        CircleImageView ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
        JSONObject obj = listObject.get(position);
        LinearLayout llStar = (LinearLayout) aq.id(R.id.llStar).getView();

        // The avatar URL is CloubApi.SERVLET_URL_IMAGE with head appended. A missing head gives
        // optString's empty string, so the URL is the prefix alone.
        if(obj!=null){

            //加载头像
            ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+obj.optString("head"),ivImage,R.drawable.a39);

            aq.id(R.id.tvName).text(getStr(obj.optString("nick"),""));  //昵称

            aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"),""));  //评价时间

            aq.id(R.id.tvContent).text(getStr(obj.optString("suggest"),""));

            // optInt yields 0 when star is missing, which puts every star image in the cc95 state.
            int star = obj.optInt("star");
            showStar(llStar,star);                  //显示星级

            // Type 0 shows 问事, and a missing type also reads as 0. Every other value shows 预约服务.
            int type = obj.optInt("type");    //类型
            if (type == 0){
                aq.id(R.id.tvState).text("问事");
            }else {
                aq.id(R.id.tvState).text("预约服务");
            }
        }

        return convertView;
    }

    /**
     * Gives each ImageView child whose index is below star the cc96 background and the rest cc95.
     * For example, star 3 with five image children fills indexes 0 to 2. Non-image children are
     * skipped but still use up an index, so one placed first would shift which stars fill. A star
     * above the child count fills all of them, and zero or a negative value fills none.
     */
    private void showStar(LinearLayout llStar, int star) {
        int count = llStar.getChildCount();

        for(int i=0;i<count;i++){

            View view = llStar.getChildAt(i);

            if(view instanceof ImageView){

                ImageView ivImage = (ImageView) view;

                if(i < star){
                    ivImage.setBackgroundResource(R.drawable.cc96);
                }else {
                    ivImage.setBackgroundResource(R.drawable.cc95);
                }
            }
        }
    }
}
