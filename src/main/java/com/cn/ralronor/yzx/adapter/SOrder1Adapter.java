/*
 * Binds one order JSON object to each list row. From the order's state and type it picks the
 * status text and the two action buttons, fills a nested detail row, and forwards every tap to a
 * registered ViewClick with the row position and an action code. Each row view carries two tags:
 * an AQuery under R.id.action_settings, and any CountDownTimer under the unkeyed tag. Rebinding a
 * recycled row cancels the old timer first, so only the current order's timer updates tvState.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SOrder1Adapter extends QTBaseAdapter {

	/**
	 * Optional listener; every click handler checks it for null, so taps before setViewClick do
	 * nothing.
	 */
	private ViewClick viewClick;
	public SOrder1Adapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	/**
	 * Formats minutes and seconds for the service countdown; the hours are prepended separately in
	 * onTick.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	SimpleDateFormat sdf1 = new SimpleDateFormat("mm:ss");
	/**
	 * Scratch Date reused by the service countdown ticks to format remaining milliseconds; it is
	 * never read as a calendar time.
	 */
	Date date = new Date();
	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {
		// Caches the AQuery on the row under a keyed tag, so recycled rows reuse it instead of
		// building a new one per bind.
		AQuery aq = (AQuery) convertView.getTag(R.id.action_settings);
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(R.id.action_settings, aq);
		}

		final TextView tvState = (TextView) aq.id(R.id.tvState).getView();
		
		JSONObject obj = listObject.get(position);
		
		LinearLayout llHOrderShop = (LinearLayout) aq.id(R.id.llHOrderShop).getView();
		
		System.out.println("position:" + position + ", obj:" + obj.toString());
		
		// The unkeyed tag holds the timer from the row's previous bind; without cancelling it,
		// that timer would keep writing another order's countdown into this tvState.
		CountDownTimer countDownTimer = (CountDownTimer) convertView.getTag();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		if (obj != null) {

			final int type = obj.optInt("type");
			
			aq.id(R.id.tvOrderNo).text("订单:" + getStr(obj.optString("orderNo"), ""));
			// Buttons are made visible again up front because earlier binds of this recycled row
			// may have hidden them.
			aq.id(R.id.btn1).visible();
			aq.id(R.id.btn2).visible();

			aq.id(R.id.llBtn).visible();

			int state = obj.optInt("state");
			int serviceState = obj.optInt("serviceState");
			String stateStr = "";
			// 0, 1 and 3 mean awaiting payment, 4 hides all buttons, and 6, 7 and 8 show refund or
			// cancelled text without buttons. Any value not listed is shown as an abnormal state.
			switch (state) {
				case 0:
				case 1:
				case 3:
					stateStr = "等待买家付款";
					aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (viewClick != null) {
								viewClick.onViewClick(v, position, 4);
							}
						}
					});
					aq.id(R.id.btn2).text("付款").clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (viewClick != null) {
								viewClick.onViewClick(v, position, 1);
							}
						}
					});
					if (type == 4) {
						String createTime = obj.optString("createTime");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = format.parse(createTime);
							// 15 minutes after creation
							long timeCD = date.getTime() - new Date().getTime() + 15 * 60 * 1000;

							CountDownTimer countDownTimer1 = new CountDownTimer(timeCD, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									// Here date is the parsed creation Date captured from the
									// enclosing block, reused as a formatting scratch value.
									date.setTime(millisUntilFinished);
									tvState.setText("付款倒计时:" + sdf1.format(date));
								}

								@Override
								public void onFinish() {
									date.setTime(0);
									tvState.setText("付款倒计时:" + sdf1.format(date));
								}
							};
							countDownTimer1.start();
							// Stored so the next bind of this row can cancel it at the top of
							// creatView.
							convertView.setTag(countDownTimer1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;

				case 2:
					if (type == 4) {
						stateStr = "待完成";
						aq.id(R.id.btn2).text("前往直播").clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null) {
									viewClick.onViewClick(v, position, 2);
								}
							}
						});
						aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null) {
									viewClick.onViewClick(v, position, 0);
								}
							}
						});
						// Both times must parse with yyyy-MM-dd HH:mm:ss; on a parse failure the
						// row keeps the default 待完成 text and both buttons.
						String osStartTime = obj.optString("osStartTime");//服务开始时间
						String osEndTime = obj.optString("osEndTime");//服务结束时间
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date startDate = format.parse(osStartTime);
							Date endTime = format.parse(osEndTime);
							// Milliseconds until service start. A start 90 minutes away gives
							// 5400000.
							long timeCD = startDate.getTime() - new Date().getTime();
							// Checked in order: service already ended, then already started,
							// otherwise count down to the start. Once the service has started, the
							// cancel button is hidden.
							if (endTime.getTime() < new Date().getTime()) {
								if (serviceState == 2) {//已经完成
									stateStr = "订单已服务";
									aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (viewClick != null) {
												viewClick.onViewClick(v, position, 5);
											}
										}
									});
								} else {
									stateStr = "待完成";
								}
								aq.id(R.id.btn1).gone();
							} else if (timeCD < 0) {
								stateStr = "服务已开始";
								aq.id(R.id.btn1).gone();
							} else{
								CountDownTimer countDownTimer1 = new CountDownTimer(timeCD, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										date.setTime(millisUntilFinished);
										// Whole hours are computed separately because mm:ss wraps
										// every hour. 5400000 ms gives hour 1 and 30:00, displayed
										// as 1:30:00.
										int hour = (int)(millisUntilFinished / (1000*3600));
										tvState.setText("服务倒计时:" + hour +":" + sdf.format(date));
									}

									@Override
									public void onFinish() {
										date.setTime(0);
										tvState.setText("服务倒计时:" + sdf.format(date));
									}
								};
								countDownTimer1.start();
								convertView.setTag(countDownTimer1);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else {
						stateStr = "待上传";
						aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null) {
									viewClick.onViewClick(v, position, 3);
								}
							}
						});
						aq.id(R.id.btn1).gone();
					}

					break;

				case 4:
					aq.id(R.id.llBtn).gone();
					break;

				case 5:
					if (type == 4) {
						stateStr = "已服务";
						aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null) {
									viewClick.onViewClick(v, position, 5);
								}
							}
						});
						// A serviceState of 5 hides the evaluate button. Any other value shows it
						// with action code 8.
						if (serviceState == 5) {
							aq.id(R.id.btn1).gone();
						}else {
							aq.id(R.id.btn1).visible().text("去评价").clicked(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (viewClick != null) {
										viewClick.onViewClick(v, position, 8);
									}
								}
							});
						}
					}else {
						stateStr = "已上传";
						aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (viewClick != null) {
									viewClick.onViewClick(v, position, 6);
								}
							}
						});
						aq.id(R.id.btn1).gone();
					}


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

			// The timers' later ticks overwrite this text with the countdown.
			aq.id(R.id.tvState).text(getStr(stateStr, ""));
			// optDouble yields NaN when count is absent, so the row would then show NaN.
			aq.id(R.id.tvPrice).text("" + obj.optDouble("count"));
			aq.id(R.id.tvCount).text("共1个服务");
			// Recycled rows already contain a detail view; clearing first keeps exactly one detail
			// row per order.
			llHOrderShop.removeAllViews();
			// Type 4 orders get the service detail layout; all other types get the 点灯 layout from
			// addViewD.
			if (type == 4) {
				addViewV(llHOrderShop, obj);
			}else{
				addViewD(llHOrderShop, obj);
			}

			// Tapping the whole row sends action code 7.
			aq.id(R.id.llItem).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewClick != null) {
						viewClick.onViewClick(v, position, 7);
					}
				}
			});
		}
		return convertView;
	}

	private void addViewV(LinearLayout llHOrderShop, JSONObject obj) {
		View view = View.inflate(context, R.layout.item_order_service_1, null);
		AQuery aqu = new AQuery(view);
		ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
		ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("osImage"), ivImage, R.drawable.a39_6);

		aqu.id(R.id.tvName).text("预约大师：" + getStr(obj.optString("osMasterName"), ""));
		aqu.id(R.id.tvProject).text("服务项目：" + getStr(obj.optString("osName"), ""));

		String startTime = obj.optString("osStartTime");
		String endTime = obj.optString("osEndTime");
		if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
			// Assumes the yyyy-MM-dd HH:mm:ss layout. Index 0 to 11 is the date plus its trailing
			// space, and 11 to 16 is HH:mm, so the text reads date, start time, then end time.
			// Both strings need at least 16 characters.
			aqu.id(R.id.tvTime).text("预约时间： " + startTime.subSequence(0, 11) + " " +  startTime.subSequence(11, 16) + "-" + endTime.subSequence(11, 16));
		}

		llHOrderShop.addView(view);
	}
	private void addViewD(LinearLayout llHOrderShop, JSONObject obj) {
		View view = View.inflate(context, R.layout.item_order_service_2, null);
		AQuery aqu = new AQuery(view);
		ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
		ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("blImage"), ivImage, R.drawable.a39);

		aqu.id(R.id.tvName).text("点灯者：" + getStr(obj.optString("blName"), ""));
		String createTime = obj.optString("createTime");
		// Creation time is shown exactly as received, without parsing or reformatting.
		aqu.id(R.id.tvTime).text("点灯于：" + createTime);
		aqu.id(R.id.tvWish).text("点灯心愿： " + getStr(obj.optString("blWish"), ""));

		llHOrderShop.addView(view);
	}
	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	/**
	 * The type argument is an action code: 0 and 4 cancel, 1 pays, 2 goes to the live session, 3,
	 * 5 and 6 view results, 7 opens the row and 8 evaluates.
	 */
	public interface ViewClick {
		void onViewClick(View view, int positon, int type);
	}

}
