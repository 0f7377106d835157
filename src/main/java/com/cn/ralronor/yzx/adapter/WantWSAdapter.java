/*
 * Binds rows of JSON records, each showing an avatar, name, message, time and up to three
 * pictures, with empty picture slots hidden. Row 0 also shows the header, the account and a birth
 * line. The other rows get a voice bar instead, but only row 1 keeps it, and only when it has a
 * replyVoice. Tapping a picture collects the record's non-empty pictures and opens them in
 * BigImageAct at the tapped one. Tapping the voice bar hands the replyVoice value to the
 * WsViewClick listener.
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
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.bigimg.BigImageAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WantWSAdapter extends QTBaseAdapter {

    /**
     * Listener for taps on the voice bar; it may be null, and then taps do nothing.
     */
    private WsViewClick wsViewClick;

    public WantWSAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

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
        // Made visible first, because a recycled row may still be INVISIBLE from an earlier item.
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).visible().getView();
        ImageView ivImage1 = (ImageView) aq.id(R.id.ivImage1).visible().getView();
        ImageView ivImage2 = (ImageView) aq.id(R.id.ivImage2).visible().getView();
        ImageView ivImage3 = (ImageView) aq.id(R.id.ivImage3).visible().getView();

        final JSONObject obj = listObject.get(position);
        // The voice bar set here for rows after 0 is overridden later by the replyVoice check.
        if (position == 0) {
            aq.id(R.id.llVoice).gone();
            aq.id(R.id.llAccount).visible();
        } else {
            aq.id(R.id.llVoice).visible();
            aq.id(R.id.llAccount).gone();
        }
        if (obj != null) {
            String msg = obj.optString("message");
            aq.id(R.id.tvMessage).text(getStr(msg + "", ""));

            String createTime = obj.optString("createTime");
            if (!StringUtils.isEmpty(createTime)) {
                aq.id(R.id.tvTime).text(createTime);
            } else {
                // Cleared explicitly, so a recycled row doesn't keep an earlier item's time.
                aq.id(R.id.tvTime).text("");
            }
            JSONObject user = obj.optJSONObject("user");
            String name = "";
            String head = "";
            if (user != null) {
                name = user.optString("name");
                head = user.optString("head");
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
            final String replyVoice = obj.optString("replyVoice");
            // The length is followed by two apostrophes, so 15 shows "15''".
            if (!StringUtils.isEmpty(replyVoice) && position == 1) {
                aq.id(R.id.llVoice).visible();
                aq.id(R.id.tvVoiceTime).text(obj.optInt("replyVoiceLength") + "''");
            } else
                aq.id(R.id.llVoice).gone();

            if (position == 0) {
                aq.id(R.id.tvAccount).text("账号: " + obj.optString("mobile"));
                int birthType = obj.optInt("birthType");
                String birthDate = obj.optString("birthDate");
                // birthHour is shifted down by one, floored at 0 and wrapped by 12 to index
                // Constant.hours. So 1 gives index 0, 13 gives 12 and then 0, and a missing value
                // (0) gives -1 and then 0.
                int h = obj.optInt("birthHour") - 1;
                if (h < 0) h = 0;
                // birthType 0 labels the date as solar (阳历), and any other value as lunar (阴历).
                aq.id(R.id.tvBirthday).text("生辰: " + (birthType == 0 ? "阳历 " : "阴历 ") + birthDate + " " + Constant.hours[h % 12]);
            }

            // The listener captures this row's position and replyVoice, so a recycled view reports
            // the item it was last bound to.
            aq.id(R.id.llVoice).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wsViewClick != null) {
                        wsViewClick.onViewClick(v, position, replyVoice);
                    }
                }
            });
            // Each slot passes its fixed slot number, 0 to 2, and Images turns it into an index
            // among the pictures that are shown.
            aq.id(R.id.ivImage1).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Images(obj, 0);
                }
            });
            aq.id(R.id.ivImage2).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Images(obj, 1);
                }
            });
            aq.id(R.id.ivImage3).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Images(obj, 2);
                }
            });
        }
        return convertView;
    }

    /**
     * Collects the full urls of the non-empty pictures in order and counts how many come before
     * the tapped slot; that count is the start index. For example, with image1 empty and image2
     * and image3 set, tapping slot 2 skips image1, adds image2 and counts it (2 > 1), then adds
     * image3. The list has two entries, and index 1 points at image3.
     */
    private void Images(JSONObject obj, int position) {
        ArrayList<String> paths = new ArrayList<String>();
        int index = 0;
        String image1 = obj.optString("image1");
        String image2 = obj.optString("image2");
        String image3 = obj.optString("image3");

        if (!StringUtils.isEmpty(image1)) {
            paths.add(CloubApi.SERVLET_URL_IMAGE + image1);
            if (position > 0) index++;
        }
        if (!StringUtils.isEmpty(image2)) {
            paths.add(CloubApi.SERVLET_URL_IMAGE + image2);
            if (position > 1) index++;
        }
        if (!StringUtils.isEmpty(image3)) {
            paths.add(CloubApi.SERVLET_URL_IMAGE + image3);
        }
        showBigImage(paths, index);
    }

    public void showBigImage(ArrayList<String> paths, int position) {
        BigImageAct.ShowBigImage(context, position, paths, 0, false);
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


    public interface WsViewClick {
        void onViewClick(View view, int position, String voice);
    }

    public void setWsViewClick(WsViewClick wsViewClick) {
        this.wsViewClick = wsViewClick;
    }


}
