/*
 * Formats one payment-history row from a JSONObject: a sign taken from type, a label and amount
 * taken from payType, a message, and the creation time as given. Only the row at position 0 shows
 * the top view.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PaymentDetailsAdapter extends QTBaseAdapter {

	public PaymentDetailsAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if(aq==null){
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Both branches run on every bind, since a recycled row may have shown another position
		// before.
		if (position == 0) {
			aq.id(R.id.top).visible();
		}else {
			aq.id(R.id.top).gone();
		}
		JSONObject obj = listObject.get(position);
		if(obj!=null){
			int type = obj.optInt("type");
			int payType = obj.optInt("payType");
			String typeStr="";
			// Any type other than 0 or 1 leaves the sign empty.
			if (type==0) {//0是支出 1是充值
				typeStr="-";
			} else if(type==1) {
				typeStr="+";
			}
			// payType 0 prints money as a double, so type 1 with money 12 shows "+缘分¥12.0".
			// payType 1 truncates through optInt, so 12.9 shows "+青龙币12". Any other payType writes
			// nothing to tvMessage.
			if (payType==0) {//0是缘分
				String payTypeStr="缘分";

				aq.id(R.id.tvMessage).text(typeStr+payTypeStr+"¥"+obj.optDouble("money"));
			} else if (payType==1) {//1是青龙币
				String payTypeStr="青龙币";
				aq.id(R.id.tvMessage).text(typeStr+payTypeStr+obj.optInt("money"));
			}
			aq.id(R.id.tvType).text("类型:"+getStr(obj.optString("message"), ""));
			String createTime = obj.optString("createTime");
			aq.id(R.id.tvTime).text(createTime);
			
		}
		return convertView;
	}

}
