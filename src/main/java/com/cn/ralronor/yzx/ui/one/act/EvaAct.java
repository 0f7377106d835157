/*
 * Runs a rating screen for an order passed in as JSON: the user picks one to five stars, writes a
 * suggestion and submits it, and can also buy and send a gift. The obj and type read in initParms
 * decide the request keys and endpoints, with type 1 choosing the service-order ones and any other
 * value the ask-order ones. Every request goes through qtHttpClient with the shared
 * dataConstructor, whose success callback branches on the ajax id: 0 for the rating, 1 for the
 * gift list loaded at start and 2 for the gift purchase. After a gift is sent or the rating is
 * accepted, a shared Timer countdown closes the gift popups or finishes the activity with
 * RESULT_OK.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.GiftGDAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.GiftView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaAct extends QTBaseActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener{

	private RatingBar rbStar;
	private LinearLayout ll_info;
	Button btnGiveGift;
	View viewTop;
	PayPwdPopupWindow payPwd;
	/**
	 * 1 selects service-order keys and endpoints; any other value, including the 0 left when the
	 * bundle lacks the key or parsing fails, selects the ask-order ones.
	 */
	int type = 0;
	LinearLayout llStar;
	
	private GiftGDAdapter gdAdapter;
	private PopupWindow giftPop;
	private GiftView giftView;
	/**
	 * Gift list split into pages of at most eight, filled by GiftListData and handed to each new
	 * GiftView.
	 */
	private List<JSONArray> giftListJa = new ArrayList<>();
	private PopupWindow numPop;
	/**
	 * Count sent with a purchase; starts at 1 and GiftView reports changes through GiftNum.
	 */
	int num = 1;
	private List<JSONObject> listObj = new ArrayList<JSONObject>();
	int star = 5;
	private AQuery aquery;
	
	@Override
	public int bindLayout() {
		return R.layout.a_ws_eva;
	}

	/**
	 * Stays null if the "data" string fails to parse, which LoadSave checks before building a
	 * request.
	 */
	private JSONObject obj;
	@Override
	public void initParms(Bundle parms) {
		String dataStr = parms.getString("data");
		try {
			obj = new JSONObject(dataStr);
			// Inside the try, so a parse failure also skips reading type.
			type = parms.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initView() {
		setTitle("满意度评价", "", true);
		rbStar = (RatingBar)aq.id(R.id.rbStar).getView();
		ll_info = (LinearLayout) aq.id(R.id.ll_info).getView();
		aq.id(R.id.btnGiveGift).clicked(this);
		aq.id(R.id.btnSubmit).clicked(this);
		llStar = (LinearLayout)aq.id(R.id.llStar).getView();
		btnGiveGift = (Button)aq.id(R.id.btnGiveGift).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		initStar();
		rbStar.setOnRatingBarChangeListener(this);
		// Lights all five star images with the matching label before any user input, agreeing with
		// star's starting value.
		showStar(5);
		// Gift list request, ajax id 1, sent without parameters.
		Load();
	}
	
	
	

	/**
	 * Index i counts all children of llStar, not only images, so the child at index 0 selects one
	 * star and index 4 selects five.
	 */
	private void initStar() {
		int count = llStar.getChildCount();
		for(int i = 0;i < count;i++){
			View view = llStar.getChildAt(i);
			if(view instanceof ImageView){
				ImageView ivImage = (ImageView) view;
				final int finalI = i;
				ivImage.setOnClickListener(new View.OnClickListener() {  
			        @Override  
			        public void onClick(View v) {  
			        		showStar(finalI + 1);
			        }  
			    });
			}
		}
	}
	
	private void showStar(int star){
		int count = llStar.getChildCount();
		for(int i = 0;i < count;i++){
			View view = llStar.getChildAt(i);
			if(view instanceof ImageView){
				ImageView ivImage = (ImageView) view;
				// Child indices below star are lit, e.g. star 3 lights indices 0, 1 and 2; values
				// outside 1 to 5 leave the label empty.
				if(i < star){
					ivImage.setBackgroundResource(R.drawable.a28);
				}else{
					ivImage.setBackgroundResource(R.drawable.a29);
				}
			}
		}
		String ratStr = "";
		switch (star) {
		case 1:
			ratStr = "非常不满意";
			break;
		case 2:
			ratStr = "不满意";
			break;
		case 3:
			ratStr = "一般";
			break;
		case 4:
			ratStr = "满意";
			break;
		case 5:
			ratStr = "非常满意";
			break;

		default:
			break;
		}
		aq.id(R.id.tvState).text(ratStr);
		// star is what LoadSave sends. It starts at 5 and changes through the star images or the rating bar.
		this.star = star;
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Truncates the float rating, so 3.5 becomes 3; only star and the label change, the star
		// images are not redrawn.
		this.star = (int) rating;
		String ratStr = "";
		switch ((int) rating) {
		case 1:
			ratStr = "非常不满意";
			break;
		case 2:
			ratStr = "不满意";
			break;
		case 3:
			ratStr = "一般";
			break;
		case 4:
			ratStr = "满意";
			break;
		case 5:
			ratStr = "非常满意";
			break;

		default:
			break;
		}
		aq.id(R.id.tvState).text(ratStr);
	}
	
	@Override
	public void doBusiness(Context mContext) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			LoadSave();
			break;
		case R.id.btnGiveGift:
			showGiftPop();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new GiftView on each tap and keeps its adapter, popup and AQuery, which
	 * LoadSendGift, showSenfGift and UIRun use later.
	 */
	private void showGiftPop() {
		giftView = new GiftView();
		giftView.setGiftListJa(giftListJa);
		giftView.show(act,ll_info);
		gdAdapter = giftView.getGdAdapter();
		giftPop = giftView.getGiftPop();
		aquery = giftView.getAquery();
		giftView.setResultListener(new GiftView.ResultListener() {
			@Override
			public void onSelectListener(View v, int state) {
				switch (state) {
				case 0:
					LoadSendGift();
					break;

				default:
					break;
				}
			}
			@Override
			public void GiftNum(int newNum) {
				num = newNum;
			}
			
			@Override
			public void NumPop(PopupWindow newNumPop) {
				numPop = newNumPop;
			}
		});
		
	}

	private void showSelect() {
		listObj.clear();
		for(int i = 0;i < 3;i++){
			JSONObject obj = new JSONObject();
			listObj.add(obj);
		}
	}
	
	private void LoadSave() {
		String suggest = getStr(R.id.etSuggest);
		// star can be 0 only through the rating bar, since the star images always set 1 to 5.
		if(star == 0){
			showToast("请先评价您对大师的满意程度");
		}
		else if(StringUtils.isEmpty(suggest)){
			showToast("请先输入您对大师的评价");
		}else{
			// obj is null when initParms could not parse the order, so the screen closes instead
			// of posting.
			if(obj == null){
				showToast("大师的信息获取异常");
				finish();
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sessionId", UserData.getInstance().getSessionId());
				if(type == 1){
					params.put("orderServiceId", obj.optInt("osId"));					
				}else{
					params.put("orderAskId", obj.optInt("id"));	
				}
				params.put("star", star);
				params.put("suggest", suggest);
				if(type == 1){
					qtHttpClient.ajaxPost(0, CloubApi.serviceEvaluate, params, dataConstructor);
				}else{
					qtHttpClient.ajaxPost(0, CloubApi.askEvaluate, params, dataConstructor);
				}
			}
		}
	}
	
	/**
	 * Relies on showGiftPop having run, since gdAdapter and giftView come from it.
	 */
	private void LoadSendGift() {
		
		// Closes the count popup before checking the selection, so it is gone even when no gift is
		// chosen.
		if(numPop != null){
			numPop.dismiss();
		}
		JSONObject giftObj = gdAdapter.getSelectObj();
		if(giftObj == null){
			showToast("请选择要送的礼物");
		}else{
			int priceType = giftView.getPriceType();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			if(type == 1){
				params.put("osId", obj.optInt("osId"));				
				params.put("type", 3);	
			}else{
				params.put("mUserId", obj.optInt("mUserId"));				
				params.put("orderAskId", obj.optString("id"));	
			}
			// priceType is read from the GiftView at the time of sending.
			params.put("priceType", priceType);	
			params.put("giftId", giftObj.optInt("id"));	
			params.put("num", num);	
			// Nothing is posted yet; the parameters wait in the password popup until a password is
			// entered.
			showPayPwd(params);
		}
	}
	
	private void showPayPwd(final Map<String, Object> params) {
		// Without a stored pay password only a tip is shown and no popup opens.
		if(!UserData.getInstance().getPayPwd()){
			showTip("支付密码未设置", 3);
		}else{
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act,viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {	
				@Override
				public void onSelectListener(View v, int state) {
					switch (state) {
					case 0:
				        break;
				    default:
				        break;
					}
				}
				@Override
				public void onResult(String pwd) {
					// The same params map built in LoadSendGift receives the password in save.
					save(params,pwd);
				}
			});
		}
	}
	
	private void save(Map<String, Object> params,String payPwd) {
		params.put("payPwd", payPwd);
		// An empty password shows a toast and sends nothing.
		if(!StringUtil.isEmpty(payPwd)){
			params.put("payPwd", payPwd);
			if(type == 1){
				// Ajax id 2, whose reply the success callback handles as a gift purchase.
				qtHttpClient.ajaxPost(2, CloubApi.osGiveGift, params, dataConstructor);
			}else{
				qtHttpClient.ajaxPost(2, CloubApi.askGiveGift, params, dataConstructor);
			}
		}else{
			showToast("支付密码异常");
		}
	}
	
	private void Load(){
		Map<String, Object> params = new HashMap<String, Object>();
		qtHttpClient.ajaxPost(1, CloubApi.giftList, params, dataConstructor);
	}
	
	protected void GiftListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() != 0) {
			giftListJa.clear();
			int len = ja.length();
			// Ceiling division: 19 gifts give (19 + 7) / 8 = 3 pages holding 8, 8 and 3.
			int count = (len + 8 - 1) / 8;
			for (int i = 0; i < count; i++) {
				JSONArray listJa = new JSONArray();
				for (int j = 0; j < 8; j++) {
					// optJSONObject returns null past the end of the array, which is how the last
					// page ends up shorter.
					JSONObject obj = ja.optJSONObject(i * 8 + j);// 插入数据
					if (obj == null) {

					} else {
						listJa.put(obj);
					}
				}
				giftListJa.add(listJa);
			}

		}
	}
	
	IDataConstructor dataConstructor = new IDataConstructor() {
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
		public void dataSuccess(int ajaxId, JSONObject data,
				AjaxStatus status) {
			// dataSuccess hands control to the base login check with both flags set.
			isLogin(true,true);
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				if (code == 1) {
                    // The one-argument showTip is this class's, which closes the activity after
                    // the countdown.
                    showTip("评价已成功上传！");
				}else{
					showToast(desc);
				}
				break;
			case 1:
				GiftListData(data);
				break;
				
			case 2:
				showToast(desc);
				// On success the gift popup shows the sent gift and the button is disabled and
				// restyled so the same screen cannot send again.
				if (code == 1) {    //礼物赠送成功
					showSenfGift();
					
					btnGiveGift.setEnabled(false);
					btnGiveGift.setBackgroundResource(R.drawable.c14);
				} else if(code == 5){
					showTip(desc, 3);
				} else if(code == 4){
					showTip(desc, -1);
				}else if(code == 2){
					// Code 2 goes to the base login check, as dataSuccess does.
					isLogin(true,true);
				}else{
					showToast(desc);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Works inside the gift popup through the AQuery taken from GiftView: it hides popLL and shows
	 * llGift with the user's name and head and the chosen gift, name and count.
	 */
	protected void showSenfGift() {
		aquery.id(R.id.popLL).invisible();
		aquery.id(R.id.llGift).visible();
		final CircleImageView ivHeanGf = (CircleImageView)aquery.id(R.id.ivHead).getView();
		CircleImageView ivGiftGf = (CircleImageView)aquery.id(R.id.ivGift).getView();
		JSONObject user = UserData.getInstance().getUserObj();
		if(user != null){
			aquery.id(R.id.tvName).text(user.optString("name"));
			int userId = user.optInt("userId");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + user.optString("head"), ivHeanGf,HeadTool.getInstance().Head(userId));
		}
		JSONObject giftObj = gdAdapter.getSelectObj();
		if(giftObj != null){
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + giftObj.optString("image"), ivGiftGf,R.drawable.f11);
			aquery.id(R.id.tvGift).text("送出" + "　" + getStr(giftObj.optString("name"), ""));
			aquery.id(R.id.tvNum_).text("X" + num);
		}
		// tipType 0 makes UIRun close the count and gift popups instead of the activity.
		tipType = 0;
		Countdown();
	}
	
	private MyDialog.Builder builder1;
	private View tipView1;
	private TextView tvTip1;
	private ImageView ivCancel1;
	
	/**
	 * Shows a tip dialog whose cancel icon is hidden, then uses tipType 1 so the countdown ends
	 * the activity with RESULT_OK.
	 */
	protected void showTip(String title) {
		
		builder1 = new MyDialog.Builder(act,R.layout.d_tip_1);
		builder1.create().show();
		tipView1 = builder1.dialogView();
		tvTip1 = (TextView)tipView1.findViewById(R.id.tvTip);
		tvTip1.setText(title);
		ivCancel1 = (ImageView)tipView1.findViewById(R.id.ivCancel);
		ivCancel1.setVisibility(View.GONE);
		ivCancel1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder1.dismiss1();
			}
		});
		tipType = 1;
		Countdown();
	}
	private Timer timer;
	
	private void Countdown() {
		// With no initial delay and a 500 ms period, ticks at 0, 500 and 1000 ms bring time from 3
		// to 0, and the tick at 1500 ms posts UIRun.
		time = 3;
		timer = new Timer();
		timer.schedule(new TimeRunnable(),0,500);
	}
	private int tipType = 0;
	int time = 0;
	/**
	 * 计时器
	 */
	public class TimeRunnable extends TimerTask {

		@Override
		public void run() {

			if (time >=1) {
				time--;
			} else {
				// Runs on the UI thread because UIRun dismisses popups and dialogs and finishes
				// the activity.
				act.runOnUiThread(new UIRun(1));
			}
		}

	}

	class UIRun implements Runnable {
		int type;

		/**
		 * @param type
		 *            1计时器
		 */
		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				// Cancels the timer held in the shared field before acting, which stops further
				// ticks from posting again.
				timer.cancel();
				if(tipType == 0){
					if(numPop != null){
						numPop.dismiss();
					}
					if(giftPop != null){
						giftPop.dismiss();
					}
				}else if(tipType == 1){
					builder1.dismiss1();
					setResult(RESULT_OK);
					act.finish();
				}
				break;
				
			default:
				break;
			}
		}
	}

}
