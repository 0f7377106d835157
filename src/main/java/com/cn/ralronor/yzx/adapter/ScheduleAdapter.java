/*
 * Binds booking time-slot buttons from JSON, labelling each with the first five characters of
 * startTime and endTime. islocked sets both the look and the click result: 2 is highlighted and
 * selectable, while 1 and 3 only show a toast. Clicking a selectable slot writes its object to
 * YYServiceApplyAct.dayObj, records its position in the static selectPosition and refreshes the
 * list. After the refresh only that row's check mark is selected.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.act.YYServiceApplyAct;

import java.util.List;

import org.json.JSONObject;

/**
 * 时间适配器
 */
public class ScheduleAdapter extends QTBaseAdapter {
    /**
     * Static, so the value is shared by every instance and outlives any one adapter. -1 matches no
     * position, so no check mark is selected until a click.
     */
    public static int selectPosition = -1;

    public ScheduleAdapter(Context context, List<JSONObject> listObject,
                           int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView,
                             ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(aq);
        }
        final JSONObject obj = listObject.get(position);
        // The check mark is hidden by default and shown again only for slots with islocked 2.
        aq.id(R.id.ivSelect).gone();
        ImageView ivSelect = aq.id(R.id.ivSelect).getImageView();

        if (obj != null) {
            Button btnTitle = (Button) aq.id(R.id.btnTitle).getView();
            String startTime = obj.optString("startTime");
            String endTime = obj.optString("endTime");
            final String name = obj.optString("name");
            // Each time string needs at least five characters; for example "09:00:00" becomes
            // "09:00".
            aq.id(R.id.btnTitle).text(startTime.substring(0, 5) + "-" + endTime.substring(0, 5));
            final int islocked = obj.optInt("islocked");
            // Any islocked value other than 2 gives an unselected button with white text and no
            // check mark.
            if (islocked != 2) {
                btnTitle.setSelected(false);
                btnTitle.setTextColor(context.getResources().getColor(R.color.white));
                aq.id(R.id.ivSelect).gone();
            } else {
                btnTitle.setSelected(true);
                btnTitle.setTextColor(context.getResources().getColor(R.color.colorB96714));
                ivSelect.setVisibility(View.VISIBLE);
                // Among bookable slots, only the one at selectPosition gets a selected check mark.
                if (selectPosition == position) {
                    ivSelect.setSelected(true);
                } else {
                    ivSelect.setSelected(false);
                }

            }
            aq.id(R.id.btnTitle).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (islocked) {
                        case 1://已经被预约
                            ToastTool.showViewMsg(context, R.layout.view_toast_tip, R.id.tvText, "该时间段已经被预约了\n" + "您请选择其他时间段");
                            break;
                        case 2://可以预约
                            YYServiceApplyAct.dayObj = obj;
                            selectPosition = position;
                            // Rebinding all rows moves the selected check mark to this position.
                            notifyDataSetChanged();
                            break;
                        case 3://不能预约
                            // For islocked 3, the slot named "晚上" (evening) asks the user to
                            // contact customer service; any other slot gets the already-booked
                            // message.
                            if (name.equals("晚上")) {
                                ToastTool.showViewMsg(context, R.layout.view_toast_tip, R.id.tvText, "预约该时间段\n" + "您请先跟客服联系哦");
                            } else {
                                ToastTool.showViewMsg(context, R.layout.view_toast_tip, R.id.tvText,  "该时间段已经被预约了\n" + "您请选择其他时间段");
                            }
                            break;
                    }


                }
            });
        }
        return convertView;
    }
}
