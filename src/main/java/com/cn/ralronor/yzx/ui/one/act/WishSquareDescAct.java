/*
 * Shows one wish-lamp record passed in as JSON and lets the user bless it, mark the wish
 * fulfilled, or renew the lamp for a paid term. Every server call goes through
 * qtHttpClient.ajaxPost with a numeric request id and the shared dataConstructor, whose success
 * switch routes the reply by that id. The parsed record in the field obj supplies the lampOnId for
 * each request and is edited in place after a blessing, so showData can redraw from it. Renewal
 * runs as a chain of dialogs: term list, price confirmation, then either closing the screen or
 * offering a recharge.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnLimitAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the lamp area, the apply link and the bless button, which initView registers.
 */
public class WishSquareDescAct extends QTBaseActivity implements View.OnClickListener{
    private ImageView ivImage,ivServeImg;
    protected MyDialog.Builder builder1;
    private View tipView1;
    private ImageView ivCancel1;
    private TextView tvTip1;
    private View limitView;
    private TextView tvDay;
    private TextView tvPrice;
    private Button btnPay;
    private View confirmWishView;
    private Button btnSubmit1;
    private ImageView ivCancal;
    private Timer timer;
    /**
     * Copy of the record's blessNum, refreshed by each showData call and by the bless reply before
     * it adds one.
     */
    int blessNum;
    private View rechargeView;
    private Button btnRecharge;
    private ListView listView;
    private LightOnLimitAdapter adapter;
	
  	@Override
  	public int bindLayout() {
  		return R.layout.a_squarewish_desc;
  	}
  	
  	/**
  	 * Stays null when the "data" extra is empty or not valid JSON, since the parse error is only
  	 * printed.
  	 */
  	private JSONObject obj;
  	@Override
  	public void initParms(Bundle parms) {
  		String data = parms.getString("data");
  		if(!StringUtils.isEmpty(data)){
  			try {
  				obj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
  		}
  	}

	@Override
	public void initView() {
		
		setTitle("许愿详情","",true);
	    // aq resolves the views from the layout given by bindLayout, so these lookups run after it
	    // has been inflated.
	    ivImage = (ImageView) aq.id(R.id.ivImage).getView();
	    ivServeImg  = (ImageView) aq.id(R.id.ivServeImg).getView();
	    aq.id(R.id.flBuddhistLamp).clicked(this);
	    aq.id(R.id.tvApply).clicked(this);
	    aq.id(R.id.btnWishTo).clicked(this);
	    // Draws the record received in initParms before any request has been made.
	    showData(obj);
	}
	
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void start(int ajaxId) {
			// start and end bracket every request, so the loading indicator covers each call
			// whatever its result.
			showLoading();
		}
		
		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");

			// Each ajaxId must match the id passed to ajaxPost: 1 reach, 2 lamp terms, 3 renew,
			// 4 bless.
			switch (ajaxId) {
			case 0:
				
				JSONObject dt = data.optJSONObject("data");
				if(dt!=null){
					showData(dt);
				}
				break;
			case 1:
				showToast(desc);
				// A code of 1 finishes with RESULT_OK so the calling screen can tell the wish was
				// marked fulfilled; any other code only shows the server's message.
				if(code==1){
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 2:
				LightOnLimitData(data);
				break;
			case 3:
				showToast(desc);
				if(code==1){
					finish();
				}else if(code == 0){
					showRecharge();
				}
				break;
				
			case 4:
				if(code==1){
					try {
						// The record is updated locally instead of being fetched again: with
						// blessNum 7 it becomes 8, hadClifford turns true, and the redraw hides
						// the bless button and shows "8人".
						obj.put("hadClifford", true);
						blessNum=obj.optInt("blessNum");
						obj.put("blessNum", blessNum+1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showData(obj);
					// Starts the timed success tip once the blessing has been drawn.
					Countdown();
				}else{
					showToast(desc);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}
		
		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}
	};

	private void LoadLampReach() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		
		qtHttpClient.ajaxPost(1, CloubApi.lampReach,params, dataConstructor);
	}
	private void LoadLampRenew(int lp) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		// lp is the "id" of the term row picked in the confirmation dialog.
		params.put("lp", lp);
		
		qtHttpClient.ajaxPost(3, CloubApi.lampRenew,params, dataConstructor);
	}
	
	private void LoadLamp() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampOnId", obj.optString("lampOnId"));
		qtHttpClient.ajaxPost(4, CloubApi.lampClifford,params, dataConstructor);
	}
	private void Countdown() {
		time=3;
		// A new Timer is made per blessing; it first fires at once and then every 500 ms until
		// UIRun cancels it.
		timer=new Timer();
		timer.schedule(new TimeRunnable(), 0, 500);
	}
	
	
	/**
	 * The parameter hides the field obj, so this draws whichever record it is given, the initial
	 * one or a reply's data object.
	 */
	private void showData(JSONObject obj) {
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, 0);
		aq.id(R.id.tvName).text(getStr(obj.optString("lName"), ""));
		aq.id(R.id.tvWish).text(getStr(obj.optString("wish"), ""));
		String createTime = obj.optString("createTime");
		Log.e("TAG", createTime);
		// Keeps the first 16 characters of the timestamp and shows nothing when it is empty.
		aq.id(R.id.tvTime).text(StringUtils.isEmpty(createTime)?"":createTime.subSequence(0, 16));
		String name = obj.optString("pName");
		// Only the first character of the name is shown, followed by a mask
		String nameStr ="";
		if(!StringUtils.isEmpty(name)){
			nameStr = name.substring(0, 1);
		}
		Log.e("TAG", nameStr);
		// A name such as "张三" shows as "张*"; an empty name shows only "*". A sex of 0 adds (善男)
		// and any other value (信女).
		aq.id(R.id.tvPName).text(getStr(nameStr+"*", "")+(obj.optInt("sex")==0?"(善男)":"(信女)"));
		blessNum=obj.optInt("blessNum");
		aq.id(R.id.tvBlessNum).text(blessNum+"人");
		aq.id(R.id.tvId).text(getStr(obj.optString("lampOnId"), ""));
		boolean hadClifford=obj.optBoolean("hadClifford");
		// Once blessed, the bless button stays hidden so the same user cannot bless again from
		// this screen.
		if(hadClifford){
			aq.id(R.id.btnWishTo).gone();
		}else {
			aq.id(R.id.btnWishTo).visible();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		Bundle data;
		switch (v.getId()) {
		case R.id.tvApply:
			data = new Bundle();
			data.putString("lampId", obj.optString("lampId"));
			data.putString("image", obj.optString("lampImage"));
			BaseStartActivity(EditLightOnWishAct.class,data);
			break;
		case R.id.flBuddhistLamp:
			showDesc();
			break;
		case R.id.btnWishTo:
			LoadLamp();
			break;
		case R.id.btnWishOk:
			showTip("是否确认心愿已达成?");
			break;
		case R.id.btnAddLight:
			showLightOnLimit();
			break;
		default:
			break;
		}
	}
	private void showDesc() {
		TipTitleToView tipTitleToView = new TipTitleToView();
		tipTitleToView.setData("是否确认心愿已达成?", "取消", "确认");
		tipTitleToView.show(act);
		tipTitleToView.setListener( new TipTitleToView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					break;
				}
			}
		});
	}

	protected void showTip1(String title) {
		// builder1 is kept apart from the shared builder so that UIRun dismisses only this tip and
		// never a dialog opened later.
		builder1= new MyDialog.Builder(act, R.layout.d_tip_1);
		builder1.create().show();
		tipView1 = builder1.dialogView();
		tvTip1 = (TextView) tipView1.findViewById(R.id.tvTip);
		tvTip1.setText(title);
		ivCancel1 = (ImageView) tipView1.findViewById(R.id.ivCancel);
		// The close icon is hidden, so this tip is dismissed only by the countdown.
		ivCancel1.setVisibility(View.GONE);
		ivCancel1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				builder1.dismiss1();
			}
		});
	}
	
	public void showTip(String tip) {
		TipTitleToView tipTitleToView = new TipTitleToView();
		tipTitleToView.setData(tip, "取消", "确认");
		tipTitleToView.show(act);
		tipTitleToView.setListener( new TipTitleToView.ResultListener() {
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
	
	/**
	 * Replaces the rows of listObject, which the adapter holds, and tells the adapter.
	 */
	protected void LightOnLimitData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// Cleared first so reopening the dialog does not repeat rows; a missing or empty array
		// leaves the list empty.
		listObject.clear();
		if(ja!=null && ja.length()>0){
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				listObject.add(obj);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The same list is passed to the adapter, so changing it here and notifying is enough to
	 * refresh the dialog.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	
	private void showLightOnLimit() {
		// builder is replaced by each renewal dialog, so every dismiss1 call acts on the dialog
		// most recently shown.
		builder= new MyDialog.Builder(act, R.layout.d_select_limit);
		builder.create().show();
		limitView = builder.dialogView();
		listView = (ListView) limitView.findViewById(R.id.listView);
		ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
		btnSubmit1 = (Button) limitView.findViewById(R.id.btnSubmit);
		initListView();
		// The lamp terms (request 2) that this dialog lists.
		qtHttpClient.ajaxPost(2, CloubApi.lampPayType, new HashMap<String, Object>(), dataConstructor);
		ivCancal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		
		btnSubmit1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final int position = adapter.getSelectPosition();
				// A position of -1 means no term row is selected yet.
				if(position==-1){
					showToast("请先选择点灯期限");
				}else{
					builder.dismiss1();
					// The selected position indexes listObject directly, which works because the
					// adapter was built over that same list.
					JSONObject obj = listObject.get(position);
					if(obj!=null){
						showConfirmWish(obj);
					}
				}
				
			}
		});
	}
	private void initListView(){
		// The adapter is made once and reused, and is attached again to each new dialog's
		// ListView.
		if(this.adapter==null){
			this.adapter = new LightOnLimitAdapter(act, listObject, R.layout.item_lighton_limit);
		}
		this.listView.setAdapter(adapter);
	}
	
	private void showRecharge() {
		builder= new MyDialog.Builder(act, R.layout.d_recharge);
		builder.create().show();
		rechargeView = builder.dialogView();
		btnRecharge = (Button) rechargeView.findViewById(R.id.btnRecharge);
		ivCancal = (ImageView) rechargeView.findViewById(R.id.ivCancel);
		ivCancal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		
		btnRecharge.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The recharge dialog is left open while RechargeAct starts.
				BaseStartActivity(RechargeAct.class);
			}
			
		});
		
	}
	private void showConfirmWish(final JSONObject obj) {
			builder= new MyDialog.Builder(act, R.layout.d_confirm_wish);
			builder.create().show();
			confirmWishView = builder.dialogView();
			tvDay = (TextView) confirmWishView.findViewById(R.id.tvDay);
			tvPrice = (TextView) confirmWishView.findViewById(R.id.tvPrice);
			btnPay = (Button) confirmWishView.findViewById(R.id.btnPay);
			tvDay.setText(obj.optInt("day")+"天");
			// Day count and price come from the chosen term row, as in "30天" and "10个易币".
			tvPrice.setText(obj.optString("price")+"个易币");
			btnPay.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					builder.dismiss1();
					// Closes the confirmation before the renewal request so its reply can open the
					// recharge dialog in the shared builder.
					LoadLampRenew(obj.optInt("id"));
				}
			}
					);
			ivCancal = (ImageView) confirmWishView.findViewById(R.id.ivCancel);
			ivCancal.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					builder.dismiss1();
				}
			});
	}

	class UIRun implements Runnable {

		int type;

		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {

			// Only type 1 does anything: it stops the countdown timer and closes the success tip.
			switch (type) {
			case 1:
				timer.cancel();
				builder1.dismiss1();
				break;
			}
		}

	}
	/**
	 * Remaining countdown ticks, set to 3 by Countdown and read and lowered on the timer thread.
	 */
	int time=0;
	// Shows the success tip on the first tick, then closes it once the countdown runs out
	public class TimeRunnable extends TimerTask {

		@Override
		public void run() {
			if (time >= 1) {
				// Tracing from 3: the tick at 0 ms shows the tip and leaves 2, the ticks at 500
				// and 1000 ms lower it to 1 and then 0, and the tick at 1500 ms posts UIRun, so
				// the tip stays up about one and a half seconds.
				if (time == 3) {
					// The dialog must be built on the UI thread, because the timer task runs on
					// the Timer's own thread.
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showTip1("为他祈福成功");						}
					});
					
				}
				time--;
			} else {
				act.runOnUiThread(new UIRun(1));
			}
		}
	}
}
