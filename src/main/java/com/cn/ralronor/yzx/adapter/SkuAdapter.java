/*
 * Shows one button per spec option and keeps a single selected index in the position field. Each
 * bind styles the button as selected or not and writes the same state into the item's JSON under
 * "selected". A click stores the new index, marks that JSON selected and calls onViewClick, then
 * click(). The adapter does not refresh itself, so buttons restyle only when rows are bound again.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.utils.DebugUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品规格Adapter
 */
public class SkuAdapter extends QTBaseAdapter {

    public SkuAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    /**
     * -1 means no option is selected. creatView's parameter hides this field, so the code reaches
     * it through SkuAdapter.this.position.
     */
    int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        Button btn = aq.id(R.id.btnTitle).getButton();
        if (obj != null) {
            btn.setText(obj.optString("content"));
            boolean isSelect = false;
            // At most one row matches the stored index, so at most one button shows as selected
            // after a full bind.
            if(SkuAdapter.this.position == position){//当前选中
                isSelect = true;
            }

            btn.setSelected(isSelect);
            try {
                // After display, the JSON list matches the selection: the chosen item holds true
                // and the others false.
                obj.put("selected", isSelect);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DebugUtil.error("nihao:" + obj.toString());
            // Selected buttons get white text and the rest get color333333. Both branches are set
            // because buttons are recycled.
            if (isSelect) {
                btn.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                btn.setTextColor(ContextCompat.getColor(context, R.color.color333333));
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item selected before keeps "selected" true in its JSON until its row is
                    // bound again.
                    SkuAdapter.this.position = position;
                    try {
                        obj.put("selected", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // onViewClick always gets type 0 and runs before click(). Both calls are
                    // skipped when no ViewClick is set.
                    if (viewClick != null) {
                        viewClick.onViewClick(v, position, 0);
                    }
                    if (viewClick != null) {
                        viewClick.click();
                    }
                }
            });
        }
        return convertView;
    }

    //region 条目回调
    public interface ViewClick {
        void onViewClick(View v, int position, int type);

        void click();//点击事件
    }

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }
    //endregion
}
