/*
 * Binds each video row from a JSONObject: cover image, title, like count, a paid marker, a liked
 * icon, and space-joined lists of service names and master names. Only the first row shows an
 * extra top view. Taps on llItem reach the listener given to setViewClickListener, together with
 * the row's position.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterVideoAdapter extends QTBaseAdapter {

    private ViewClickListener viewClickListener;

    public interface ViewClickListener {
        void onViewClick(View v, int position);
        void Click(View v);
    }

    public void setViewClickListener(ViewClickListener viewClickListener){
        this.viewClickListener = viewClickListener;
    }

    public MasterVideoAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        // Both branches set visibility, so a recycled row resets whatever an earlier bind left.
        if (position == 0){
            aq.id(R.id.top).visible();
        }else {
            aq.id(R.id.top).gone();
        }

        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        JSONObject obj = listObject.get(position);
        // The cover URL is CloubApi.SERVLET_URL_IMAGE with image appended, and a39_6 is passed as
        // the drawable argument to ImageHelper.
        if(obj!=null){

            //加载视频图片
            ImageHelper.load(context,CloubApi.SERVLET_URL_IMAGE+obj.optString("image"),ivImage,R.drawable.a39_6);

            aq.id(R.id.tvTitle).text(getStr(obj.optString("name"),""));  //视频名字

            // Concatenating with an empty string passes a String rather than an int to text. A
            // missing zanNum shows 0.
            aq.id(R.id.tvZanNum).text(""+obj.optInt("zanNum")); //赞数

            // Type 1 shows tvCanPay. Any other value, including a missing type, hides it.
            if (obj.optInt("type") == 1){
                aq.id(R.id.tvCanPay).visible();
            }else {
                aq.id(R.id.tvCanPay).gone();
            }

            boolean zan  = obj.optBoolean("zan");

            if (zan){
                aq.id(R.id.ivZan).image(R.drawable.d06);
            }else {
                aq.id(R.id.ivZan).image(R.drawable.d06_1);
            }

            // Each non-null entry's name is appended with a trailing space, so services A and B
            // give "A B ". A missing or empty serviceList leaves only the 项目： prefix.
            String service = "";
            JSONArray ja = obj.optJSONArray("serviceList");

            if (ja != null && ja.length() > 0){

                for (int i =0 ; i < ja.length() ; i++){

                    JSONObject sObj =  ja.optJSONObject(i);
                    if (sObj != null){
                        service = service+sObj.optString("name")+" ";
                    }
                }
            }

            aq.id(R.id.tvProject).text("项目："+service);  //项目名称

            // Built the same way from masterList, and shown after the 主讲师： prefix.
            String masters  = "";
            JSONArray masterJa = obj.optJSONArray("masterList");

            if (masterJa != null && masterJa.length() > 0){

                for (int i =0 ; i < masterJa.length() ; i++){

                    JSONObject sObj =  masterJa.optJSONObject(i);
                    if (sObj != null){
                        masters = masters+sObj.optString("name")+" ";
                    }
                }
            }

            aq.id(R.id.tvMaster).text("主讲师："+masters);

            // Set again on every bind of a non-null item, so the callback receives this row's
            // current position.
            aq.id(R.id.llItem).clicked(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (viewClickListener != null){
                        viewClickListener.onViewClick(v,position);
                    }
                }});
        }

        return convertView;
    }

}
