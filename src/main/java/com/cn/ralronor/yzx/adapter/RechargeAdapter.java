/*
 * Binds each JSON record to a row showing an amount and a ¥-prefixed price. An adapter-wide type
 * chooses the row background and icon for every row.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class RechargeAdapter extends QTBaseAdapter{

    /**
     * Defaults to 0, so rows use the type-0 drawables until setType is called.
     */
    private int type;

    public RechargeAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * Every row reads this value, so a change shows only on rows bound after it.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected View creatView(int position, View convertView, ViewGroup parent) {
        AQuery aq=(AQuery) convertView.getTag();
        if(aq==null){
            aq=new AQuery(convertView);
            convertView.setTag(aq);
        }

        JSONObject obj=listObject.get(position);

        if(obj!=null){
            int image=R.drawable.cc48;
            int bg=R.drawable.cc118;
            // Type 0 gives cc111 on cc119, and type 1 gives cc110 on cc118; any other type keeps
            // the defaults, cc48 on cc118.
            switch (type){
                case 0:
                    image=R.drawable.cc111;
                    bg=R.drawable.cc119;
                    break;
                case 1:
                    image=R.drawable.cc110;
                    bg=R.drawable.cc118;
                    break;
            }
            aq.id(R.id.llItem).background(bg);
            aq.id(R.id.ivImage).image(image);
            // A missing amount shows as 0 because optInt falls back to 0.
            aq.id(R.id.tvAmount).text(""+obj.optInt("amount"));
            aq.id(R.id.tvPrice).text("¥"+StringUtil.m2(obj.optDouble("price")));
        }
        return convertView;
    }

}
