/*
 * Renders coupon records. ticket_type chooses the type label and how the price is shown,
 * service_type chooses the scope text and where the use button leads, and state chooses the used
 * or expired look. ivState's first background is saved in a keyed tag when the row is created.
 * Every bind restores it and resets visibility and enabled flags before the state switch, so an
 * expired row's look does not carry over into a recycled row.
 */
package com.cn.ralronor.yzx.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.ui.one.one2.act.VideoFortuneAct;

import java.util.List;

import org.json.JSONObject;

public class CouponMgrAdapter extends QTBaseAdapter {
    public CouponMgrAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        super(context, listObject, itemTemplateId);
    }

    @Override
    protected View creatView(final int position, View convertView, ViewGroup parent) {
        AQuery aq = (AQuery) convertView.getTag();
        if (aq == null) {
            aq = new AQuery(convertView);//初始化控件列表(优化listview)
            convertView.setTag(aq);
            // Saved under the key R.id.ivState, so it sits apart from the untagged slot that holds
            // the AQuery. Later binds use it to undo the expired drawable.
            convertView.setTag(R.id.ivState, convertView.findViewById(R.id.ivState).getBackground());
        }

        final JSONObject obj = listObject.get(position);
        if (obj != null) {
            int ticket_type = obj.optInt("ticket_type");
            final int service_type = obj.optInt("service_type");
            double money = obj.optDouble("money");
            double proportion = obj.optDouble("proportion");
            //优惠券类型
            String typtStr = "";
            // Type 1 shows proportion with 折, types 2 and 3 show money with ¥, and type 4 shows 免费
            // with no unit. Any other ticket_type gives an empty label and does not write tvPrice
            // or tvPriceTip.
            switch (ticket_type) {
                case 1:
                    typtStr = "折扣券";
                    // Uses Java's double-to-string, so a proportion of 8.5 shows "8.5" and a
                    // proportion of 8 shows "8.0".
                    aq.id(R.id.tvPrice).text(proportion + "");
                    aq.id(R.id.tvPriceTip).text("折");
                    break;
                case 2:
                    typtStr = "余额券";
                    aq.id(R.id.tvPrice).text(money + "");
                    aq.id(R.id.tvPriceTip).text("¥");
                    break;
                case 3:
                    typtStr = "代金券";
                    aq.id(R.id.tvPrice).text(money + "");
                    aq.id(R.id.tvPriceTip).text("¥");
                    break;
                case 4:
                    typtStr = "现金券";
                    aq.id(R.id.tvPrice).text("免费");
                    aq.id(R.id.tvPriceTip).text("");
                    break;
            }
            aq.id(R.id.tvType).text(typtStr);

            String goodsName = obj.optString("goodsName");
            // Cleared on every bind; only service_type 5 writes goodsName into it.
            aq.id(R.id.tvSpecificTip).text("");

            //服务类型
            String serviceStr = "";
            // An unknown service_type leaves the scope text empty.
            switch (service_type) {
                case 0:
                    serviceStr = "通用券(折扣券现金券专属)";
                    break;
                case 1:
                    serviceStr = "在线问事";
                    break;
                case 2:
                    serviceStr = "视频服务";
                    break;
                case 3:
                    serviceStr = "择吉日";
                    break;
                case 4:
                    serviceStr = "改名命名";
                    break;
                case 5:
                    serviceStr = "开运商城";
                    aq.id(R.id.tvSpecificTip).text(goodsName);
                    break;
                case 6:
                    serviceStr = "余额券专属";
                    break;
                case 7:
                    serviceStr = "通用券";
                    break;
            }
            aq.id(R.id.tvService).text(serviceStr);

            String start_time = obj.optString("start_time");
            String end_time = obj.optString("end_time");
            // Both times are shown exactly as received, joined with "~".
            aq.id(R.id.tvTime).text("有效期：" + start_time + "~" + end_time);

            //状态
            aq.id(R.id.ivStatus).gone();
            // Defaults for every bind: no used badge, no expired panel, and the button enabled
            // with the text 使用.
            aq.id(R.id.llNo).gone();
            aq.id(R.id.tvUse).text("使用");
            aq.id(R.id.tvUse).enabled(true);
            // Restores the background saved at creation, undoing any expired drawable this
            // recycled view got from an earlier bind.
            convertView.findViewById(R.id.ivState).setBackgroundDrawable((Drawable) convertView.getTag(R.id.ivState));
            int state = obj.optInt("state");
            // State 3 only shows ivStatus. State 4 shows llNo, disables the button and swaps the
            // ivState background. Every other state keeps the defaults set above.
            switch (state) {
                case 3:
                    aq.id(R.id.ivStatus).visible();
                    break;
                case 4:
                    aq.id(R.id.llNo).visible();
                    aq.id(R.id.tvUse).enabled(false);
                    aq.id(R.id.ivState).background(R.drawable.coupon_expired_3);
                    break;
            }

            // Set again on each bind, so it always acts on this row's obj and service_type. A
            // state-4 row never gets the click because its button is disabled.
            aq.id(R.id.tvUse).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    // Case 0 finishes the hosting Activity when the context is one. Case 1 opens
                    // TeacherTeamAct with no extras, and case 2 opens ServiceDescAct with id "9"
                    // as a string and type 1. Cases 3 and 4 both open VideoFortuneAct, told apart
                    // by type 3 or 2. Case 5 opens ShopDescAct with goods_id as an int, and types
                    // 6, 7 and others do nothing.
                    switch (service_type) {
                        case 0:
                            if (context instanceof Activity) {
                                Activity act = (Activity) context;
                                if (act != null) {
                                    act.finish();
                                }
                            }
                            break;
                        case 1:
                            BaseStartActivity(TeacherTeamAct.class);
                            break;
                        case 2:
                            data.putString("id", "9");
                            data.putInt("type", 1);
                            BaseStartActivity(ServiceDescAct.class, data);
                            break;
                        case 3:
                            data.putInt("type", 3);
                            BaseStartActivity(VideoFortuneAct.class, data);
                            break;
                        case 4:
                            data.putInt("type", 2);
                            BaseStartActivity(VideoFortuneAct.class, data);
                            break;
                        case 5:
                            data.putInt("id", obj.optInt("goods_id"));
                            BaseStartActivity(ShopDescAct.class, data);
                            break;
                    }
                }
            });
        }
        return convertView;
    }

}
