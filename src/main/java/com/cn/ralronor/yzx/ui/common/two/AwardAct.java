/*
 * Lets the user claim prize goods listed in a JSON array passed as "data". initParms parses the
 * array, and initView loads the default shipping address from the server and draws one row per
 * prize. Each row opens a goods detail screen to pick a spec; the result is stored in the matching
 * array entry under "sku" and its label is shown in that row. The address row opens the address
 * screen. The enter button posts the address id plus one awardId/skuId pair per prize, then opens
 * the order list on success.
 */
package com.cn.ralronor.yzx.ui.common.two;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.AddressManageAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获奖界面
 */
public class AwardAct extends QTBaseActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which screen answered: the spec choice or the
	 * address choice.
	 */
	private final int SKUCODE = 1;
	private final int ADDRESS = 102;
	/**
	 * Prize entries, each read for "id", "goodsId" and an optional "goods" object; an entry gains
	 * a "sku" object once its spec is picked.
	 */
	JSONArray ja;

	/**
	 * Address in use. It is null until the server default or an address screen result arrives, and
	 * sending is blocked while it is null.
	 */
	private JSONObject addressObj;

	LinearLayout llGoods;

	@Override
	public int bindLayout() {
		return R.layout.a_award;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			if (!StringUtil.isEmpty(str)) {
				try {
					// On a parse failure ja stays null, and showData then closes the screen.
					ja = new JSONArray(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView() {
		setTitle("领取奖品", "", true);
		aq.id(R.id.llAddress).clicked(this);
		aq.id(R.id.btnEnter).clicked(this);
		llGoods = (LinearLayout) aq.id(R.id.llGoods).getView();
		Load();
		showData();
	}

	private void showData() {
		// A null array and an empty array both end the screen with the same message.
		if (ja == null) {
			showToast("活动奖品数据异常");
			finish();
		} else if (ja.length() == 0) {
			showToast("活动奖品数据异常");
			finish();
		} else {
			llGoods.removeAllViews();

			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				// Non-object entries are skipped, so there can be fewer rows than array entries.
				// The original index i is still passed so that each row maps back to its own array
				// entry.
				if (obj != null) {
					addGoods(obj, i);
				}
			}
		}
	}

	/**
	 * Array position and row view of the prize whose spec button was tapped last; onActivityResult
	 * uses them to know where a returned spec belongs.
	 */
	int index;
	AQuery aquery;

	private void addGoods(final JSONObject obj, int i) {
		if (obj != null) {
			View view = View.inflate(act, R.layout.include_award_goods, null);
			final AQuery aqu = new AQuery(view);

			ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();

			JSONObject goods = obj.optJSONObject("goods");
			if (goods != null) {
				// The stored image path is appended to the image server base address.
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + goods.optString("image"), ivImage, R.drawable.a39);

				aqu.id(R.id.tvName).text(getStr(goods.optString("name"), ""));

				aqu.id(R.id.tvRemark).text(getStr(goods.optString("remark"), ""));
			}

			// A final copy of i for the listener; the field of the same name is set only when the
			// button is tapped.
			final int index = i;
			aqu.id(R.id.btnSelect).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AwardAct.this.index = index;
					aquery = aqu;
					Bundle data = new Bundle();
					data.putInt("id", obj.optInt("goodsId"));
					data.putInt("type", 2);
					BaseStartActivity(ShopDescAct.class, data, SKUCODE);
				}
			});

			llGoods.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llAddress:
			Bundle data = new Bundle();
			data.putInt("type", 1);
			BaseStartActivity(AddressManageAct.class, data, ADDRESS);
			break;

		case R.id.btnEnter:
			LoadSend();
			break;
		}
	}

	private void Load() {
		LoadAddress();
	}

	private void LoadAddress() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(0, CloubApi.addressGetChoice, params, dataConstructor);
	}

	private void LoadSend() {
		String sessionId = UserData.getInstance().getSessionId();
		// With no session, isLogin(true, false) is called instead and nothing is sent.
		if (StringUtils.isEmpty(sessionId)) {
			isLogin(true, false);
		} else {
			if (addressObj == null) {
				showToast("请先选择收货地址");
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sessionId", UserData.getInstance().getSessionId());
				params.put("addressId", addressObj.optInt("id"));
				// Parameters are numbered from 1: the entry at index 0 gives awardId1 and skuId1,
				// index 1 gives awardId2, and so on. Any entry without a sku stops the whole send
				// with a toast naming its 1-based number.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					if (obj != null) {
						JSONObject sku = obj.optJSONObject("sku");
						int position = i + 1;
						if (sku == null) {
							showToast("第" + position + "商品先选择规格");
							return;
						} else {
							params.put("awardId" + position, obj.optInt("id"));
							params.put("skuId" + position, sku.optInt("id"));
						}
					}
				}
				// ajaxId 1 routes the reply to the claim branch of dataConstructor; 0 is the
				// address load.
				qtHttpClient.ajaxPost(1, CloubApi.newYearReceive, params, dataConstructor);
			}

		}
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// A code of 1 counts as success in both branches; otherwise the server's desc is
			// shown.
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				if (code == 1) {
					AddressData(data.optJSONObject("data"));
				} else {
					showToast(desc);
				}
				break;
			case 1:
				// desc is shown in every case; on success the order list opens with type 0 and
				// state 2, and this screen closes.
				showToast(desc);
				if (code == 1) {
					ToOrder(0, 2);
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// Both requests share this callback, so the loading indicator is shown at the start
			// and hidden at the end of each.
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
			isLogin(true, true);
		}
	};

	private void ToOrder(int type, int state) {
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putInt("state", state);
		BaseStartActivity(MyOrderAct.class, data);
		// Closing after the start means that going back from the order list does not return here.
		finish();
	}

	protected void AddressData(JSONObject data) {
		// A null address clears the stored one, so sending is blocked, but the labels keep their
		// last text.
		addressObj = data;
		if (addressObj != null) {
			aq.id(R.id.tvAddressName).text("收货人：" + getStr(addressObj.optString("name"), ""));
			aq.id(R.id.tvAddressMobile).text(getStr(addressObj.optString("mobile"), ""));
			String sheng = getStr(addressObj.optString("sheng"), "");
			String shi = getStr(addressObj.optString("shi"), "");
			String qu = getStr(addressObj.optString("qu"), "");
			String address = getStr(addressObj.optString("address"), "");
			// The four address parts are joined with no separator between them.
			aq.id(R.id.tvAddress).text("地址：" + sheng + shi + qu + address);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SKUCODE:
				if (data != null) {
					String str = data.getStringExtra("data");
					String sku = data.getStringExtra("sku");
					// "data" holds the label shown in the tapped row, and "sku" the JSON stored in
					// ja; either one may be missing.
					if (!StringUtil.isEmpty(str)) {
						aquery.id(R.id.tvSku).text(str);
					}
					if (!StringUtil.isEmpty(sku)) {
						try {
							JSONObject skuObj = new JSONObject(sku);

							if (skuObj != null) {
								// The entry at the tapped index gets the sku that LoadSend later
								// requires.
								JSONObject item = ja.optJSONObject(index);
								if (item != null) {
									item.put("sku", skuObj);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case ADDRESS:
				if (data != null) {
					// The address screen returns JSON under "data" in its extras; unparsable JSON
					// leaves the previous address in place.
					String str = data.getExtras().getString("data");
					if (!StringUtils.isEmpty(str)) {
						try {
							addressObj = new JSONObject(str);
							AddressData(addressObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			}
		}
	}

}
