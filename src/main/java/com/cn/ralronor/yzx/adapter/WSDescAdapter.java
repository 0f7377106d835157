/*
 * Fills one list row from a JSON message record: a header on the first row only, the sender's
 * avatar and name, a Base64-decoded message, a date, an account line and up to three attached
 * pictures. Each row's AQuery is cached in the view tag, so recycled rows reuse it. The boolean
 * that showImage returns decides whether each picture slot stays visible and whether the picture
 * strip is shown at all.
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
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class WSDescAdapter extends QTBaseAdapter {

    public WSDescAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        // The tag holds the AQuery built the first time this view was bound.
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
        // All four image views are made visible first, because a recycled row may still be
        // INVISIBLE from an earlier item that had fewer pictures.
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).visible().getView();
        ImageView ivImage1 = (ImageView) aq.id(R.id.ivImage1).visible().getView();
        ImageView ivImage2 = (ImageView) aq.id(R.id.ivImage2).visible().getView();
        ImageView ivImage3 = (ImageView) aq.id(R.id.ivImage3).visible().getView();

        JSONObject obj = listObject.get(position);
        if (obj != null) {
            // The message field is stored Base64-encoded and is decoded before display.
            String msg = Base64Tool.decode(obj.optString("message"));
            aq.id(R.id.tvMessage).text(getStr(msg + "", ""));

            String createTime = obj.optString("createTime");
            if (!StringUtils.isEmpty(createTime)) {
                aq.id(R.id.tvTime).text(createTime.substring(0, 10));
            }
            aq.id(R.id.tvAccount).text("账号:" + obj.optString("mobile"));


            int type = obj.optInt("type");
            JSONObject user = obj.optJSONObject("user");
            String name = "";
            String head = "";
            if (user != null) {
                // Type 0 reads the user's name and head fields, and any other type reads userName
                // and userHead.
                if (type == 0) {
                    name = user.optString("name");
                    head = user.optString("head");
                } else {
                    name = user.optString("userName");
                    head = user.optString("userHead");
                }
            }
            showImage(ivImage, head);
            aq.id(R.id.tvName).text(getStr(name + "", ""));

            //用户上传的图片
            String image1 = obj.optString("image1");
            String image2 = obj.optString("image2");
            String image3 = obj.optString("image3");
            boolean shown1 = showImage(ivImage1, image1);
            boolean shown2 = showImage(ivImage2, image2);
            boolean shown3 = showImage(ivImage3, image3);
            // INVISIBLE, unlike GONE, keeps the empty slot's space, so the other pictures stay in
            // their own positions.
            if (!shown1) {
                ivImage1.setVisibility(View.INVISIBLE);
            }
            if (!shown2) {
                ivImage2.setVisibility(View.INVISIBLE);
            }
            if (!shown3) {
                ivImage3.setVisibility(View.INVISIBLE);
            }
            if (!shown1 && !shown2 && !shown3) {
                aq.id(R.id.llImage).gone();
            } else {
                aq.id(R.id.llImage).visible();
            }
        }
        return convertView;
    }

    /**
     * Returns true only for a non-empty url, after starting a load of the image base address plus
     * the url with a placeholder drawable.
     */
    public boolean showImage(ImageView image, String url) {
        boolean isShow = false;
        if (StringUtils.isEmpty(url)) {
            isShow = false;
        } else {
            isShow = true;
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + url, image, R.drawable.a39);
        }
        return isShow;
    }


}
