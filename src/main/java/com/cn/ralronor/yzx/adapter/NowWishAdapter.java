/*
 * Binds wish rows with an image, the lamp name, the time, a day count, a masked wisher name with a
 * gender tag, the wish text, an id and a blessing count. Row 0 shows the top block. Every state
 * value falls to the default branch. A tap therefore opens WishDescAct with the whole JSON item as
 * a string and 100 as the third argument. A long press reports to the registered ViewClick with
 * type 1.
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

public class NowWishAdapter extends QTBaseAdapter {

    public NowWishAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    private ViewClick viewClick;

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        if (position == 0){
            aq.id(R.id.top).visible();
        }else{
            aq.id(R.id.top).gone();
        }
        ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        // ivComplete is hidden on every bind and is never shown in this adapter.
        aq.id(R.id.ivComplete).gone();
        final JSONObject obj = listObject.get(position);
        if (obj != null){
            ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, 0);
            aq.id(R.id.tvName).text(getStr(obj.optString("lName"), ""));
            String createTime = obj.optString("createTime");
            // The time keeps its first 16 characters, so a non-empty createTime must be at least
            // that long.
            aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime) ?  "": createTime.substring(0,16));
            aq.id(R.id.tvPastNum).text("已许愿"+obj.optInt("pastNum")+"天");
            String pName = obj.optString("pName");
            // Only the first character of pName is kept, followed by "*", so a three-character
            // name shows as its first character plus "*". An empty or missing pName gives an empty
            // name.
            String name  = getStr(StringUtils.isEmpty(pName) ? "" : pName.subSequence(0,1)+"*","");
            int sex = obj.optInt("sex");
            // A sex value of 0, which is also what a missing key reads as, picks the first tag.
            // Any other value picks the second.
            aq.id(R.id.tvWish).text(name+ (sex == 0?"(善男)":"(信女)")+   " 的心愿:"+getStr(obj.optString("wish"),""));
            int lampOnId = obj.optInt("lampOnId");
            aq.id(R.id.tvId).text("许愿id: "+lampOnId);
            aq.id(R.id.tvPeople).text("许愿人:"+name);
            aq.id(R.id.tvBlessNum).text("已有"+obj.optInt("blessNum")+"人为我祈福");

            // The switch has only a default case, so every state gets the same tap and long-press
            // listeners.
            switch (obj.optInt("state")){
                default:
                    aq.id(R.id.flItem).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle data = new Bundle();
                            data.putString("data",obj.toString());
                            BaseStartActivity(WishDescAct.class, data, 100);
                        }
                    });
                    aq.id(R.id.flItem).longClicked(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (viewClick != null){
                                // This adapter always passes 1 as the type. Returning true
                                // consumes the long press, so no click follows it.
                                viewClick.onViewClick(v,position,1);
                                return true;
                            }
                            // Without a listener the long press is left unconsumed, so releasing
                            // the finger also fires the flItem click and opens WishDescAct.
                            return false;
                        }
                    });
                    break;
            }
        }

        return convertView;
    }

    public void setViewClick(ViewClick viewClick){
        this.viewClick = viewClick;
    }

    public interface ViewClick{
        void onViewClick(View v , int position,int type);
    }

}
