/*
 * Shows an order being paid for, lets the user attach a coupon or card, and pays it either through
 * a separate payment screen or, when nothing is due, by pay password. The order JSON passed in the
 * start bundle is drawn at once and then refreshed by the order-detail request, which also fills
 * the address and the comma-joined goods ids. Coupon choices come back through onActivityResult
 * and change priceTmp, either from the returned card's own count or from a server quote, while
 * price keeps the original total. Coupon quotes and password payments go through HttpTool with
 * listener, whose callbacks move to the UI thread before analysis reads them.
 */
package com.cn.ralronor.yzx.ui.five.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.v5.SelectCouponsAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolyPayOrderAct extends QTBaseActivity implements View.OnClickListener{
	/**
	 * Order JSON parsed from the "data" extra; it stays null when the extra is missing, empty or
	 * not valid JSON, and then showData shows an error toast and Load sends nothing.
	 */
	private JSONObject obj;
	private LinearLayout llGoods;
	/**
	 * Original order total read from "count"; coupon quotes and the coupon screen are always given
	 * this value, not the discounted one.
	 */
	private double price;
	/**
	 * Amount actually due after any coupon or card; it starts equal to price, and toPay chooses
	 * its payment path and amount from it.
	 */
	private double priceTmp;
	private View viewTop;
	private String orderNo;
	/**
	 * Comma-joined goods ids built by showOgData; it stays null until the first detail response
	 * arrives.
	 */
	private String ids;
	/**
	 * Request code for SelectCouponsAct; 100 is used for PayGoodsAct.
	 */
	private final int  SELECTCOUPON=1;
	private PayPwdPopupWindow payPwd;
	/**
	 * Last "type" returned with a coupon choice; 0 means couponsObj is identified by its "id", any
	 * other value by its "card" field.
	 */
	private int couponType=0;
	@Override
	public int bindLayout() {
		return R.layout.a_holy_pay_order;
	}

	@Override
	public void initParms(Bundle parms) {
		if(parms!=null){
			String str=parms.getString("data");
			if(!StringUtils.isEmpty(str)){
				try {
					obj=new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("订单详情", "", true); 
		llGoods=(LinearLayout)aq.id(R.id.llGoods).getView();
		viewTop=aq.id(R.id.viewTop).getView();
		aq.id(R.id.ivRight).gone();
		aq.id(R.id.btnPay).clicked(this);
		aq.id(R.id.llSelectCoupon).clicked(this);
		showData();
		// Load runs after showData so the passed data appears at once and is then replaced by the
		// server's detail.
		Load();
	}

	@Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen refetches the order detail.
        Load();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPay:
			toPay();
			break;
		case R.id.llSelectCoupon:
			toSelectCoupons();
			break;
		default:
			break;
		}
	}
	
	private void showData(){
		if(obj==null){
			showToast("订单数据异常");
		}else{
			orderNo=obj.optString("orderNo");
			aq.id(R.id.tvOrderNo).text("订单:"+getStr(orderNo,""));
			JSONArray list=obj.optJSONArray("list");
			int num=0;
			if(list!=null){
				if(llGoods!=null){
					llGoods.removeAllViews();
				}
				int count=list.length();
				if(count!=0){
					for(int i=0;i<count;i++){
						JSONObject goods=list.optJSONObject(i);
						if(goods!=null){
							// Quantities are summed across lines, e.g. lines with num 2 and 3 show
							// "共5件商品".
							num+=goods.optInt("num");
							addView(llGoods, goods);
						}
					}
				}
			}
			aq.id(R.id.tvGoodsNum).text("共"+num+"件商品");
			// org.json's optDouble gives NaN when "count" is absent, and that NaN would then be
			// shown and carried into priceTmp.
			price=obj.optDouble("count");
			aq.id(R.id.tvCount).text(""+price);
			aq.id(R.id.tvPrice1).text(""+price);
			priceTmp=price;
		}
	}
	
	private void addView(LinearLayout llHOrderShop,JSONObject goods) {
        View view = View.inflate(act, R.layout.item_order_shop, null);
        final ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvSku=(TextView) view.findViewById(R.id.tvSku);
        tvSku.setText(getStr(goods.optString("attributeNames"),""));
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvRemark=(TextView) view.findViewById(R.id.tvRemark);
        TextView tvPrice=(TextView) view.findViewById(R.id.tvPrice);
        TextView tvNum=(TextView) view.findViewById(R.id.tvNum);
        // Image URL is the image base URL plus the item's relative path, with a39 as placeholder.
        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+goods.optString("image"), ivImage, R.drawable.a39);
        tvName.setText(getStr(goods.optString("name"),""));
        tvRemark.setText(getStr(goods.optString("goodsBrief"),""));
        tvPrice.setText(""+goods.optDouble("price"));
        tvNum.setText("x"+goods.optInt("num"));
        if(llHOrderShop!=null){
        	llHOrderShop.addView(view);
        }
    }
	
	private void Load(){
		if(obj==null){
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",  UserData.getInstance().getSessionId());
		params.put("orderId",obj.optString("id"));
		// ajaxId 0 routes the response to showOgData through dataConstructor.
		qtHttpClient.ajaxPost(0, CloubApi.ogDetail, params, dataConstructor);
	}
	
	
	/**
	 * Callbacks are keyed by ajaxId; start and end wrap every request with the loading indicator.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code is read once for all cases; in cases 1 and 2 a code of 1 means success and
			// closes the screen.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				showOgData(data);
				break;
			case 1:
				showToast(desc);
				if (code == 1) {
					aq.id(R.id.llBtn).gone();
					aq.id(R.id.tvState).text("订单已取消");
					finish();
				}
				break;
			case 2:
				showToast(desc);
				if (code == 1) {
					finish();
				}
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}
	};
	
	protected void showOgData(JSONObject data) {
		// This local obj shadows the field: it is the response's "data" object, so the field and
		// the orderId Load sends stay unchanged.
		JSONObject obj = data.optJSONObject("data");
		if(obj!=null){
			JSONObject address = obj.optJSONObject("address");
			showAddress(address);
			JSONObject order = obj.optJSONObject("order");
			// ids is reset before rebuilding so a refresh doesn't append; goodsIds 11 and 12 give
			// "11,12" with no trailing comma.
			ids="";
			// Clearing replaces the goods drawn by showData instead of duplicating them; the count
			// and total shown by showData are not recomputed here.
			llGoods.removeAllViews();
			JSONArray ja = obj.optJSONArray("list");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.optJSONObject(i);
					ids += item.optString("goodsId");
					if(i!=ja.length()-1){
						ids+=",";
					}
					addView(llGoods, item);
				}
			}
		}
		
	}

	private void showOrder(JSONObject order) {
		String createTime = order.optString("createTime");
		String timeEnd = order.optString("timeEnd");
		aq.id(R.id.tvCreateTime).text(getStr(createTime, ""));
		if(!StringUtils.isEmpty(timeEnd)){
			aq.id(R.id.tvPayTime).text(getStr(timeEnd, ""));
			aq.id(R.id.llPayTime).visible();
		}else{
			aq.id(R.id.llPayTime).gone();
		}
		String deliveryTime=order.optString("deliveryTime");
		if(StringUtil.isEmpty(deliveryTime)){
			aq.id(R.id.tvDeliveryTime).gone();
			aq.id(R.id.llDeliveryTimellDeliveryTime).gone();
		}else{
			aq.id(R.id.tvDeliveryTime).visible().text(getStr(deliveryTime, ""));
			aq.id(R.id.llDeliveryTimellDeliveryTime).visible();
		}
		int state = order.optInt("state");
		switch (state) {
		case 2:
			aq.id(R.id.btnPay).gone();
			break;
		case 4:
			aq.id(R.id.btnCancel).text("查看物流");
			aq.id(R.id.btnPay).text("确认收货");
			break;
		case 5:
			aq.id(R.id.llBtn).gone();
			break;
		}
	}
	
	private void showAddress(JSONObject addressObj) {
		if (addressObj != null) {
			aq.id(R.id.tvAddressName).text("收货人："
					+ getStr(addressObj.optString("name"), ""));
			// Phone is shown as "+" plus area code, a space, then the number.
			aq.id(R.id.tvAddressMobile).text("+"
					+ addressObj.optString("areaCode") + " "
					+ getStr(addressObj.optString("mobile"), ""));
			String sheng = getStr(addressObj.optString("sheng"), "");
			String shi = getStr(addressObj.optString("shi"), "");
			String qu = getStr(addressObj.optString("qu"), "");
			String address = getStr(addressObj.optString("address"), "");
			// Province, city, district and street are joined with no separators.
			aq.id(R.id.tvAddress).text("地址：" + sheng + shi + qu + address);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the current coupon and price as they are.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTCOUPON:
				if (data != null) {
					String str = data.getStringExtra("data");
					int type = data.getIntExtra("type",0);
					couponType=type;
					if (!StringUtil.isEmpty(str)) {
						try {
							JSONObject item = new JSONObject(str);
							// Type 2 clears any selection and restores the full price, type 0 is a
							// coupon whose price needs a server quote, and any other type is a
							// card whose JSON already carries the final amount; nothing happens if
							// the returned string is empty.
							if (type == 2) {
								showCouponsCard(null);
							} else if(type==0){
								showCoupons(item);
							}else{
								showCouponsCard(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 100:
				// The payment screen's result is passed back to this screen's caller and this
				// screen closes.
				setResult(RESULT_OK, data);
		        finish();
				break;
			}
		}
	}
	
	private void toSelectCoupons(){
		Bundle data=new Bundle();
		// Type 5 and the original price are sent so the coupon list is judged against the full
		// total.
		data.putInt("type", 5);
		data.putString("goodsId", ids);
		data.putDouble("count", price);
		BaseStartActivity(SelectCouponsAct.class,data,SELECTCOUPON);
	}
	
	private void toPay() {
		// Exact zero skips the payment screen and pays by password through LoadPay.
		if (priceTmp == 0) {
			showPayPwd();
		} else {
			Bundle data = new Bundle();
			data.putDouble("price", priceTmp);
			data.putInt("type", 9);
			if(couponsObj!=null){
				if(couponType==0){
					data.putString("couponId", couponsObj.optString("id"));
				}else{
					// Cards are identified by "card", matching the rule in LoadPay.
					data.putString("couponId", couponsObj.optString("card"));
				}
			}
			data.putString("orderId", orderNo);
			BaseStartActivity(PayGoodsAct.class, data, 100);
		}
	}
	
	private void showPayPwd() {
		// Without a pay password set, only a tip is shown and no popup opens.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置,", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act,viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onSelectListener(View v, int state) {

				}

				@Override
				public void onResult(String pwd) {
					// The entered password goes straight into the payment request.
					LoadPay(pwd);
				}
			});
		}
	}
	/**
	 * Selected coupon or card JSON; null means none, and then no couponId is sent.
	 */
	private JSONObject couponsObj;
	private void showCoupons(JSONObject obj) {
		couponsObj = obj;
		// priceTmp is not changed here; it changes only when analysis handles the quote response
		// with id 0.
		LoadUseCoupon();
	}
	
	private void showCouponsCard(JSONObject obj){
		couponsObj=obj;
		if(obj!=null){
			// Card path: the shown and due amounts come from the card's own count, with no server
			// call.
			double count=obj.optDouble("count");
			String discount=obj.optString("discount");
			if(discount.contains("免费")){
				aq.id(R.id.tvCoupons).text(discount);
			}else{
				aq.id(R.id.tvCoupons).text("-"+discount+"元");
			}
			aq.id(R.id.tvPrice1).text(""+count);
			priceTmp = count;
		}else{
			// Clearing restores the original total as the amount due.
			aq.id(R.id.tvCoupons).text("");
			aq.id(R.id.tvPrice1).text(""+price);
			priceTmp=price;
		}
	}
	
	private void showCoponsData(JSONObject obj) {
		// ticket_type 1 shows proportion with "折" (proportion 8.5 gives "8.5折"), 2 and 3 show
		// money as "-money元", 4 shows "免费", and any other value empties the label.
		double proportion = obj.optDouble("proportion");
		double money = obj.optDouble("money");
		String text = "";
		int ticket_type = obj.optInt("ticket_type");
		switch (ticket_type) {
		case 1:
			text = proportion + "折";
			break;
		case 2:
			text = "-" + money + "元";
			break;
		case 3:
			text = "-" + money + "元";
			break;
		case 4:
			text = "免费";
			break;
		}
		aq.id(R.id.tvCoupons).text(text);
	}

	/**
	 * Each callback posts its work with runOnUiThread so loading, toasts and analysis touch views
	 * only on the main thread.
	 */
	ResultListener listener = new ResultListener() {

		@Override
		public void state(int id, final boolean isStartOrEnd) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isStartOrEnd) {
						showLoading();
					} else {
						hiddenLoading();
					}
				}
			});
		}

		@Override
		public void fail(int id, Call call, Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("服务器异常");
				}
			});
		}

		@Override
		public void success(final int id, Call call, Response response,
				final JSONObject obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}

	};
	
	private void LoadUseCoupon() {
		String sessionId=UserData.getInstance().getSessionId();
		if (StringUtil.isEmpty(sessionId)) {
			showToast("");
			finish();
			return;
		}
		Map<String, String> params=new HashMap<String, String>();
		params.put("sessionId", sessionId);
		// The quote is requested against the original total, not a previously discounted priceTmp.
		params.put("count", ""+price);
		params.put("goodsId", ids);
		// The quote request goes out only when a coupon is selected; its response is handled as id
		// 0 in analysis.
		if (couponsObj != null) {
			params.put("couponId", "" + couponsObj.optString("id"));
			HttpTool.getInstance(act).HttpLoad(0,CloubApi.couponCountMoney, params, listener);
		}
	}
	
	private void LoadPay(String payPwd){
		Map<String, String> params=new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Password payments always send payType 2.
		params.put("payType", "2");
		// couponId is sent only when the selected object has a non-empty "id", or "card" for a card.
		if(couponsObj!=null){
			String couponId=couponType==0?couponsObj.optString("id"):couponsObj.optString("card");
			if(!StringUtil.isEmpty(couponId)){
				params.put("couponId", couponId);
			}
		}
		params.put("payPwd", payPwd);
		params.put("orderNo", orderNo);
		HttpTool.getInstance(act).HttpLoad(1,CloubApi.ogPayWay, params, listener);
	}
	
	private void analysis(int id,JSONObject obj){
		// Quote responses carry their message in "msg"; the payment case reads "desc" instead.
		int code=obj.optInt("code");
		String desc=obj.optString("msg");
		// Code 2 goes to the login check for both request ids.
		if(code==2){
			isLogin(true,true);
		}else{
			switch (id) {
			case 0:
				if(code==0){
					// The server returns the amount due directly in "data", e.g. a total of 100
					// quoted as 80 shows 80, and toPay then charges 80.
					priceTmp=obj.optDouble("data");
					aq.id(R.id.tvPrice1).text(""+priceTmp);
					showCoponsData(couponsObj);
				}else{
					// A failed quote drops the coupon and restores the full price before showing
					// the reason.
					showCouponsCard(null);
					showToast(desc);
				}
				break;
			case 1:
				desc=obj.optString("desc");
				showToast(desc);
				// Code 1 means the payment succeeded, so the screen reports success and closes.
				if(code==1){
					ToOrder(0, 2);
				}
				break;
			}
		}
	}
	
	/**
	 * Reports RESULT_OK with no data to the caller and closes; type and id don't change what it
	 * does.
	 */
	private void ToOrder(int type, int id) {
		setResult(RESULT_OK);
        finish();
	}
}
