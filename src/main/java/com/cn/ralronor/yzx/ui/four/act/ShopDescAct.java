/*
 * An Android product-detail screen: it loads one product by id from the server, then fills the
 * name, price, image carousel and two tab fragments (content and parameters) from the returned
 * JSON. Favoriting, sharing, adding to cart and buying all work from that JSON held in obj, so
 * they do nothing useful until the load request succeeds. All three server requests share one
 * callback, told apart by request id: 0 loads, 1 toggles the favorite and 2 adds to cart. In
 * initView, initFgm must run before initRoll, which divides by the fragment count, and initAds
 * must run before Load so the adapter exists when GetData refreshes it. After a successful
 * favorite or cart add, a timer shows a short tip dialog and then closes it.
 */
package com.cn.ralronor.yzx.ui.four.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopImageAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.four.fgm.ShopDescFgm;
import com.cn.ralronor.yzx.ui.one.act.PaySPAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.SkuPopupWindow;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDescAct extends QTBaseActivity implements View.OnClickListener {

	private CirclePageIndicator mPageIndicator;

	/**
	 * Width of one tab slot in pixels, used as the step of the tab underline animation.
	 */
	private int offset;// 动画图片偏移量

	private ArrayList<Fragment> fgmList = new ArrayList<Fragment>();

	private int id;
	/**
	 * Entry mode from the launching Bundle; values 1 to 4 hide the add-to-cart button, and 2
	 * returns the chosen spec to the caller instead of ordering.
	 */
	private int type;
	private int orderId;

	private ShopDescFgm shop1, shop2;

	private LinearLayout roll;

	private LinearLayout ll_top;

	private AutoScrollViewPager mViewPager;

	private TextView tv1, tv2;
	private JSONObject obj;

	private View tipView;
	private MyDialog.Builder builder;
	private TextView tvTip;
	private ImageView ivCancel;

	private Timer timer;

	/**
	 * Text of the attributes chosen in the spec popup, later sent to payment as attributeNames.
	 */
	String skuData = "";
	/**
	 * Set by showSku: 0 means the popup was opened to add to cart, 1 to buy.
	 */
	int enterType = -1;

	int num;

	SkuPopupWindow sku;

	private String parameter;

	private String content;

	private int current = 0;

	/**
	 * Shared callback for every request; start and end show and hide the loading view, so each
	 * request shows the loading view while it runs.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				if (code == 1) {
					GetData(data);
				} else {
					showToast(desc);
					finish();
				}
				break;
			case 1:
				if (code == 1 && obj != null) {
					// Reads the state from before the toggle; setCollect then writes the flipped
					// value back into obj, so the next tap sends the opposite action.
					boolean collect = obj.optBoolean("collected");
					setCollect(!collect);
					if (!collect) {
						tipType=0;
						Countdown();
					} else{
						showToast("取消收藏");
					}
				}
				break;
			case 2:
				if (code == 1) {
					tipType=1;
					Countdown();
				} else {
					showToast(desc);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			showToast(desc);
			if (ajaxId == 0)
				finish();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
			// The spec popup closes when the cart request ends, whether it succeeded or failed.
			if (ajaxId == 2) {
				if (sku != null)
					sku.dimiss();
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}

	};
	/**
	 * Chooses the tip text: 0 for a new favorite, 1 for a cart add.
	 */
	private int tipType=0;
	/**
	 * Cheapest SKU from the loaded data, or null when there are no SKUs; its price replaces the
	 * product price and it is handed to the spec popup.
	 */
	JSONObject leastPrice;

	@Override
	public int bindLayout() {
		return R.layout.a_shop_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		// Bundle.getInt gives 0 for missing keys, so a missing type falls into the default button
		// layout.
		if (parms != null) {
			id = parms.getInt("id");
			type = parms.getInt("type");
			orderId = parms.getInt("orderId");
		}
	}

	@Override
	public void initView() {
		setThisTitle("商品详情");

		tv1 = (TextView) aq.id(R.id.tv_tab_1).clicked(this).getView();
		tv2 = (TextView) aq.id(R.id.tv_tab_2).clicked(this).getView();

		aq.id(R.id.ibCollect).clicked(this);
		aq.id(R.id.btnAddCart).clicked(this);
		aq.id(R.id.btnBuy).clicked(this);

		initBottom();

		aq.id(R.id.ibShare).clicked(this);

		roll = (LinearLayout) aq.id(R.id.roll).getView();
		ll_top = (LinearLayout) aq.id(R.id.ll_top).getView();
		viewTop = aq.id(R.id.viewTop).getView();
		initFgm();
		initRoll();
		initAds();
		Load();
	}

	private void initBottom() {
		// Restricted modes show only the buy button with a different background.
		if (type == 1 || type == 2 || type == 3 || type == 4) {
			aq.id(R.id.btnAddCart).gone();
			aq.id(R.id.btnBuy).background(R.drawable.cc34);
			if (type == 2)
				aq.id(R.id.btnBuy).text("选择规格");
		} else {
			aq.id(R.id.btnAddCart).visible();
			aq.id(R.id.btnBuy).background(R.drawable.b08);
		}
	}

	private void setThisTitle(String msg) {
		setTitle(msg, "", true);
	}

	public void initRoll() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// With two fragments on a 1080-pixel screen this gives 540.
		offset = screenW / fgmList.size();// 计算偏移量

		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roll
				.getLayoutParams();
		ViewTreeObserver vto = ll_top.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int height = ll_top.getMeasuredHeight();
				int width = ll_top.getMeasuredWidth();
				// Only a changed width is set: setting it on every frame asks for a new layout
				// each time, so layout never settles.
				if (lp.width != width / fgmList.size()) {
					lp.width = width / fgmList.size();
					roll.setLayoutParams(lp);
				}
				// Returning true lets the frame draw; the indicator keeps half of ll_top's width.
				return true;
			}
		});
		// Sets the width right away so the underline has a size before the first pre-draw pass.
		lp.width = screenW / fgmList.size();
		roll.setLayoutParams(lp);
	}

	private void initFgm() {
		shop1 = new ShopDescFgm(0);
		shop2 = new ShopDescFgm(1);

		fgmList.add(shop1);
		fgmList.add(shop2);
		// Selects the first tab at startup, which also attaches its fragment and places the
		// underline.
		onClick(tv1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibCollect:// 收藏
			if (isLogin(true, false)) {
				LoadCollect();
			}
			break;
		case R.id.ibShare:// 分享
			// Sharing needs the loaded product image, so it does nothing before the load succeeds.
			if (obj != null) {
				share(2, getStr(R.id.tvName),
						"我在开运商城发现我需要的商品，赶快来看看吧！", id,
						obj.optString("image"));
			}
			break;

		case R.id.tv_tab_1:
			changeFragment(fgmList.get(0));
			tv1.setTextColor(getResources().getColor(
					R.color.colorBB7127));
			tv2.setTextColor(getResources().getColor(
					R.color.color1B1B1B));
			moveFragment(0);
			break;
		case R.id.tv_tab_2:
			changeFragment(fgmList.get(1));
			tv2.setTextColor(getResources().getColor(
					R.color.colorBB7127));
			tv1.setTextColor(getResources().getColor(
					R.color.color1B1B1B));
			moveFragment(1);

			break;
		case R.id.btnAddCart:// 加入购物车
			if (isLogin(true, false)) {
				showSku(0);
			}
			break;
		case R.id.btnBuy:// 购买
			if (isLogin(true, false)) {
				showSku(1);
			}
			break;
		}

	}

	/**
	 * The parameter shadows the type field; it is stored in enterType so the result listener knows
	 * which button opened the popup.
	 */
	private void showSku(int type) {
		enterType = type;
		sku = new SkuPopupWindow();
		if (obj != null) {
			sku.setData(leastPrice, obj.optJSONArray("skus"),
					obj.optJSONArray("attrs"), obj);
			sku.show(act, viewTop);
			sku.setResultListener(new SkuPopupWindow.ResultListener() {

				@Override
				public void onResult(JSONObject obj, String skuData2, int num2) {
					skuObj = obj;
					skuData = skuData2;// 已选属性
					num = num2;

					// Uses the activity's type field, not the popup's entry type.
					if (ShopDescAct.this.type == 2) {
						Intent intent = new Intent();
						intent.putExtra("sku", obj.toString());
						intent.putExtra("data", skuData);
						intent.putExtra("num", num);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						if (enterType == 0)
							LoadAddCart();
						else
							toPay();
					}

				}
			});
		}
	}

	/**
	 * Relies on obj and skuObj having been set by a completed load and a spec choice.
	 */
	private void toPay() {
		if (sku != null)
			sku.dimiss();
		JSONArray ja = new JSONArray();
		try {
			// The product object gets the chosen quantity and is sent as a one-element array under
			// data.
			obj.put("num", num);
			ja.put(obj);
			skuObj.put("attributeNames", skuData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle data = new Bundle();
		data.putInt("type", 1);
		data.putString("ids", id + "");
		data.putString("data", ja.toString());
		data.putString("sku", skuObj.toString());
		data.putInt("num", num);
		// Restricted modes also pass the existing order id; mode 1 is sent to payment as type 2.
		if (type == 1 || type == 3 || type == 4) {
			data.putInt("orderId", orderId);
			if (type == 1)
				type = 2;
			data.putInt("type", type);
		}
		BaseStartActivity(PaySPAct.class, data);
	}

	private View viewTop;

	/***
	 * 页口选项卡移动
	 * 
	 * @param i
	 */
	private void moveFragment(int i) {
		// Slides from the current tab's slot to the new one: with offset 540, going from tab 0 to
		// 1 animates x from 0 to 540; fill-after keeps the bar at the end position.
		Animation animation = new TranslateAnimation(current * offset, offset
				* i, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		roll.startAnimation(animation);
		current = i;
	}

	private void Load() {
		LoadGet();
	}

	private void LoadGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(0, CloubApi.goodsGet, params, dataConstructor);
	}

	private void LoadCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(1, CloubApi.goodsCollect, params, dataConstructor);
	}

	JSONObject skuObj;

	private void LoadAddCart() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("goodsId", id);
		params.put("goodsSkuId", skuObj.optInt("id"));
		params.put("num", num);
		qtHttpClient.ajaxPost(2, CloubApi.cardAdd, params, dataConstructor);
	}

	/**
	 * Resets the count to 3 and replaces any running timer, so back-to-back successes do not leave
	 * two timers ticking.
	 */
	private void Countdown() {
		time = 3;
		if (timer != null)
			timer.cancel();
		timer=new Timer();
		timer.schedule(new TimeRunnable(), 0, 500);
	}

	int time = 0;

	/**
	 * Runs on the timer thread every 500 ms starting at once: at time 3 it posts the tip and
	 * counts down to 0 over 1000 ms, and the tick at 1500 ms posts the close step.
	 */
	public class TimeRunnable extends TimerTask {

		@Override
		public void run() {
			if (time >= 1) {
				// Only the first tick shows the dialog; the later ticks just count down.
				if (time == 3) {
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(tipType==0){
								showTip("您已成功收藏该圣品");
							}else{
								showTip("圣品已添加购物车");
							}
						}
					});
				}
				time--;
			} else {
				act.runOnUiThread(new UIRun(1));
			}
		}

	}

	/**
	 * The cancel icon is hidden, so in practice the dialog closes when the countdown ends.
	 */
	private void showTip(String msg) {
		builder = new MyDialog.Builder(act, R.layout.d_lighton_activity_rules);
		builder.create().show();
		tipView = builder.dialogView();
		tvTip = (TextView) tipView.findViewById(R.id.tvTip);
		ivCancel = (ImageView) tipView.findViewById(R.id.ivCancel);
		tvTip.setText(msg);
		ivCancel.setVisibility(View.GONE);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
	}

	/**
	 * Runs on the UI thread; only type 1 does anything, cancelling the timer and closing the tip
	 * dialog.
	 */
	class UIRun implements Runnable {
		int type;

		private UIRun(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				timer.cancel();
				builder.dismiss1();
				break;
			default:
				break;
			}
		}
	}

	protected void GetData(JSONObject obj2) {
		obj = obj2.optJSONObject("data");
		if (obj != null) {
			String name = obj.optString("name");
			aq.id(R.id.tvName).text(getStr(name, ""));
			String shortName=obj.optString("shortName");
			// The title prefers shortName, then name, then the default title text.
			setThisTitle(getStr(shortName, getStr(name, "商品详情")));
			aq.id(R.id.tvRemark).text(getStr(obj.optString("remark"), ""));
			aq.id(R.id.tvSellCount)
					.text("已售 " + obj.optInt("sellCount") + " 件");
			// Shows the product price first; the lowest SKU price below replaces it when SKUs
			// exist.
			aq.id(R.id.tvPrice).text(obj.optDouble("price") + "");
			boolean collected = obj.optBoolean("collected");
			setCollect(collected);
			content = getStr(obj.optString("content"), "");
			shop1.setData(content);
			parameter = getStr(obj.optString("parameter"), "");
			shop2.setData(parameter);

			// Rebuilds the carousel from fields image1 to image5, skipping empty ones, so it holds
			// between zero and five images.
			imgListObject.clear();
			for (int i = 0; i < 5; i++) {
				String imageStr = obj.optString("image" + (i + 1));
				if (!StringUtils.isEmpty(imageStr)) {
					JSONObject imgObj = new JSONObject();
					try {
						imgObj.put("image", imageStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					imgListObject.add(imgObj);
				}
			}
			adapter.notifyDataSetChanged();
			
			JSONArray skus = obj.optJSONArray("skus");
			leastPrice = getLeastPrice(skus);
			if (leastPrice != null) {
				aq.id(R.id.tvPrice).text(leastPrice.optDouble("price") + "");
			}
		}
	}

	/**
	 * Keeps the SKU with the lowest price, the earlier one winning ties: prices 30, 20, 20 return
	 * the one at index 1.
	 */
	private JSONObject getLeastPrice(JSONArray skus) {
		JSONObject obj = null;
		if (skus != null) {
			for (int i = 0; i < skus.length(); i++) {
				JSONObject sku = skus.optJSONObject(i);
				if (sku != null) {
					if (i == 0) {
						obj = sku;
					} else {
						double objPrice = obj.optDouble("price");
						double price = sku.optDouble("price");
						if (objPrice > price) {
							obj = sku;
						}
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Stores the flag back into obj so later taps read it; obj must not be null here, which both
	 * callers check first.
	 */
	private void setCollect(boolean collect) {
		try {
			obj.put("collected", collect);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (collect) {
			// Icon e14 marks a favorited product and e15 one that is not.
			aq.id(R.id.ibCollect).image(R.drawable.e14);
		} else {
			aq.id(R.id.ibCollect).image(R.drawable.e15);
		}
	}

	private ShopImageAdapter adapter;

	private List<JSONObject> imgListObject = new ArrayList<JSONObject>();

	private void initAds() {
		mViewPager = (AutoScrollViewPager) aq.id(R.id.vp_indiana).getView();
		mPageIndicator = (CirclePageIndicator) aq.id(R.id.cpi_indiana)
				.getView();
		// Builds the adapter once over imgListObject, so GetData only needs to refill the list and
		// notify it.
		if (adapter == null) {
			adapter = new ShopImageAdapter(act, imgListObject, R.layout.i_ads);
		}
		startAds();
	}

	private void startAds() {
		mViewPager.setAdapter(adapter);
		mViewPager.startAutoScroll();
		// Carousel pages advance every 3000 ms.
		mViewPager.setInterval(3000);
		mPageIndicator.setViewPager(mViewPager);
	}
}
