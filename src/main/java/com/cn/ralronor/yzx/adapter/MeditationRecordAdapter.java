/*
 * Binds each meditation record row: end time, minutes, experience text, and a complete or
 * incomplete label from comparing minute with needMinute. On each bind the frame flItem is reset
 * to wrap its content with no background. A one-shot global layout listener then pins its height
 * to the laid-out result and applies the zz18 background. Taps on ivEdit go to the optional
 * ViewClick with the row's position.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * 冥想打坐记录适配器
 *
 */

public class MeditationRecordAdapter extends QTBaseAdapter {

    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick){
        this.viewClick = viewClick;
    }

    public interface ViewClick{
        void OnViewClick(View v, int position);
    }

    public MeditationRecordAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {

        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }

        JSONObject obj = listObject.get(position);

        final FrameLayout flItem = (FrameLayout) aq.id(R.id.flItem).getView();

        if (obj != null) {

            aq.id(R.id.tvEndTime).text(getStr(obj.optString("endTime"), ""));
            // tvTime shows the raw minute string, while the label below compares the integer value
            // of the same field.
            aq.id(R.id.tvTime).text(getStr(obj.optString("minute"), ""));
            aq.id(R.id.tvExperience).text(getStr(obj.optString("experience"),  ""));

            // Both values default to 0 when missing, so 0 >= 0 counts as complete. For example,
            // minute 25 against needMinute 30 shows 不圆满.
            int needMinute = obj.optInt("needMinute");
            int minute = obj.optInt("minute");

            //圆满  不圆满
            if (minute >= needMinute){
                aq.id(R.id.tvState).text("圆满打坐");
            }else {
                aq.id(R.id.tvState).text("不圆满");
            }

            // Resetting to WRAP_CONTENT and clearing the background undoes the fixed height a
            // previous bind of this recycled view set, so the next layout fits the new text.
            ViewGroup.LayoutParams itemLp = flItem.getLayoutParams();
            itemLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            flItem.setLayoutParams(itemLp);
            flItem.setBackgroundResource(0);

            ViewTreeObserver vto = flItem.getViewTreeObserver();

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first so it runs once; otherwise the
                    // setLayoutParams call below would start another layout pass and call it
                    // again.
                    flItem.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int h = flItem.getHeight();

                    // The cast requires flItem's parent to be a LinearLayout, and any other parent
                    // throws ClassCastException. Fixing the height before setting zz18 keeps that
                    // background's own size from changing the frame's height.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flItem.getLayoutParams();
                    lp.height = h;
                    flItem.setLayoutParams(lp);
                    flItem.setBackgroundResource(R.drawable.zz18);
                }
            });

            aq.id(R.id.ivEdit).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewClick != null){
                        viewClick.OnViewClick(view,position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Measures llItem with UNSPECIFIED width and height specs, so it reports the size its content
     * wants with no parent limit. It then sets ivImage's height to that measured height. The cast
     * holds only when ivImage sits in a FrameLayout.
     */
    private void LayoutLp(View llItem, ImageView ivImage) {

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        llItem.measure(w, h);

        int height=llItem.getMeasuredHeight();

        llItem.getMeasuredWidth();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivImage.getLayoutParams();

        lp.height = height;
        ivImage.setLayoutParams(lp);
    }
}
