/*
 * Runs the lamp-lighting wish form: it collects the wish, name, sex, birthday, mobile, visibility
 * and a lighting period, then posts a purchase. initView binds the views and fills them from the
 * stored user profile. It then requests the period list (ajax id 0) and, when no lamp was passed
 * in, a default lamp (ajax id 2). All replies are routed by ajax id through dataConstructor.
 * Submitting goes LoadLightOn, then showConfirmWish, then showPayPwd, then save, which posts ajax
 * id 1. The listObject, adapter, params and builder fields are shared across these steps.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnLimitAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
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
import org.json.JSONObject;

/**
 * <p>点灯许愿</p>
 */
@SuppressLint("SimpleDateFormat")
public class EditLightOnWish1Act extends QTBaseActivity implements
		OnClickListener {
	
	private ImageView ivImage;		// 图片
	private ListView listView;		// 点灯期限列表
	private ImageView ivCancal;		// 取消按钮
	private Button btnSubmit1;		// 提交按钮
	private Button btnRecharge;		// 充值按钮
	private Button btnPay;			// 支付按钮
	private EditText etMyWish;
	private EditText tvName;		// 点灯者
	private TextView tvBirthday;	// 点灯者生日
	private EditText etMobile;		// 输入手机号
	private TextView tvLp;			// 选择点灯期限
	private TextView tvDay;			// 点灯的天数
	private TextView tvPrice;		//支付金额
	private TextView tvPriceType;	// 支付类型
	private View rechargeView; 		// 充值界面
	private View limitView; 		// 点灯期限选择界面
	private View confirmWishView;	// 确认点灯愿灯
	private RadioButton rbMan;		// 性别选择
	private RadioButton rbOpen;		// 是否公开选择
	private String imageUrl;		// 图片路径
	private MyDialog.Builder builder;
	PayPwdPopupWindow payPwd;
	View viewTop;
	private String lampId;
	
	/**
	 * Routes each HTTP callback by ajax id: 0 is the period list, 1 is the purchase result and 2
	 * is the default lamp detail; start and end show and hide the loading indicator around every
	 * request.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// optInt returns 0 when "code" is absent, so such a reply to the purchase falls
			// through to the final else branch.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0: //点灯期限
				LightOnLimitData(data);
				break;
			case 1: 
				showToast(desc); 
				if(code == 1){
					// Code 1 means the purchase succeeded: the wish list is opened and this form
					// is finished, so back does not return to it.
					BaseStartActivity(MyWishAct.class);
					finish();
				}else if(code == 5){
					showTip(desc, 3);
				}else if(code == 4){
					showTip(desc, -1);
				}else if(code == 2){
					isLogin(true, true);
				}else{
					showToast(desc);
				}
				break;
			case 2: 
				bpData(data);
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
		return R.layout.a_edit_lighton_wish_1;
	}

	@Override
	public void initParms(Bundle parms) {
		// Without extras lampId stays null, which makes LoadBP fetch the default lamp instead.
		if (parms != null) {
			lampId = parms.getString("lampId");
			imageUrl = parms.getString("image");
		}
	}

	@Override
	public void initView() {
		setTitle("点灯许愿", "", true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		etMyWish = (EditText) aq.id(R.id.etMyWish).getView();
		tvName = (EditText) aq.id(R.id.tvName).getView();
		tvBirthday = (TextView) aq.id(R.id.tvBirthday).getView();
		etMobile = (EditText) aq.id(R.id.etMobile).getView();
		tvLp = (TextView) aq.id(R.id.tvLp).getView();
		rbMan = (RadioButton) aq.id(R.id.rbMan).getView();
		rbOpen = (RadioButton) aq.id(R.id.rbOpen).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		// Only these three views are routed to onClick; the buttons inside the dialogs get their
		// own listeners.
		aq.id(R.id.llLightOnLimit).clicked(this);
		aq.id(R.id.llDateBirth).clicked(this);
		aq.id(R.id.btnLightOn).clicked(this);
		// showData loads the passed image first; a later ajax id 2 reply may replace it with the
		// default lamp's image.
		showData();
		Load();
		initDescription();
	}
	
	
	/**
	 * <p>添加国家和地区</p>
	 */
	private void initDescription(){
		// Falls back to "" so an unset area code shows empty text.
		aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
		aq.id(R.id.llDescription).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// DescriptionAct.CODE is the request code, and onActivityResult matches it when
				// the chosen area comes back.
				BaseStartActivity(DescriptionAct.class,data,DescriptionAct.CODE);
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The request code used in initDescription when starting DescriptionAct.
			case DescriptionAct.CODE:
				if(data != null){
					String str = data.getStringExtra("data");
					// Only a non-empty value updates the shared DescriptionTool, whose code
					// LoadLightOn later uses to validate and prefix the mobile number.
					if(!StringUtil.isEmpty(str)){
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

	private void Load() {
		// Both requests are sent together; their replies arrive in either order and are told apart
		// by ajax ids 0 and 2.
		LoadLampPayType();
		LoadBP();
	}

	/**
	 * <p>请求点灯期限列表</p>
	 */
	private void LoadLampPayType() {
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(0, CloubApi.lampPayType, params, dataConstructor);
	}
	
	/**
	 * <p>未指定灯时请求默认灯的信息</p>
	 */
	private void LoadBP() {
		// Only runs when no lamp was passed; bpData then sets lampId so the purchase has one.
		if(StringUtils.isEmpty(lampId)){
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("id", 1);
			qtHttpClient.ajaxPost(2, CloubApi.bpDetail, params, dataConstructor);
		}
	}
	
	protected void bpData(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if(obj != null){
			lampId = obj.optString("id");
			// Image paths are relative to the image servlet base; R.drawable.a39 is used as the
			// placeholder.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
			// optDouble returns NaN for a missing price, and that would be shown as text; a price
			// of 9.9 shows as "9.9".
			aq.id(R.id.tvPrice).text(obj.optDouble("price") +"");
		}
	}
	
	/**
	 * <p>显示数据</p>
	 */
	private void showData(){
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + imageUrl, ivImage, 0);
		JSONObject user = UserData.getInstance().getUserObj();
		if(user!=null){
			aq.id(R.id.etName).text(getStr(user.optString("name"), ""));
			int sex = user.optInt("sex");
			// Sex 0 selects man and any other value selects woman, matching the 0/1 encoding that
			// LoadLightOn sends.
			if (sex == 0) {
				aq.id(R.id.rbMan).checked(true);
			} else {
				aq.id(R.id.rbWoman).checked(true);
			}
			String birthDate = user.optString("birthDate");
			int birthType = user.optInt("birthType");
			int birthHour = user.optInt("birthHour");
			
			// Without a birth date, year, month, day and hour stay 0 and tvBirthday keeps its
			// layout text, which LoadLightOn checks for "请选择".
			if(!StringUtils.isEmpty(birthDate)){
				bt = birthType;
				// The stored hour is 1-based and is turned into an index into Constant.hours;
				// LoadLightOn adds one back. A birthHour of 3 gives index 2 and bh 3, while a
				// missing birthHour gives -1, which is clamped to 0 below.
				hour = birthHour -1 ;
				Date date;
				try {
					date = sdf.parse(birthDate);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					year = c.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so one is added; for "1990-03-05" this gives
					// month 3.
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DAY_OF_MONTH);
					
					// For a lunar date (bt 1) the raw parts are used, because lenient parsing
					// would roll a day such as 30 in month 2 over into the next month.
					if(bt == 1){
						String[] birthDates = birthDate.split("-");
						year = Integer.parseInt(birthDates[0]);
						month = Integer.parseInt(birthDates[1]);
						day = Integer.parseInt(birthDates[2]);
					}
					if (hour == -1) {
						hour = 0;
					}
					aq.id(R.id.tvBirthday).text(
							(bt == 0 ? "阳历" : "阴历") + ": " + year + "年" + month
									+ "月" + day + "日" + " " + Constant.hours[hour % Constant.hours.length]);
					// The mobile number and area code are filled only when the birth date parsed,
					// with "+86" as the default code.
					aq.id(R.id.etMobile).text(getStr(user.optString("mobile"), ""));
					DescriptionTool.getInstance().setDescriptionObj("", getStr(user.optString("mAreaCode"), "+86"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void LightOnLimitData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// Entries are appended without clearing, and adapter positions index straight into this
		// list.
		if(ja != null && ja.length() > 0){
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				listObject.add(obj);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLightOnLimit: // 点灯期限
			showLightOnLimit();
			break;
		case R.id.btnLightOn: // 点灯
			LoadLightOn();
			break;
		case R.id.llDateBirth: // 出生日期
			showBirthday(v);
			break;
		}
	}

	/**
	 * <p>出生日期dialog</p>
	 */
	private void showBirthday(View v) {
		// The picker's result overwrites the display text and the year, month, day, hour and bt
		// fields that LoadLightOn sends.
		BirthdayTimeNewView birthday = new BirthdayTimeNewView();
		birthday.setShowHour(true);
		birthday.show(act, v);
		birthday.setListener(new BirthdayTimeNewView.BDResultListener() {
			
			@Override
			public void onResultListener(String data, int year_, int month_,
					int day_, int hour_, int bt_) {
				aq.id(R.id.tvBirthday).text(data);
				year = year_;
				month = month_;
				day = day_;
				hour = hour_;
				bt = bt_;
			}
		});
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private int year;
	private int month;
	private int day;
	private int hour;
	/**
	 * 0 is solar and 1 is lunar, following the label built in showData.
	 */
	private int bt = 0;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Created only in initListView, so it stays null until the period dialog has been opened once;
	 * LoadLightOn then refuses to continue.
	 */
	private LightOnLimitAdapter adapter;
	private JSONObject obj;
	/**
	 * Built by LoadLightOn and kept as a field so that save can add payPwd after the confirm and
	 * password steps.
	 */
	private Map<String, Object> params;

	private void LoadLightOn() {
		String wish = getStr(R.id.etMyWish);	// 我的心愿
		String name = getStr(R.id.etName);		// 点灯者名字
		int sex;										// 性别
		if (rbMan.isChecked()) {
			sex = 0;
		} else {
			sex = 1;
		}
		String birthday = tvBirthday.getText().toString().trim();
		// There is no zero padding, so March 5, 1990 is sent as "1990-3-5".
		String bd = year + "-" + month + "-" + day; // 出生日期
		int bh = hour + 1; // 出生时辰
		String mobile = getStr(R.id.etMobile); // 电话

		int io; // 是否公开 0是 1否
		if (rbOpen.isChecked()) {
			io = 0;
		} else {
			io = 1;
		}
		// Checks run in order, and only the first failing one shows a toast.
		if (StringUtils.isEmpty(wish)) {
			showToast("我的心愿不能为空");
		} else if (StringUtils.isEmpty(name)) {
			showToast("点灯者不能为空");
		} else if (birthday.contains("请选择")) {
			showToast("请选择出生日期");
		} else if (StringUtils.isEmpty(mobile)) {
			showToast("联系方式不能为空");
		} else if(!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)){
			showToast("联系方式格式不正确");
		}else {
			int lp = 0;
			if (adapter != null) {
				int position = adapter.getSelectPosition();
				// The adapter reports -1 when no period row has been chosen.
				if (position == -1) {
					showToast("请选择点灯期限");
				} else {
					obj = listObject.get(position);
					if (obj != null) {
						lp = obj.optInt("id");
					}
					
					params = new HashMap<String, Object>();
					params.put("sessionId", UserData.getInstance().getSessionId());
					params.put("lampId", lampId);
					params.put("wish", wish);
					params.put("name", name);
					params.put("sex", sex);
					params.put("bd", bd);
					params.put("bh", bh);
					params.put("bt", bt);
					// The area code and the number are combined into one value.
					params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
					params.put("io", io);
					params.put("lp", lp);
					// No request is sent yet; the server call happens only after the password is
					// entered.
					showConfirmWish(params, obj);	// 显示确认愿灯弹框
				}
			} else {
				showToast("请选择点灯期限");
			}
		}
	}
	
	/**
	 * The password comes from the popup; it is added to the params of the last LoadLightOn and
	 * posted as ajax id 1.
	 */
	private void save(String pwd){
		if(StringUtil.isEmpty(pwd)){
			showToast("支付密码异常");
		}else{
			params.put("payPwd", pwd);
			qtHttpClient.ajaxPost(1, CloubApi.lampBuy, params, dataConstructor);
		}
	}

	/**
	 * <p>显示充值dialog</p>
	 */
	private void showRecharge() {
		// Replaces the shared builder, so dismiss1 in the listeners below closes this dialog.
		builder = new MyDialog.Builder(act, R.layout.d_recharge);
		builder.create().show();
		rechargeView = builder.dialogView();
		btnRecharge = (Button) rechargeView.findViewById(R.id.btnRecharge);
		ivCancal = (ImageView) rechargeView.findViewById(R.id.ivCancel);

		ivCancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		// 确定充值
		btnRecharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseStartActivity(RechargeAct.class);
			}
		});
	}

	/**
	 * <p>确认许愿</p>
	 */
	@SuppressLint("InflateParams")
	private void showConfirmWish(Map<String, Object> params, JSONObject obj) {
		// Replaces the shared builder; the dialog shows the day count of the chosen period and its
		// cost.
		builder = new MyDialog.Builder(act, R.layout.d_confirm_wish);
		builder.create().show();
		confirmWishView = builder.dialogView();
		tvDay = (TextView) confirmWishView.findViewById(R.id.tvDay);
		tvPrice = (TextView) confirmWishView.findViewById(R.id.tvPrice);
		tvPriceType = (TextView) confirmWishView.findViewById(R.id.tvPriceType);
		btnPay = (Button) confirmWishView.findViewById(R.id.btnPay);
		// obj is the period object that LoadLightOn selected.
		tvDay.setText(obj.optInt("day") + "天");
		String priceTypeStr = "缘分";
		if (adapter != null) {
			int position = adapter.getSelectPosition();
			if (position == -1) {
				showToast("请选择点灯期限");
			} else {
				JSONObject obj1 = listObject.get(position);
				int priceType = obj1.optInt("priceType");
				// A priceType of 1 gives 青龙币; 0 or any other value keeps 缘分.
				if (priceType == 0) {
					priceTypeStr = "缘分";
				} else if (priceType == 1) {
					priceTypeStr = "青龙币";
				}
				double price = obj1.optDouble("price");
				tvPriceType.setText("扣除金额");
				// A price of 0 shows 免费; otherwise 10.0 with type 0 shows "10.0个缘分".
				if(price == 0){
					tvPrice.setText("免费");
				}else{
					tvPrice.setText(price + "个" + priceTypeStr);
				}
				// 支付
				btnPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm dialog is closed before the password popup opens.
						builder.dismiss1();
						showPayPwd();
					}
				});
				ivCancal = (ImageView) confirmWishView
						.findViewById(R.id.ivCancel);

				ivCancal.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss1();
					}
				});
			}

		} else {
			showToast("请选择点灯期限");
		}
	}
	
	/**
	 * <p>显示支付密码框</p>
	 */
	private void showPayPwd(){
		// The popup is shown only when a pay password has been set.
		if(!UserData.getInstance().getPayPwd()){
			showTip("支付密码未设置", 3);
		}else{
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				
				@Override
				public void onSelectListener(View v, int state) {
					
				}
				
				@Override
				public void onResult(String pwd) {
					// The entered password goes straight to save.
					save(pwd);
				}
			});
		}
	}

	/**
	 * <p>点灯期限选择框</p>
	 */
	private void showLightOnLimit() {
		builder = new MyDialog.Builder(act, R.layout.d_select_limit);
		builder.create().show();
		limitView = builder.dialogView();
		listView = (ListView) limitView.findViewById(R.id.listView);
		ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
		btnSubmit1 = (Button) limitView.findViewById(R.id.btnSubmit);
		// Runs before the listeners are set, so adapter is non-null when submit is clicked.
		initListView();
		ivCancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		btnSubmit1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = adapter.getSelectPosition();
				if (position == -1) {
					showToast("请先选择点灯期限");
				} else {
					builder.dismiss1();
					JSONObject obj = listObject.get(position);
					if(obj!=null){
						// Only the period name is shown here; the selection stays in the adapter
						// and LoadLightOn reads it again.
						tvLp.setText(obj.optString("name"));
					}
				}
			}
		});
	}
	
	/**
	 * <p>初始化listView</p>
	 */
	private void initListView(){
		// The adapter is created once and reused, so the selection persists across openings; each
		// new dialog's ListView is attached to it.
		if(adapter == null){
			adapter = new LightOnLimitAdapter(act, listObject,
					R.layout.item_lighton_limit);
		}
		listView.setAdapter(adapter);
	}

}
