/*
 * Shows the details of one service order handed in as JSON text and sets the two action buttons
 * from the order's state, its type and, for live-room orders (type 4), how the current time
 * compares with the service window. The order parsed in initParms is the shared state that
 * showData, the click handlers and the requests all read. Cancelling posts with ajax id 1 and
 * entering a live room posts with ajax id 2; the shared dataConstructor handles both replies.
 * Payment and review screens start with request code 100, and a RESULT_OK reply is passed back to
 * this screen's caller before it finishes.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceResultAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceResultDescAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayServiceAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 订单详情1
 */
public class ServiceOrderDesc1Act extends QTBaseActivity implements View.OnClickListener {
	/**
	 * Parsed order that every view and request reads; it stays null when the "data" extra is
	 * missing, empty or not valid JSON.
	 */
	private JSONObject obj;
	protected MyDialog.Builder builder2;
	/**
	 * Only one countdown runs at a time: it is cancelled before a new one is made, when the tip
	 * dialog is closed, and in onDestroy.
	 */
	private CountDownTimer countDownTimer;
	String stateStr = "";
	@Override
	public int bindLayout() {
		return R.layout.a_service_order_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// The order arrives as JSON text under "data", the same form this screen passes to the
			// next ones through obj.toString().
			String str = parms.getString("data");
			if (!StringUtils.isEmpty(str)) {
				try {
					obj = new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {

		setTitle("订单详情", "", true);
		aq.id(R.id.btnPay).clicked(this);
		aq.id(R.id.llService).clicked(this);
		showData();
	}

	private void showData() {
		aq.id(R.id.tvOrderNo).text(getStr(obj.optString("orderNo"), ""));
		aq.id(R.id.tvOrderNo1).text(getStr(obj.optString("orderNo"), ""));


		// Both times are expected as "yyyy-MM-dd HH:mm:ss", the pattern parsed below, so each
		// needs at least 16 characters for the subSequence calls.
		String startTime = obj.optString("osStartTime");
		String endTime = obj.optString("osEndTime");
		if (!StringUtils.isEmpty(startTime)&&!StringUtils.isEmpty(endTime)){
			// Characters 0 to 10 are the date plus its trailing space, and 11 to 15 are the hour
			// and minute, so the time row reads start "HH:mm" dash end "HH:mm".
			aq.id(R.id.tvServiceDay).text(getStr(startTime.subSequence(0, 11) + "", ""));
			aq.id(R.id.tvServiceTime).text(startTime.subSequence(11, 16) + "-" + endTime.subSequence(11, 16));
		}

		aq.id(R.id.tvCreateTime).text(getStr(obj.optString("createTime"), ""));
		String timeEnd = obj.optString("timeEnd");
		// The pay time and its label are hidden together when the order has no timeEnd.
		if (!StringUtils.isEmpty(timeEnd)){
			aq.id(R.id.tvPayTime).text(getStr(obj.optString("timeEnd"), ""));
		}else {
			aq.id(R.id.tvPayTime).gone();
			aq.id(R.id.tvPayTimeText).gone();
		}
		aq.id(R.id.tvProject).text(getStr(obj.optString("osName"), ""));
		aq.id(R.id.tvMaster).text(getStr(obj.optString("osMasterName"), ""));
		aq.id(R.id.tvPeople).text(getStr(obj.optString("name"), ""));
		aq.id(R.id.tvMobile).text(getStr(obj.optString("mobile"), ""));
		String email = getStr(obj.optString("email"), "");


		if (StringUtils.isEmpty(email)){
			aq.id(R.id.tvEmail).gone();
		}else {
			aq.id(R.id.tvEmail).text(email).visible();
		}

		// optDouble makes a count of 50 show as "50.0", and a missing count shows as "NaN".
		aq.id(R.id.tvPrice).text(obj.optDouble("count") + "");
		final int type = obj.optInt("type");


		int state = obj.optInt("state");
		final int serviceState = obj.optInt("serviceState");

		// States 0, 1 and 3 are unpaid (cancel and pay), 2 is waiting for service, 5 is finished,
		// and 6, 7, 8 and any unknown value hide the whole button bar.
		switch (state) {
		case 0:
		case 1:
		case 3:
			stateStr = "付款倒计时";
			aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNotice("是否确认取消订单?", obj,type);
				}
			});
			aq.id(R.id.btn2).text("付款").clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toPay(obj);
				}
			});
			break;
		case 2:
			stateStr = "待服务";
			// For live orders (type 4), button 2 enters the room, and the start and end times
			// decide what happens on a tap and how the page first looks.
			if(type == 4){
				String osStartTime = obj.optString("osStartTime");
				String osEndTime = obj.optString("osEndTime");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				aq.id(R.id.btn2).text("前往直播");
				aq.id(R.id.btn2).clicked(new View.OnClickListener() {
					// The times are compared again on each tap, so a page left open still sees a
					// window that has since opened or closed.
					@Override
					public void onClick(View v) {
						String osStartTime = obj.optString("osStartTime");
						String osEndTime = obj.optString("osEndTime");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date startDate = format.parse(osStartTime);
							Date endTime = format.parse(osEndTime);
							// A positive timeCD is the time left before the start, which the
							// countdown dialog shows instead of entering the room.
							long timeCD = startDate.getTime() - new Date().getTime();
							if (endTime.getTime() < new Date().getTime()) {

								if (serviceState == 2) {
									showToast("服务结果待上传");
								}else {
									showToast("当前直播已过期");
								}
								return;

							}else  if (timeCD > 0) {
								showTip(obj, timeCD);
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// unparseable times fall through to entering the room
						LoadRoomGet(obj.optInt("osId"));

					}
				});

				// Sets the look once at load time: after the end, both buttons give way to the
				// result style; after the start, the cancel button is hidden.
				try {
					Date startDate = format.parse(osStartTime);
					Date endTime1 = format.parse(osEndTime);
					long timeCD = startDate.getTime() - new Date().getTime();

					if (endTime1.getTime() < new Date().getTime()) {
						if (serviceState == 2) {
							stateStr = "订单已服务";
							aq.id(R.id.btn2).text("查看结果");
						} else {
							stateStr = "待完成";
						}
						aq.id(R.id.btn1).gone();
						aq.id(R.id.btn2).background(R.drawable.a33);
					}else if (timeCD < 0) {
						stateStr = "服务已开始";
						aq.id(R.id.btn1).gone();
						aq.id(R.id.btn2).background(R.drawable.a33);

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Setting text and a listener does not undo the gone() above, so once the window
				// has started, the cancel button stays hidden.
				aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						// With a count of 50 the prompt reads "¥50.0的20%", because the amount is
						// shown through optDouble.
						showNotice("本次操作将扣取预约费¥"+obj.optDouble("count")+"的20%",obj,type);
					}
				});
			}else {
				// Non-live orders in state 2 show only the result button, and the result screen
				// gets the order JSON.
				aq.id(R.id.btn2).text("查看结果").background(R.drawable.a33).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (obj.optInt("state") == 2) {
							showToast("服务结果待上传");
						} else {
							Bundle data = new Bundle();
							data.putString("data", obj.toString());
							BaseStartActivity(ServiceResultAct.class, data);
						}
					}
				});

				aq.id(R.id.btn1).gone();
			}
			break;
		// State 4 keeps the buttons from the layout unchanged.
		case 4:
			break;
		case 5:
			if(type == 4){
				stateStr = "已服务";

				aq.id(R.id.btn1).gone();
				aq.id(R.id.btn2).background(R.drawable.a33).text("查看结果").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (obj.optInt("state") == 2) {
							showToast("服务结果待上传");
						} else {
							Bundle data = new Bundle();
							data.putString("data", obj.toString());
							data.putInt("type", 1);
							BaseStartActivity(ServiceResultDescAct.class, data);
						}
					}
				});

				// A service state of 5 keeps only the result button; any other value restyles both
				// buttons and adds a review button that starts EvaAct with request code 100.
				if(serviceState == 5){
					aq.id(R.id.btn1).gone();
				}else {
					aq.id(R.id.btn2).background(R.drawable.b08);
					aq.id(R.id.btn1).visible().background(R.drawable.b08).text("去评价").clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle data = new Bundle();
							data.putInt("type", 1);
							data.putString("data", obj.toString());
							BaseStartActivity(EvaAct.class, data,100);
						}
					});
				}

			}else {

				stateStr = "已上传";
				aq.id(R.id.btn2).background(R.drawable.a33).text("查看结果").clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (obj.optInt("state") == 2) {
							showToast("服务结果待上传");
						} else {
							Bundle data = new Bundle();
							data.putString("data", obj.toString());
							data.putInt("type", 1);
							BaseStartActivity(ServiceResultAct.class, data);
						}
					}
				});

				aq.id(R.id.btn1).gone();
			}

			stateStr = "订单已完成";
			
			break;
		case 6:
			stateStr = "正在退款中";
			aq.id(R.id.llBtn).gone();
			break;
		case 7:
			stateStr = "订单已退款";
			aq.id(R.id.llBtn).gone();
			break;
		case 8:
			aq.id(R.id.llBtn).gone();
			stateStr = "订单已取消";
			break;
		default:
			aq.id(R.id.llBtn).gone();
			stateStr = "订单状态异常";
			break;
		}
	}

	/**
	 * Payment gets the amount, the order number as orderId, and type 8; its result comes back to
	 * onActivityResult through request code 100.
	 */
	private void toPay(JSONObject obj) {
		Bundle data = new Bundle();
		data.putDouble("price", obj.optDouble("count"));
		data.putString("orderId", obj.optString("orderNo"));
		data.putInt("type", 8);
		BaseStartActivity(PayGoodsAct.class, data,100);
	}

	/**
	 * Opens a tip dialog that counts down once a second to the service start, using the
	 * milliseconds still left.
	 */
	private void showTip(final JSONObject obj, long time) {
		builder2 = new MyDialog.Builder(act, R.layout.d_tip_1);
		builder2.create().show();
		final AQuery aqu = new AQuery(builder2.dialogView());

		aqu.id(R.id.tvTip).text("");
		aqu.id(R.id.ivCancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countDownTimer != null){
					countDownTimer.cancel();
				}
				builder2.dismiss1();
			}
		});
		final Date date = new Date();
		// The pattern covers only minutes and seconds, so hours are worked out separately:
		// 5,430,000 ms gives hour 1, and the formatter gives "30分30秒".
		final SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");

		final String startTime = obj.optString("osStartTime");
		final String endTime = obj.optString("osEndTime");
		// Builds "date HH:mm-HH:mm" from the same character ranges as the time row in showData.
		final String osTime = startTime.subSequence(0, 11)+" "+startTime.subSequence(11, 16)+"-"+endTime.subSequence(11, 16);

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(time, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				date.setTime(millisUntilFinished);
				int hour = (int) (millisUntilFinished / (60 * 60 * 1000));
				aqu.id(R.id.tvTip).text("您所预约的服务时间为：\n"+osTime+ "\n距服务时间还剩" + hour + "时" + sdf.format(date));
			}

			@Override
			public void onFinish() {
				// At the end the dialog shows zero time left, using the raw start time rather than
				// the built range.
				date.setTime(0);
				aqu.id(R.id.tvTip).text("您所预约的服务时间为：\n" + obj.optString("osStartTime")+ "\n距服务时间还剩" + sdf.format(date));

			}
		};
		countDownTimer.start();
	}

	/**
	 * Fixed layout clicks: the service entry opens ServiceAct and the pay button opens PaySPAct,
	 * each with no extras.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llService:
			BaseStartActivity(ServiceAct.class);
			break;
		case R.id.btnPay:
			BaseStartActivity(PaySPAct.class);
			break;
		default:
			break;
		}
	}

	/** 请求失败/请求数据 接口回调 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// code and desc are read from every reply, but only the room request (id 2) checks
			// code.
			int code = data.optInt("code");
			String desc = data.optString("desc");

			switch (ajaxId) {
			case 1:
				// A cancel reply shows the server's desc whatever its code is.
				showToast(desc);
				break;
			case 2:
				// Code 1 allows entry, and the room screen gets the order JSON; otherwise the
				// server's message is shown.
				if (code == 1) {
					if (obj !=null){
						Bundle b = new Bundle();
						b.putString("data", obj.toString());
						BaseStartActivity(LivePlayServiceAct.class,b);
					}else {
						showToast("订单数据异常");
					}
				} else {
					showToast(desc);
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// Both requests here use ids 1 and 2, so each shows the loading view; end hides it
			// again.
			if (ajaxId != 0) {
				showLoading();
			}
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
			// Called on this path with both flags true.
			isLogin(true, true);
		}

	};

	/**
	 * Only the dialog's submit button goes on to cancel; any other button in it just ends the
	 * prompt.
	 */
	public void showNotice(String notice, final JSONObject obj, final int type) {
		TipTitleView tipView = new TipTitleView();
		tipView.setData(notice, "提示");
		tipView.show(act);
		tipView.setListener(new TipTitleView.ResultListener() {
			
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				case R.id.btnSubmit:
					CancelOrder(obj);
					break;
				default:
					break;
				}
			}
		});
	}

	/** 取消 */
	private void CancelOrder(final JSONObject obj) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		// The server gets the order's numeric "id" here, not the "orderNo" used for payment.
		params.put("orderId", obj.optInt("id"));
		qtHttpClient.ajaxPost(1, CloubApi.osCancel, params, dataConstructor);
	}


	private void LoadRoomGet(int osId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("osId", osId);
		// Ajax id 2 sends the reply to the room-entry branch of dataConstructor.
		qtHttpClient.ajaxPost(2, CloubApi.osStartZb, params, dataConstructor);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the payment and review screens use request code 100, and their OK result closes
		// this screen and passes the same data back.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			this.setResult(Activity.RESULT_OK, data);
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks no longer update the dialog after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

}
