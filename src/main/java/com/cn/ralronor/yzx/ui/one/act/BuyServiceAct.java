/*
 * Collects an order form for an item passed as JSON under "data", with an optional "temple" JSON.
 * It prefills name, sex, birth date and hour, mobile and area code from the stored user object,
 * and it collects the item's "prices" entries as period options. The user picks a birthday through
 * BirthdayTimeNewView and a validity period through IndateView, and the period choice sets the
 * shown price. Confirming validates the form, posts it to bpCreateOrder as ajax id 0, and on code
 * 1 passes the posted values, the item (with price added) and the returned order id to
 * BuyTemplePayAct, then finishes.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.IndateView;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买服务
 *
 */
public class BuyServiceAct extends QTBaseActivity implements View.OnClickListener {
	private ImageView ivImage;
	private JSONObject obj;

	/**
	 * Period options rebuilt by showData from the item's "prices" array, skipping entries that are
	 * not objects; handed to IndateView for selection.
	 */
	private List<JSONObject> priceList = new ArrayList<>();
	/**
	 * Option chosen in IndateView; null until a choice is made, which blocks submission, and its
	 * "id" is sent as priceId.
	 */
	JSONObject priceObj;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Calendar type: 0 is labelled solar (阳历) and any other value lunar (阴历); it is sent unchanged
	 * as "bt".
	 */
	private int bt = 0;
	/**
	 * Birth date parts and hour shared by the prefill, the picker and LoadData; hour is a
	 * zero-based index into Constant.hours and is sent plus one.
	 */
	private int year,month,day,hour;
 	TextView tvIndate;
	/**
	 * Kept as a field so the success handler can forward exactly the values that were posted.
	 */
	private Map<String, Object> params;
	JSONObject temple;
    private int id;

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				showToast(desc);
				// A toast with desc is shown for any code; only code 1 moves on to payment.
				if (code == 1) {
					Bundle bundle = new Bundle();
					if (params != null) {
						try {
							// The price stored is the text currently in tvPrice, which is the
							// chosen option's price or the initial "0.0".
							obj.put("price",getStr(R.id.tvPrice));
							JSONObject parms = new JSONObject();
							for (Map.Entry<String, Object> entry : params.entrySet()) {
								String key = entry.getKey();
								// Every value is turned into a string, e.g. sex 0 becomes "0", so
								// the payment screen receives all fields as JSON strings.
								String value = "" + entry.getValue();
								parms.put(key, value);
							}
							bundle.putString("data", parms.toString());
							bundle.putString("obj", obj.toString());
							// The response's "data" field, read as a string, is passed on as the
							// order id.
							bundle.putString("orderId", data.optString("data"));
							if (temple != null) {
								bundle.putString("temple", temple.toString());
							}
							BaseStartActivity(BuyTemplePayAct.class, bundle);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true,true);
		}
	};

	@Override
	public int bindLayout() {
		return R.layout.a_buy_service;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			String templeStr = parms.getString("temple");
			try {
				if (!StringUtil.isEmpty(str)) {
					obj = new JSONObject(str);
				}
				if (!StringUtil.isEmpty(templeStr)) {
					temple = new JSONObject(templeStr);
				}
				// The item id is read once here and later posted as the order's "id".
				id = obj.optInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		setTitle("购买服务", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		aq.id(R.id.btnConfirmOrder).clicked(this);
		aq.id(R.id.llBirthday).clicked(this);
		tvIndate = (TextView) aq.id(R.id.tvIndate).clicked(this).getView();
		showData();
		initDescription();
	}

	private void initDescription() {
		// Shows the code DescriptionTool currently holds; the same singleton supplies the prefix
		// used to check and format the mobile in LoadData.
		aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
		aq.id(R.id.llDescription).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DescriptionAct.CODE:
				if(data != null){
					String str = data.getStringExtra("data");
					if(!StringUtil.isEmpty(str)){
						// The picked value is stored in DescriptionTool before the label is
						// refreshed, so a later LoadData uses it.
						DescriptionTool.getInstance().getDescriptionStr(str);
						aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
					}
				}
				break;
			default:
				break;
			}
		}
	}
	private void showData() {
		ImageHelper.load(act,
				CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage,
				R.drawable.e25);
		// The price reads "0.0" until a period option is chosen.
		aq.id(R.id.tvPrice).text("0.0");
		JSONObject user = UserData.getInstance().getUserObj();
		if(user != null){
			aq.id(R.id.etName).text(getStr(user.optString("name"), ""));
			int sex =  user.optInt("sex");
			// Sex 0 checks the man button and any other value checks woman, matching LoadData,
			// which sends 0 for man and 1 otherwise.
			if(sex == 0){
				aq.id(R.id.rbMan).checked(true);
			}else{
				aq.id(R.id.rbWoman).checked(true);
			}
			String birthDate = user.optString("birthDate");
			int birthType = user.optInt("birthType");
			int birthHour = user.optInt("birthHour");
			if(!StringUtils.isEmpty(birthDate)){
				bt = birthType;
				// The stored hour is one-based, so it is shifted to an index; a missing or zero
				// birthHour gives -1, which is clamped to 0 below, e.g. birthHour 3 becomes index
				// 2 and is sent back as 3.
				hour = birthHour -1;
				try {
					Date date = sdf.parse(birthDate);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					year = c.get(Calendar.YEAR);
					// Calendar months count from zero, hence the plus one.
					month = c.get(Calendar.MONTH)+1;
					day = c.get(Calendar.DAY_OF_MONTH);
					// For lunar dates the string parts are used directly, which keeps values such
					// as day 30 of month 2 that the lenient date parse would roll into March.
					if(bt == 1){
						String[] birthDates = birthDate.split("-");
						year = Integer.parseInt(birthDates[0]);
						month = Integer.parseInt(birthDates[1]);
						day = Integer.parseInt(birthDates[2]);
					}
					if(hour == -1 ){
						hour = 0;
					}
					// E.g. bt 0 with 1990-05-08 gives "阳历: 1990年5月8日 " followed by the hour label.
					aq.id(R.id.tvBirthday).text((bt==0?"阳历":"阴历")+": "+year+"年"+month+"月"+day+"日"+" "+ Constant.hours[hour]);
					aq.id(R.id.etMobile).text(getStr(user.optString("mobile"),""));
					
					 // Mobile and area code are only prefilled when a birth date is stored and
					 // parses; the area code falls back to "+86".
					 DescriptionTool.getInstance().setDescriptionObj("",getStr(user.optString("mAreaCode"), "+86"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared first so that calling showData again does not duplicate options.
		priceList.clear();
		JSONArray prices = obj.optJSONArray("prices");
		if (prices != null && prices.length() > 0) {
			for (int i = 0; i < prices.length(); i++) {
				JSONObject item = prices.optJSONObject(i);
				if (item != null) {
					priceList.add(item);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBirthday:
			showBirthday(v);
			break;
		case R.id.tvIndate:
			IndateView indateView = new IndateView();
			indateView.show(act);
			indateView.setData(priceList);
			// The chosen option becomes priceObj, and its time and price are shown, e.g. time "30"
			// shows as "30天".
			indateView.setListener(new IndateView.ResultListener() {

				@Override
				public void onResultListener(JSONObject data) {
					priceObj = data;
					String time = data.optString("time");
					String price = data.optString("price");
					tvIndate.setText(getStr(time, "") + "天");
					aq.id(R.id.tvPrice).text(""+price);
				}
			});
			break;
		case R.id.btnConfirmOrder:
			LoadData();
			break;
		}
	}

	private void showBirthday(View v) {
		BirthdayTimeNewView birthday = new BirthdayTimeNewView();
		birthday.setShowHour(true);
		birthday.show(act, v);
		birthday.setListener(new BirthdayTimeNewView.BDResultListener() {

			@Override
			public void onResultListener(String data, int year, int month,
					int day, int hour, int bt) {
				// Replacing the label also removes the "请选择" placeholder that LoadData checks for.
				aq.id(R.id.tvBirthday).text(data);
				BuyServiceAct.this.year=year;
				BuyServiceAct.this.month=month;
				BuyServiceAct.this.day = day;
				BuyServiceAct.this.hour = hour;
				BuyServiceAct.this.bt = bt;
			}
		});
	}
	private void LoadData() {
		// Checks run in order (wish, birthday, mobile present, mobile format, period); the first
		// failure shows a toast and nothing is posted.
		String wish = getStr(R.id.etWish);
		if(StringUtils.isEmpty(wish)){
			showToast("请先输入我的心愿");
			return ;
		}
		String name = getStr(R.id.etName);
		int sex = 1;
		if(aq.id(R.id.rbMan).isChecked()){
			sex = 0;
		}
		// The birthday check relies on the label still holding placeholder text with "请选择"; a
		// prefilled or picked label passes.
		if(getStr(R.id.tvBirthday).contains("请选择")){
			showToast("请先选择出生日期");
			return ;
		}
		// Parts are not zero-padded, e.g. year 1990, month 5, day 8 gives "1990-5-8".
		String bd = year+"-"+month+"-"+day;
		int bh  = hour + 1;
		String mobile = getStr(R.id.etMobile);
		if(StringUtils.isEmpty(mobile)){
			showToast("请先输入联系方式");
			return ;
		}
		if(!StringUtil.isMobile( DescriptionTool.getInstance().getCodeNoAdd(),mobile)){
			showToast("手机号码格式不正确");
			return ;
		}
		if(priceObj == null){
			showToast("请先选择有效日期");
			return ;
		}
		params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		// Line breaks are removed from the wish before it is sent.
		params.put("wish", wish.replace("\n", ""));
		params.put("name", name);
		params.put("sex", sex);
		params.put("bt", bt);
		params.put("bd", bd);
		params.put("bh", bh);
		// The mobile is sent combined with the prefix held by DescriptionTool.
		params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
		params.put("priceId", priceObj.optString("id"));
		qtHttpClient.ajaxPost(0, CloubApi.bpCreateOrder, params, dataConstructor);
	}
}
