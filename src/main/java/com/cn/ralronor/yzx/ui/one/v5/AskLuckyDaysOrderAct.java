/*
 * Confirmation screen for a lucky-day order: it reads the order type index, order number, price
 * and a JSON order payload from the launch bundle, inflates a layout chosen by the type and fills
 * it from that JSON together with the current user's name and phone. The field priceTmp holds the
 * amount still to pay and is shared by every path: showInit seeds it from price, and coupon
 * results from SelectCouponsAct replace it, either through a server recalculation or from a card's
 * own count. Submitting sends the order to PayGoodsAct when priceTmp is non-zero; when it is zero,
 * submitting asks for the pay password and posts the order directly. Every HTTP reply comes back
 * through listener onto the UI thread and into analysis, keyed by request id 0 (coupon) or 1
 * (payment).
 */
package com.cn.ralronor.yzx.ui.one.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.AppMgr;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.one2.act.AskLuckyDaysAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择吉日-订单确认页面
 */
public class AskLuckyDaysOrderAct extends QTBaseActivity implements View.OnClickListener {

	/* 选择订单类型 */
	private int item = 0;
	/* 订单编号 */
	private String orderNo;
	/* 订单价格 */
	private String price;
	/* 订单描述 */
	private JSONObject obj;
	/**
	 * Container that receives the per-type layout inflated in showInit; also the anchor view for
	 * the pay-password popup.
	 */
	private LinearLayout llItemType;
	/**
	 * Row layout used for each member entry in showInitData; showInit overwrites it for types 2,
	 * 3, 4 and 7, and every other type keeps this default.
	 */
	private int layoutItemId = R.layout.include_lucky_days_order_item_2_3_4;
	private LinearLayout llItemView;
	/**
	 * Request code for the coupon picker; onActivityResult only reacts to this value.
	 */
	private final int SELECTCOUPON = 1;
	private PayPwdPopupWindow payPwd;
	/**
	 * Amount currently payable; 0 (including when price was empty) sends ToPay to the password
	 * path instead of PayGoodsAct.
	 */
	private double priceTmp;

	@Override
	public int bindLayout() {
		return R.layout.a_ask_lucky_days_order;
	}

	@Override
	public void initParms(Bundle parms) {
		super.initParms(parms);
		// With no bundle every field keeps its default, so item is 0 and obj is null, and the
		// screen shows the type-0 layout with no JSON details.
		if (parms == null) {
			return;
		} else {
			/** 选择吉日-为人准备事项 */
			item = parms.getInt("item");
			/** 订单编号 */
			orderNo = parms.getString("orderNo");
			price = parms.getString("price");
			/** 订单数据 */
			String data = parms.getString("data");
			if (StringUtil.isEmpty(data)) {
				showToast("订单信息异常");
				finish();
			} else {
				// If parsing fails obj stays null, and showInit and showInitData then skip all
				// JSON-derived fields.
				try {
					obj = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("确认订单", "", true);
		llItemType = (LinearLayout) aq.id(R.id.llItemType).getView();
		aq.id(R.id.llSelectCoupon).clicked(this);
		aq.id(R.id.tvSubmit).clicked(this);
		// Must run after llItemType is looked up, because showInit adds the inflated type layout
		// into it.
		showInit();
	}

	/**
	 * 显示初始化数据
	 */
	private void showInit() {
		String itemStr = "";
		String timeStr = "";
		int layoutId = R.layout.include_lucky_days_order_0;
		// item selects the layout, the purchase label and the time label; an unknown value keeps
		// the type-0 layout with empty labels.
		switch (item) {
		case 0:
			layoutId = R.layout.include_lucky_days_order_0;
			itemStr = "择吉日-动土";
			timeStr = "动土时间";
			break;
		case 1:
			layoutId = R.layout.include_lucky_days_order_1;
			itemStr = "择吉日-注册";
			timeStr = "注册时间";
			break;
		case 2:
			layoutId = R.layout.include_lucky_days_order_2;
			layoutItemId = R.layout.include_lucky_days_order_item_2_3_4;
			itemStr = "择吉日-搬迁(居家)";
			timeStr = "搬迁时间";
			break;
		case 3:
			layoutId = R.layout.include_lucky_days_order_3_4;
			layoutItemId = R.layout.include_lucky_days_order_item_2_3_4;
			itemStr = "择吉日-搬迁(商业)";
			timeStr = "搬迁时间";
			break;
		case 4:
			layoutId = R.layout.include_lucky_days_order_3_4;
			layoutItemId = R.layout.include_lucky_days_order_item_2_3_4;
			itemStr = "择吉日-开业";
			timeStr = "开业时间";
			break;
		case 5:
			layoutId = R.layout.include_lucky_days_order_5;
			itemStr = "择吉日-嫁娶";
			timeStr = "嫁娶时间";
			break;
		case 6:
			layoutId = R.layout.include_lucky_days_order_6;
			itemStr = "择吉日-安神";
			timeStr = "安神时间";
			break;
		case 7:
			layoutId = R.layout.include_lucky_days_order_7;
			layoutItemId = R.layout.include_lucky_days_order_item_7;
			itemStr = "择吉日-安床";
			timeStr = "安床时间";
			break;
		default:
			break;
		}

		aq.id(R.id.tvItem).text("购买项目：" + itemStr);
		if (obj != null) {
			aq.id(R.id.tvRemark).text("备　　注：" + getStr(obj.optString("remark"), ""));
			// day 0 means weekdays and any other value means weekend; for example month 5, day 1
			// shows "5月份 周六~周日".
			aq.id(R.id.tvTime).text(timeStr + "：" + obj.optInt("month") + "月份 "
					+ (obj.optInt("day") == 0 ? "周一~周五" : "周六~周日"));
		}

		// The type layout is added before showInitData because the views it fills (tvName,
		// llItemView and the like) exist only in this inflated layout.
		View itemTypeView = View.inflate(act, layoutId, null);
		llItemType.removeAllViews();
		llItemType.addView(itemTypeView);
		showInitData();

		UserData userData = UserData.getInstance();
		if (userData != null) {
			String name = userData.getName();
			int sex = userData.getSex();
			String areaCode = userData.getAreaCode();
			String mobile = userData.getMobile();
			aq.id(R.id.tvUserMobile).text("+" + areaCode + "-" + mobile);
			// Sex 0 is shown as 善男 and every other value as 信女.
			aq.id(R.id.tvUserData).text(
					name + "(" + (sex == 0 ? "善男" : "信女") + ")");
		}
		aq.id(R.id.tvOrderNo).text("订单：" + orderNo);
		aq.id(R.id.tvPrice).text("¥" + price);
		aq.id(R.id.tvConfirmPrice).text(price);

		// priceTmp is only parsed when price is non-empty, for example "30" becomes 30.0; a
		// non-numeric string makes Double.parseDouble throw NumberFormatException.
		if (!StringUtil.isEmpty(price)) {
			priceTmp = Double.parseDouble(price);
		}
	}

	/** 从订单JSON解析数据显示 */
	private void showInitData() {
		// Nested people such as owner, husband and wife arrive as JSON strings inside obj, so each
		// one is read with optString and parsed again; a parse failure just leaves those labels
		// untouched.
		switch (item) {
		case 0:
			if (obj != null) {
				String ownerStr = obj.optString("owner");
				if (!StringUtil.isEmpty(ownerStr)) {
					JSONObject owner = null;
					try {
						owner = new JSONObject(ownerStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (owner != null) {
						aq.id(R.id.tvName).text(
								"业主姓名：" + getStr(owner.optString("name"), ""));
						aq.id(R.id.tvBirthday).text(
								"出生日期：" + getStr(owner.optString("birthday"), ""));
					}
				}
				aq.id(R.id.tvAddress).text(
						"动土地址：" + getStr(obj.optString("address"), ""));
			}
			break;
		case 1:
			if (obj != null) {
				String husbandStr = obj.optString("husband");
				if (!StringUtil.isEmpty(husbandStr)) {
					JSONObject husband = null;
					try {
						husband = new JSONObject(husbandStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (husband != null) {
						aq.id(R.id.tvHusbandName).text(
								"丈夫姓名：" + getStr(husband.optString("name"), ""));
						aq.id(R.id.tvHusbandBirthday).text(
								"出生日期："
										+ getStr(husband.optString("birthday"),
												""));
					}
				}

				String wifeStr = obj.optString("wife");
				if (!StringUtil.isEmpty(wifeStr)) {
					JSONObject wife = null;
					try {
						wife = new JSONObject(wifeStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (wife != null) {
						aq.id(R.id.tvWifeName).text(
								"妻子姓名：" + getStr(wife.optString("name"), ""));
						aq.id(R.id.tvWifeBirthday).text(
								"出生日期："
										+ getStr(wife.optString("birthday"), ""));
					}
				}
				aq.id(R.id.tvAddress).text(
						"注册地区：" + getStr(obj.optString("address"), ""));
			}
			break;
		case 2:
			if (obj != null) {
				// Existing rows are cleared first so that a repeated call does not append
				// duplicate member rows.
				llItemView = (LinearLayout) aq.id(R.id.llItemView).getView();
				llItemView.removeAllViews();

				// For this type owner is a plain string, not a nested object as in types 0, 3, 4
				// and 6.
				aq.id(R.id.tvName).text(
						"业主姓名：" + getStr(obj.optString("owner"), ""));
				String memberStr = obj.optString("member");
				if (!StringUtil.isEmpty(memberStr)) {
					JSONArray member = null;
					try {
						member = new JSONArray(memberStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (member != null) {
						for (int i = 0; i < member.length(); i++) {
							// optJSONObject returns null for entries that are not objects, so
							// those entries produce no row.
							JSONObject item = member.optJSONObject(i);
							if (item != null) {
								View itemView = View.inflate(act, layoutItemId,
										null);
								AQuery aqu = new AQuery(itemView);
								aqu.id(R.id.tvItemName)
										.text("常住成员："
												+ getStr(item
														.optString("name"), ""));
								aqu.id(R.id.tvItemData).text(
										"出生日期："
												+ getStr(item
														.optString("birthday"),
														""));
								llItemView.addView(itemView);
							}
						}
					}
				}
				aq.id(R.id.tvAddress).text(
						"搬迁地址：" + getStr(obj.optString("address"), ""));
			}
			break;
		case 3:
			if (obj != null) {
				llItemView = (LinearLayout) aq.id(R.id.llItemView).getView();
				llItemView.removeAllViews();
				String ownerStr = obj.optString("owner");
				if (!StringUtil.isEmpty(ownerStr)) {
					JSONObject owner = null;
					try {
						owner = new JSONObject(ownerStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (owner != null) {
						aq.id(R.id.tvName).text(
								"法人姓名：" + getStr(owner.optString("name"), ""));
						aq.id(R.id.tvBirthday).text(
								"出生日期：" + getStr(owner.optString("birthday"), ""));
					}
				}

				String memberStr = obj.optString("member");
				if (!StringUtil.isEmpty(memberStr)) {
					JSONArray member = null;
					try {
						member = new JSONArray(memberStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (member != null) {
						for (int i = 0; i < member.length(); i++) {
							JSONObject item = member.optJSONObject(i);
							if (item != null) {
								View itemView = View.inflate(act, layoutItemId,
										null);
								AQuery aqu = new AQuery(itemView);
								aqu.id(R.id.tvItemName).text(
										"股东成员："
												+ getStr(item
														.optString("name"), ""));
								// Shareholder rows show the zodiac field where type 2 shows
								// birthday, using the same row layout.
								aqu.id(R.id.tvItemData).text(
										"生　　肖："
												+ getStr(item
														.optString("zodiac"),
														""));
								llItemView.addView(itemView);
							}
						}
					}
				}
				aq.id(R.id.tvAddress).text(
						"搬迁地址：" + getStr(obj.optString("address"), ""));
			}
			break;
		case 4:
			if (obj != null) {
				llItemView = (LinearLayout) aq.id(R.id.llItemView).getView();
				llItemView.removeAllViews();

				/** 法人 姓名 出生日期 */
				String ownerStr = obj.optString("owner");
				if (!StringUtil.isEmpty(ownerStr)) {
					JSONObject owner = null;
					try {
						owner = new JSONObject(ownerStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (owner != null) {
						aq.id(R.id.tvName).text(
								"法人姓名：" + getStr(owner.optString("name"), ""));
						aq.id(R.id.tvBirthday).text(
								"出生日期：" + getStr(owner.optString("birthday"), ""));
					}
				}

				/** 股东 姓名 生肖 */
				String memberStr = obj.optString("member");
				if (!StringUtil.isEmpty(memberStr)) {
					JSONArray member = null;
					try {
						member = new JSONArray(memberStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (member != null) {
						for (int i = 0; i < member.length(); i++) {
							JSONObject item = member.optJSONObject(i);
							if (item != null) {
								View itemView = View.inflate(act, layoutItemId,
										null);
								AQuery aqu = new AQuery(itemView);
								aqu.id(R.id.tvItemName).text(
										"股东成员："
												+ getStr(item
														.optString("name"), ""));
								aqu.id(R.id.tvItemData).text(
										"生　　肖："
												+ getStr(item
														.optString("zodiac"),
														""));
								llItemView.addView(itemView);
							}
						}
					}
				}
				// Same parsing as type 3; only the address label differs.
				aq.id(R.id.tvAddress).text(
						"新公司地址：" + getStr(obj.optString("address"), ""));
			}
			break;
		// Wedding orders fill wife then husband, each with both parents' zodiac labels, and show
		// no address.
		case 5:
			if (obj != null) {
				String wifeStr = obj.optString("wife");
				if (!StringUtil.isEmpty(wifeStr)) {
					JSONObject wife = null;
					try {
						wife = new JSONObject(wifeStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (wife != null) {
						aq.id(R.id.tvWifeName).text(
								"妻子姓名：" + getStr(wife.optString("name"), ""));
						aq.id(R.id.tvWifeBirthday).text(
								"出生日期："
										+ getStr(wife.optString("birthday"), ""));
						aq.id(R.id.tvWifeFatherData)
								.text("父亲生肖："
										+ getStr(wife.optString("fatherZodiac"),
												""));
						aq.id(R.id.tvWifeMotherData)
								.text("母亲生肖："
										+ getStr(wife.optString("motherZodiac"),
												""));
					}
				}

				String husbandStr = obj.optString("husband");
				if (!StringUtil.isEmpty(husbandStr)) {
					JSONObject husband = null;
					try {
						husband = new JSONObject(husbandStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (husband != null) {
						aq.id(R.id.tvHusbandName).text(
								"丈夫姓名：" + getStr(husband.optString("name"), ""));
						aq.id(R.id.tvHusbandBirthday).text(
								"出生日期："
										+ getStr(husband.optString("birthday"),
												""));
						aq.id(R.id.tvHusbandFatherData)
								.text("父亲生肖："
										+ getStr(
												husband.optString("fatherZodiac"),
												""));
						aq.id(R.id.tvHusbandMotherData)
								.text("母亲生肖："
										+ getStr(
												husband.optString("motherZodiac"),
												""));
					}
				}
			}
			break;
		case 6:
			if (obj != null) {
				String ownerStr = obj.optString("owner");
				if (!StringUtil.isEmpty(ownerStr)) {
					JSONObject owner = null;
					try {
						owner = new JSONObject(ownerStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (owner != null) {
						aq.id(R.id.tvName).text(
								"法人姓名：" + getStr(owner.optString("name"), ""));
						aq.id(R.id.tvBirthday).text(
								"出生日期：" + getStr(owner.optString("birthday"), ""));
					}
				}
			}
			break;
		case 7:
			if (obj != null) {
				llItemView = (LinearLayout) aq.id(R.id.llItemView).getView();
				llItemView.removeAllViews();

				aq.id(R.id.tvName).text(
						"业主姓名：" + getStr(obj.optString("owner"), ""));
				String memberStr = obj.optString("member");
				if (!StringUtil.isEmpty(memberStr)) {
					JSONArray member = null;
					try {
						member = new JSONArray(memberStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (member != null) {
						for (int i = 0; i < member.length(); i++) {
							// Type 7 members are plain strings, one birth-time text per row; empty
							// strings are skipped.
							String item = (String) member.opt(i);
							if (!StringUtil.isEmpty(item)) {
								View itemView = View.inflate(act, layoutItemId,
										null);
								AQuery aqu = new AQuery(itemView);
								aqu.id(R.id.tvItemData).text(
										"常住人员生辰：" + getStr(item, ""));
								llItemView.addView(itemView);
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Coupon row opens the picker, and the submit button starts payment.
		switch (view.getId()) {
		case R.id.llSelectCoupon:
			/** 跳转至代金券页面 */
			toSelectCoupons();
			break;
		case R.id.tvSubmit:
			ToPay();
			break;

		default:
			break;
		}
	}

	/** 选择支付方式支付 */
	private void ToPay() {
		// An exact zero, for example after a free coupon or a server price of 0, pays by password
		// without going to the payment screen.
		if (priceTmp == 0) {
			/** 输入支付密码验证 */
			showPayPwd();
		} else {
			/** 跳转至支付页面 */
			Bundle data = new Bundle();
			data.putDouble("price", priceTmp);
			data.putString("orderId", orderNo);
			// type 20 together with orderId tells PayGoodsAct which kind of order it is paying.
			data.putInt("type", 20);
			  // The coupon key depends on couponType: type 0 vouchers send "id" and every other
			  // type sends "card"; LoadPay applies the same rule.
			  if (couponsObj != null) {
	                if (couponType == 0) {
	                    data.putString("couponId", couponsObj.optString("id"));
	                } else {
	                    data.putString("couponId", couponsObj.optString("card"));
	                }
	            }
			BaseStartActivity(PayGoodsAct.class, data);
			// Closes the earlier AskLuckyDaysAct screen as well as this one once payment is handed
			// off.
			AppMgr.getInstance().finishActivity(AskLuckyDaysAct.class);
			this.finish();
		}
	}

	/** 显示密码框 */
	private void showPayPwd() {
		// Without a pay password set, only a tip is shown and no popup opens.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置,", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, llItemType);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {

				@Override
				public void onSelectListener(View v, int state) {
				}

				@Override
				public void onResult(String pwd) {
					// The entered password goes straight to LoadPay, which posts the order as
					// request id 1.
					LoadPay(pwd);
				}
			});
		}
	}

	/**
	 * 选择代金券
	 */
	private void toSelectCoupons() {
		Bundle data = new Bundle();
		// Picker is opened with service type 3 and this order number; its answer arrives in
		// onActivityResult under SELECTCOUPON.
		data.putInt("type", 3);
		data.putString("orderNo", orderNo);
		BaseStartActivity(SelectCouponsAct.class, data, SELECTCOUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty data leave the current coupon and price unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTCOUPON:
				if (data != null) {
					String str = data.getStringExtra("data");
					int type = data.getIntExtra("type", 0);
					// couponType is stored only when str is not empty, so an empty result keeps
					// the key that ToPay and LoadPay send as couponId.
					if (!StringUtil.isEmpty(str)) {
						couponType = type;
						try {
							 JSONObject item;
					            // Type 0 is a voucher whose price the server recalculates; type 2
					            // clears any coupon and restores the original price; any other
					            // type is a card whose count field is used locally as the new
					            // price.
					            switch (type) {
					                case 0:
					                    try {
					                        item = new JSONObject(str);
					                        showCoupons(item);
					                    } catch (JSONException e) {
					                        e.printStackTrace();
					                    }
					                    break;
					                case 2:
					                	item = new JSONObject(str);
					                    showCouponsCard(null);
					                    break;
					                default:
					                    try {
					                        item = new JSONObject(str);
					                        showCouponsCard(item);
					                    } catch (JSONException e) {
					                        e.printStackTrace();
					                    }
					                    break;
					            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	 /**
	  * The price is not updated here; it changes only when the centerUseCoupon reply reaches
	  * analysis with id 0.
	  */
	 private void showCoupons(JSONObject obj) {
	        couponsObj = obj;
	        LoadUseCoupon();
	    }
	/**
	 * A null argument means no coupon: the label is cleared and priceTmp is restored from price.
	 */
	private void showCouponsCard(JSONObject obj) {
		couponsObj = obj;
		if (obj != null) {
			// count is the price after the card and discount is its label text; for example
			// discount "10" with count 20 shows "-10元", shows 20.0 as the price and sets priceTmp
			// to 20.0. A missing count gives NaN through optDouble.
			double count = obj.optDouble("count");
			String discount = obj.optString("discount");
			// Labels containing 免费 are shown as they are, without the minus sign and yuan suffix.
			if (discount.contains("免费")) {
				aq.id(R.id.tvCoupons).text(discount);
			} else {
				aq.id(R.id.tvCoupons).text("-" + discount + "元");
			}
			aq.id(R.id.tvConfirmPrice).text("" + count);
			priceTmp = count;
		} else {
			aq.id(R.id.tvCoupons).text("");
			aq.id(R.id.tvConfirmPrice).text(price);
			priceTmp = StringUtil.isEmpty(price) ? 0 : Double.parseDouble(price);
		}
	}

	/** 处理代金券数据 */
	private void showCoponsData(JSONObject obj) {
		// Builds the coupon label from ticket_type: 1 gives "proportion折" (8.5 gives "8.5折"), 2
		// and 3 give "-money元" (5 gives "-5.0元", because the double prints with .0), 4 gives 免费,
		// and 0 or unknown types give an empty label.
		double proportion = obj.optDouble("proportion");
		double money = obj.optDouble("money");
		String tipStr = "";
		int ticket_type = obj.optInt("ticket_type");
		switch (ticket_type) {
		case 0:
			break;
		case 1:
			tipStr = proportion + "折";
			break;
		case 2:
			tipStr = "-" + money + "元"; 
			break;
		case 3:
			tipStr = "-" + money + "元";
			break;
		case 4:
			tipStr = "免费";
			break;
		default:
			break;
		}
		aq.id(R.id.tvCoupons).text(tipStr);
	}

	/**
	 * HTTP callbacks are marshalled onto the UI thread before touching views; state toggles the
	 * loading indicator on start and end.
	 */
	private ResultListener listener = new ResultListener() {

		@Override
		public void state(int id, final boolean isStartOrEnd) {
			runOnUiThread(new Runnable() {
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
					// Every failed request, for coupons or payment, shows the same generic
					// message.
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

	/**
	 * Selected coupon JSON, null when none is chosen; couponType decides which of its fields is
	 * sent as couponId.
	 */
	private JSONObject couponsObj;
	private int couponType = 0;

	 /** 使用代金券代金券 */
    private void LoadUseCoupon() {
        String sessionId = UserData.getInstance().getSessionId();
        // Without a session the screen closes instead of sending the request.
        if (StringUtil.isEmpty(sessionId)) {
            showToast("");
            finish();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", sessionId);
            params.put("orderNo", orderNo);
            // The request is only sent when a coupon object is present, with serviceType 3 and
            // request id 0.
            if (couponsObj != null) {
                params.put("couponId", "" + couponsObj.optString("id"));
                params.put("serviceType", "3");
                HttpTool.getInstance(act).HttpLoad(0,
                        CloubApi.centerUseCoupon, params, listener);
            }
        }
    }
	private void LoadPay(String payPwd) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("orderNo", orderNo);
		// payType 2 together with payPwd is the password path used when the payable amount is
		// zero.
		params.put("payType", "2");
		if (couponsObj != null) {
            if (couponType == 0) {
                params.put("couponId", couponsObj.optString("id"));
            } else {
                params.put("couponId", couponsObj.optString("card"));
            }
        }
		params.put("payPwd", payPwd);
		HttpTool.getInstance(act).HttpLoad(1, CloubApi.jiriCreateOrder, params,
				listener);
	}

	private void analysis(int id, JSONObject obj) {
		int code = obj.optInt("code");
		String desc = obj.optString("msg");

		// Code 2 sends the user to login whatever the request id, before any per-request handling.
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
			case 0:
                // On success data is the new payable amount; on failure the coupon is dropped and
                // the original price restored before showing msg.
                if (code == 0) {
                    priceTmp = obj.optDouble("data");
                    aq.id(R.id.tvConfirmPrice).text("" + priceTmp);
                    showCoponsData(couponsObj);
                } else {
                    showCouponsCard(null);
                    showToast(desc);
                }
                break;
			case 1:
				// The payment reply's message is read from desc, not msg; code 1 counts as paid
				// and leaves for the service records screen.
				desc = obj.optString("desc");
				showToast(desc);
				if (code == 1) {
					ResultToLuckyDay();
				}
				break;
			}
		}
	}

	/** 跳转到个人中心我的服务订单 */
	private void ResultToLuckyDay() {
		Bundle data = new Bundle();
		// index 2 selects the tab of ServiceRecordAct that opens; the lucky-day form and this
		// screen are then closed.
		data.putInt("index", 2);
		BaseStartActivity(ServiceRecordAct.class, data);
		AppMgr.getInstance().finishActivity(AskLuckyDaysAct.class);
		this.finish();
	}
}
