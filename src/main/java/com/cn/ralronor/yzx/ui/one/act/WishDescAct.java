/*
 * Shows one lit wish lamp and runs its follow-up actions. initParms parses the passed "data" extra
 * into obj, whose lampOnId keys the detail, reach and renew requests. Load runs on create and on
 * every restart and fires the detail and term-option requests. Every reply comes back through
 * dataConstructor, which switches on the ajax id: 0 detail, 1 reach, 2 term options, 3 renew.
 * Renewing is a chain of dialogs: showLightOnLimit picks a term from listObject, showConfirmWish
 * stores it in lpObj and shows its price, and showPayPwd collects the password that LoadLampRenew
 * sends.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnLimitAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishDescAct extends QTBaseActivity implements View.OnClickListener{

	private View rechargeView;
	private View confirmWishView;
	private View limitView;
	private ListView listView;
	private ImageView ivCancal;
	private Button btnSubmit1;
	private Button btnRecharge;
	private LightOnLimitAdapter adapter;
	protected MyDialog.Builder builder1;
	private ImageView ivImage;
	/**
	 * Lamp record parsed from the "data" extra; it stays null when the extra is empty or fails to
	 * parse.
	 */
	private JSONObject obj;	
	
	private Button btnPay;
	private TextView tvDay;
	private TextView tvPrice;

	/**
	 * Term option chosen in the limit dialog. showConfirmWish must set it before showPayPwd runs,
	 * because the password callback reads its id.
	 */
	JSONObject lpObj;
	PayPwdPopupWindow payPwd;
	/**
	 * Anchor view for the pay-password popup.
	 */
	private View viewTop;
	/**
	 * Latest detail payload from request 0; onRightClick shares only once this is set.
	 */
	private JSONObject wishObj;
	/**
	 * Hall-lamp sub-record of the detail, set only when onState is non-zero; the flBuddhistLamp
	 * click checks it before opening the description dialog.
	 */
	private JSONObject buddhistLamp;
	private ImageView ivServeImg;	
	@Override
	public int bindLayout() {
		return R.layout.a_wish_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		String data = parms.getString("data");
		if (!StringUtils.isEmpty(data)) {
			try {
				obj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		setTitle("我的许愿灯", R.drawable.e13, true);
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();	
		ivServeImg = (ImageView) aq.id(R.id.ivServeImg).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		
		aq.id(R.id.flBuddhistLamp).clicked(this);
		aq.id(R.id.btnWishOk).clicked(this);
		aq.id(R.id.btnAddLight).clicked(this);
		
		aq.id(R.id.tvApply).clicked(this);
		
		// First load. onRestart repeats it so the detail is refetched after returning from screens
		// started here.
		Load();
	}
	
	@Override
	public void onRightClick(View view) {
		if(obj!=null&&wishObj!=null){
			// The shared text takes the lamp name from the displayed tvName, the id from obj and
			// the image from wishObj.
			share(1, "我正在缘大师点了一盏"+getStr(R.id.tvName)+"，快来帮我一起祈福!","为自己和家人亲友及一切有情众生祈福许下善愿！", obj.optInt("lampOnId"), wishObj.optString("lampImage"));			
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Load();
	}

	/**
	 * The two requests are independent and their replies may arrive in either order;
	 * dataConstructor handles each by its ajax id.
	 */
	private void Load() {
		LoadLampGet();
		LoadLampPayType();
	}
	/**
	 * 	获取许愿灯详情
	 */
	private void LoadLampGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		// Ajax id 0; a non-null "data" object in the reply goes to showData.
		qtHttpClient.ajaxPost(0, CloubApi.lampGet, params, dataConstructor);
	}
	/**
	 * 	确认心愿已达成
	 */
	private void LoadLampReach() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		// Ajax id 1; reply code 1 finishes the screen with RESULT_OK.
		qtHttpClient.ajaxPost(1, CloubApi.lampReach, params, dataConstructor);
	}
	/**
	 * 	获取点灯期限选项
	 */
	private void LoadLampPayType() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent without session or lamp id. Ajax id 2; LightOnLimitData parses the reply into
		// listObject.
		qtHttpClient.ajaxPost(2, CloubApi.lampPayType, params, dataConstructor);
	}
	/**
	 * 	点灯续费  -- 购买灯期
	 * @param lp
	 * @param payPwd
	 */
	private void LoadLampRenew(int lp,String payPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// The renew call sends the lamp id under the key "loId", not "lampOnId".
		params.put("loId", obj.optString("lampOnId"));
		params.put("lp", lp);
		// An empty password sends no request and only shows a toast.
		if(!StringUtil.isEmpty(payPwd)){
			params.put("payPwd", payPwd);
			qtHttpClient.ajaxPost(3, CloubApi.lampRenew, params, dataConstructor);
		}else{
			showToast("支付密码异常");
		}
	}
	/**
	 * Fills the detail view from one lamp record and caches it in wishObj; the dataConstructor
	 * reply for ajax id 0 calls it only with a non-null record.
	 */
	private void showData(JSONObject obj) {
		wishObj = obj;
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+obj.optString("lampImage"), ivImage,0);
		aq.id(R.id.tvName).text(getStr(obj.optString("lampName"), ""));
		aq.id(R.id.tvWish).text(getStr(obj.optString("wish"), ""));
		String createTime = obj.optString("createTime");
		// Keeps the first 16 characters of a non-empty createTime, for example date plus hours and
		// minutes when the value is in "yyyy-MM-dd HH:mm:ss" form.
		aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime)?"":createTime.substring(0, 16));
		// sex 0 shows "(善男)"; any other value, including a missing one, shows "(信女)".
		aq.id(R.id.tvPName).text(getStr(obj.optString("name"), "")+(obj.optInt("sex")==0?"(善男)":"(信女)"));
		int birthType = obj.optInt("birthType");
		// birthHour is 1-based: 1 maps to Constant.hours[0], and 0 or a missing value shows no
		// hour.
		int birthHour = obj.optInt("birthHour");
		// birthType 0 labels the date "阳历"; any other value labels it "阴历".
		aq.id(R.id.tvBirthday).text((birthType==0?"阳历":"阴历")+" "+getStr(obj.optString("birthDate"), "")+" "+(birthHour>0?Constant.hours[birthHour-1]:""));		
		aq.id(R.id.tvMobile).text("+"+obj.optString("areaCode")+" "+getStr(obj.optString("mobile"), ""));
		aq.id(R.id.tvPastNum).text(obj.optInt("pastNum")+"天");
		aq.id(R.id.tvId).text(getStr(obj.optString("id"), ""));
		
		int blessNum = obj.optInt("blessNum");
		aq.id(R.id.tvBlessNum).text(blessNum+"人");
		// All three status panels are hidden first, so after a reload only the one chosen below is
		// visible.
		aq.id(R.id.llHaveNotApply).gone();
		aq.id(R.id.llHaveApply).gone();
		aq.id(R.id.llNotHave).gone();
				
		int onState = obj.optInt("onState");
		// With onState 0, the server-sent threshold n picks the panel. For example, with n 10, a
		// blessNum of 10 shows the apply panel and 9 shows the not-eligible panel.
		if(onState==0){			
			int n = obj.optInt("n");
			if(blessNum>=n){				
				aq.id(R.id.llHaveNotApply).visible();				
				aq.id(R.id.tvCourse).text("您已有"+n+"人或"+n+"人以上为您祈福, 可");
			}else{				
				aq.id(R.id.llNotHave).visible();				
				aq.id(R.id.tvNot).text("为您祈福的人数未达到"+n+"，暂未获免费申请佛堂点灯资格。如有需要，可前往佛堂选择购买");
			}
		}else{			
			// Any other onState shows the hall-lamp panel, but only when the record carries a
			// buddhistLamp object.
			buddhistLamp = obj.optJSONObject("buddhistLamp");
			if(buddhistLamp!=null){
				aq.id(R.id.llHaveApply).visible();
				int state = buddhistLamp.optInt("state");
				// For state 0, tvState keeps whatever text it already had.
				if(state==0){					
				}else if(state==1){
					aq.id(R.id.tvState).text("待上传");
				}else if(state==2){
					aq.id(R.id.tvState).text("已点灯");
				}
				// icon_110 is passed for both drawable arguments, and the success callback sets
				// the loaded drawable directly.
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+buddhistLamp.optString("serveImg"),ivServeImg,
						new ImageHelper.Callback(){
					@Override
					public void onSuccess(GlideDrawable resource) {
						ivServeImg.setImageDrawable(resource);						
					}
					@Override
					public void onError() {					
					}
				},true,R.drawable.icon_110, R.drawable.icon_110);
			}
		}	
		// isReach 0 keeps the bottom bar visible; any other value hides it.
		int isReach = obj.optInt("isReach");
		if(isReach==0){			
			aq.id(R.id.llBottom).visible();
		}else{
			aq.id(R.id.llBottom).gone();
		}
	}

	@Override
	public void onClick(View v) {
		Bundle data;
		switch (v.getId()) {
		// Opens the apply screen with isApply true, type 1 and the lamp id as an int.
		case R.id.tvApply:
			data = new Bundle();
			data.putBoolean("isApply", true);
			data.putInt("type", 1);
			data.putInt("lampOnId", obj.optInt("lampOnId"));
			BaseStartActivity(ApplyLightOnAct.class, data);
			break;
		case R.id.flBuddhistLamp:
			if(buddhistLamp!=null){
				showDesc(buddhistLamp);				
			}else{
				showToast("数据异常");
			}
			break;
		case R.id.btnWishOk:
			showTip("是否确认心愿已达成?");
			break;
		case R.id.btnAddLight:
			showLightOnLimit();
			break;
		}
	}
	
	/**
	 * Holds its dialog in builder1, separate from the builder shared by the renew dialogs, so
	 * opening one does not overwrite the other's reference.
	 */
	private void showDesc(JSONObject obj) {
		builder1 = new MyDialog.Builder(act, R.layout.d_light_desc);
		builder1.create().show();
		AQuery aqu = new AQuery(builder1.dialogView());
		aqu.id(R.id.ivCancal).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				builder1.dismiss1();				
			}
		});
		aqu.id(R.id.tvName).text(getStr(obj.optString("name"), ""));		
		aqu.id(R.id.tvTime).text(getStr(obj.optString("createTime"),""));		
		aqu.id(R.id.tvWish).text(getStr(obj.optString("wish"),""));
		ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+obj.optString("serveImg"), ivImage,com.cn.ralronor.yzx.R.drawable.icon_110);
	}

	/**
	 * Only the confirm button (btnSubmit) triggers a request; any other button does nothing here.
	 */
	public void showTip(String tip) {
		TipTitleToView tipTitleToView = new TipTitleToView();
		tipTitleToView.setData(tip,"暂不","确认");
		tipTitleToView.show(act);
		tipTitleToView.setListener(new TipTitleToView.ResultListener() {			
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					LoadLampReach();
					break;
				}
			}
		});
	}
	
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Clears and refills the same listObject instance that initListView hands to the adapter; a
	 * missing or empty array leaves the list empty.
	 */
	protected void LightOnLimitData(JSONObject data) {  
		JSONArray ja = data.optJSONArray("data");
		listObject.clear(); 
		if(ja!=null&&ja.length()>0){			
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				listObject.add(obj);
			}
		} 
	}

	/**
	 * Each call creates a new dialog and stores it in the shared builder. Its click handlers
	 * dismiss whatever builder holds at click time.
	 */
	private void showLightOnLimit() {
		builder = new MyDialog.Builder(act,R.layout.d_select_limit);
		builder.create().show();
		limitView = builder.dialogView();
		listView = (ListView) limitView.findViewById(R.id.listView);
		ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
		btnSubmit1 = (Button) limitView.findViewById(R.id.btnSubmit);
		initListView();

		ivCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		btnSubmit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means no row is selected. Any other position indexes listObject, the list the
				// adapter was built on.
				int position = adapter.getSelectPosition();
				if(position==-1){
					showToast("请先选择点灯期限");
				}else{					
					// This dialog closes before the confirm dialog reassigns builder.
					builder.dismiss1();
					JSONObject obj = listObject.get(position);
					if(obj!=null){						
						showConfirmWish(obj);
					}					
				}
			}
		});
	}

	private void initListView() {
		// The adapter is created once and reattached to each new dialog's ListView, so the same
		// instance and its state are reused.
		if (adapter == null) {
			adapter = new LightOnLimitAdapter(act, listObject,R.layout.item_lighton_limit);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Recharge prompt; its button opens RechargeAct without dismissing the dialog.
	 */
	private void showRecharge() {
		builder = new MyDialog.Builder(act, R.layout.d_recharge);
		builder.create().show();
		rechargeView = builder.dialogView();
		btnRecharge = (Button) rechargeView.findViewById(R.id.btnRecharge);
		ivCancal = (ImageView) rechargeView.findViewById(R.id.ivCancel);

		ivCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseStartActivity(RechargeAct.class);
			}
		});
	}

	/**
	 * The price unit comes from the option's name. A name containing "免费" shows "免费" and leaves
	 * tvPriceType unchanged. A name containing "缘分" uses that unit, and any other name uses "青龙币";
	 * for example, price 100 shows "100缘分" and "扣除缘分".
	 */
	private void showConfirmWish(JSONObject obj) {
		lpObj = obj;
		builder = new MyDialog.Builder(act, R.layout.d_confirm_wish);
		builder.create().show();
		confirmWishView = builder.dialogView();
		tvDay = (TextView) confirmWishView.findViewById(R.id.tvDay);
		tvPrice = (TextView) confirmWishView.findViewById(R.id.tvPrice);
		btnPay = (Button) confirmWishView.findViewById(R.id.btnPay);
		TextView tvPriceType = (TextView) confirmWishView.findViewById(R.id.tvPriceType);
		String name = obj.optString("name");
		tvDay.setText(obj.optInt("day")+"天");
		if(name.contains("免费")){			
			tvPrice.setText("免费");
		}else{	
			String unit = "";
			if(name.contains("缘分")){
				unit = "缘分";				
			}else{
				unit = "青龙币";				
			}
			tvPrice.setText(obj.optString("price")+unit);
			tvPriceType.setText("扣除"+unit);
		}
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Dismissed before the password popup opens, so only one prompt is showing.
				builder.dismiss1();
				showPayPwd();
			}
		});

		ivCancal = (ImageView) confirmWishView.findViewById(R.id.ivCancel);
		ivCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
	}
	

	private void showPayPwd() {
		// When no pay password is set, a tip of type 3 is shown instead of the popup.
		if(!UserData.getInstance().getPayPwd()){
			showTip("支付密码未设置",3);
		}else{
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act,viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
				@Override
				public void onSelectListener(View v, int state) {
				}
				@Override
				public void onResult(String pwd) {					
					// lp is the chosen option's id, not its day count.
					LoadLampRenew(lpObj.optInt("id"),pwd);
				}
			});
		}
	}
	
	/**
	 * Single callback object for all four requests; start and end wrap each request with the
	 * loading indicator.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void start(int ajaxId) {
			showLoading();
		}
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code and desc are read for every reply, but only ids 1 and 3 use them.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				JSONObject dt = data.optJSONObject("data");
				if(dt!=null){						
					showData(dt);
				}
				break;
			case 1:				
				showToast(desc);
				if(code==1){					
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 2:
				LightOnLimitData(data);
				break;
			case 3:
				// Code 1 toasts and finishes, 5 and 4 show tips of types 3 and -1, 2 runs the
				// login check, and any other code only toasts desc.
				if(code==1){					
					showToast(desc);
					finish();
				}else if(code==5){
					showTip(desc, 3);
				}else if(code==4){
					showTip(desc, -1);
				}else if(code==2){
					isLogin(true,true);
				}else{					
					showToast(desc);
				}
				break;
			}
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String error) {        
		}
		
		@Override
		public void end(int ajaxId) {
			hiddenLoading();	
		}
		
		

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}
	};


}
