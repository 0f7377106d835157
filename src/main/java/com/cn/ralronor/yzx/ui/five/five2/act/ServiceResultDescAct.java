/*
 * Shows the service result and the customer's evaluation for one order. initParms reads the order
 * id from the JSON string passed under "data", and initView binds the views, attaches the gift
 * adapter and posts that id with the session id. The success callback hands the response's "data"
 * object to showData. showData fills the result section (text, time, up to three images, a voice
 * clip, goods rows and a gift grid) and the evaluation section (stars, time, suggestion). Tapping
 * an image opens a full-size viewer, tapping a goods row opens ShopDescAct, and leaving the screen
 * stops any audio playback.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.WSDescGiftAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.bigimg.BigImageAct;
import com.lqr.audio.AudioPlayManager;
import com.lqr.audio.IAudioPlayListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 服务结果-说明
 */
public class ServiceResultDescAct extends QTBaseActivity implements OnClickListener {

	private static final int EDIT_RESULT = 0;
	/**
	 * Order id taken from the "id" field of the passed JSON. It is sent as orderId in the request
	 * and handed to ShopDescAct. It stays 0 when no bundle arrives or the JSON fails to parse.
	 */
	int id;

	// 服务结果
	LinearLayout llGoods, llStar;
	/**
	 * One view for each of resultImg1, resultImg2 and resultImg3. Each is hidden unless its path
	 * in the response is non-empty.
	 */
	ImageView image1, image2, image3;

	GridView gridView;
	private WSDescGiftAdapter adapterGift;

	/**
	 * Shared by the play listener: onStart replaces it, and onStop and onComplete stop whichever
	 * instance is current.
	 */
	private AnimationDrawable animationDrawable;
	private ImageView ivVoice;

	@Override
	public int bindLayout() {
		return R.layout.a_service_result_1;
	}

	private int state = 0;
	private JSONObject obj, obj_;

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			try {
				obj = new JSONObject(str);
				id = obj.optInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void initView() {

		setTitle("服务结果", "", true);
		aq.id(R.id.btnType).clicked(this);

		image1 = aq.id(R.id.image1).getImageView();
		image2 = aq.id(R.id.image2).getImageView();
		image3 = aq.id(R.id.image3).getImageView();

		llGoods = (LinearLayout) aq.id(R.id.llGoods).getView();
		llStar = (LinearLayout) aq.id(R.id.llStar).getView();
		gridView = (GridView) aq.id(R.id.gridView).getView();
		ivVoice = (ImageView) aq.id(R.id.ivVoice).getView();
		// The adapter must exist before Load, because showResult calls
		// adapterGift.notifyDataSetChanged once the response arrives.
		initGridView();
		Load();
	}

	private void initGridView() {
		// The adapter is created once and bound to listObjectGift. Adding items to that list and
		// then notifying is what updates the grid.
		if (adapterGift == null) {
			adapterGift = new WSDescGiftAdapter(act, listObjectGift, R.layout.item_gift_2);
		}
		gridView.setAdapter(adapterGift);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	private void showData(JSONObject obj) {
		// A null argument means the response had no "data" object, so the screen shows a message
		// and closes.
		if (obj == null) {
			showToast("直播信息异常");
			finish();
		} else {
			// Both sections start hidden, and each show method makes only its own section visible
			// when there is content for it.
			aq.id(R.id.llResult).gone();
			aq.id(R.id.llResultEva).gone();

			showResult(obj);
			showResultEva(obj.optJSONObject("evaluate"));
		}
	}

	private void showResultEva(JSONObject obj) {
		// The evaluation section appears only when an evaluate object exists and its suggest text
		// is non-empty.
		if (obj == null) {
			aq.id(R.id.llResultEva).gone();
		} else {
			String suggest = obj.optString("suggest");
			if (StringUtil.isEmpty(suggest)) {
				aq.id(R.id.llResultEva).gone();
			} else {
				aq.id(R.id.llResultEva).visible();
				int star = obj.optInt("star");// 星级
				showStar(star);
				aq.id(R.id.tvEvaTime).text(getStr(obj.optString("createTime"), ""));
				aq.id(R.id.tvEva).text(suggest);
			}
		}
	}

	private void showStar(int star) {
		// Children whose index is below star get a28 and the rest get a29. With five children and
		// star 3, indices 0 to 2 get a28 and indices 3 and 4 get a29. Non-ImageView children still
		// count toward the index.
		int count = llStar.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = llStar.getChildAt(i);
			if (view instanceof ImageView) {
				ImageView ivImage = (ImageView) view;
				if (i < star) {
					ivImage.setBackgroundResource(R.drawable.a28);
				} else {
					ivImage.setBackgroundResource(R.drawable.a29);
				}
			}
		}
	}

	private JSONObject object;

	private void showResult(final JSONObject obj) {
		object = obj;
		final String serveResult = obj.optString("serveResult");// 内容
		final int voiceLength = obj.optInt("voiceLength");// 时长
		// The section is hidden only when the text is empty and voiceLength is 0. Either one alone
		// is enough to show it.
		if (StringUtil.isEmpty(serveResult) && voiceLength == 0) {
			aq.id(R.id.llResult).gone();
		} else {
			aq.id(R.id.llResult).visible();
			// When the text is empty, its view still receives the empty text, but its visibility
			// is left unchanged.
			if (StringUtil.isEmpty(serveResult)) {
				aq.id(R.id.tvResult).text(serveResult);
			} else {
				aq.id(R.id.tvResult).visible().text(serveResult);
			}
			aq.id(R.id.tvResultTime).text(getStr(obj.optString("resultTime"), ""));

			// 图片
			String resultImg1 = obj.optString("resultImg1");
			String resultImg2 = obj.optString("resultImg2");
			String resultImg3 = obj.optString("resultImg3");

			// All three slots are hidden first, so a slot whose path is empty in this response
			// does not stay visible.
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);

			if (!StringUtils.isEmpty(resultImg1)) {
				image1.setVisibility(View.VISIBLE);
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + resultImg1, image1, R.drawable.a39);
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the slot number 0 to 2. Images converts it to a position in the
						// list of non-empty images.
						Images(obj, 0);
					}
				});
			}

			if (!StringUtils.isEmpty(resultImg2)) {
				image2.setVisibility(View.VISIBLE);
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + resultImg2, image2, R.drawable.a39);
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Images(obj, 1);
					}
				});
			}

			if (!StringUtils.isEmpty(resultImg3)) {
				image3.setVisibility(View.VISIBLE);
				ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + resultImg3, image3, R.drawable.a39);
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Images(obj, 2);
					}
				});
			}

			// 播放语音
			final String resultVoice = obj.optString("resultVoice");
			// The voice row needs both a non-zero length and a path. A length with no path hides
			// it.
			if (voiceLength == 0 || StringUtils.isEmpty(resultVoice)) {
				aq.id(R.id.llVoice).gone();
			} else {
				aq.id(R.id.llVoice).visible();
				// Shows the raw length followed by two apostrophes, e.g. voiceLength 12 gives
				// 12''.
				aq.id(R.id.tvVoiceTime).text(voiceLength + "''");
				aq.id(R.id.llVoice).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The audio URL is built the same way as the image URLs: SERVLET_URL_IMAGE
						// plus the stored path.
						AudioPlayManager.getInstance().startPlay(act, Uri.parse(CloubApi.SERVLET_URL_IMAGE + resultVoice), new IAudioPlayListener() {
							@Override
							public void onStart(Uri uri) {
								animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_left);
								ivVoice.setImageDrawable(animationDrawable);
								if (animationDrawable != null) {
									animationDrawable.start();
								}
							}

							@Override
							public void onStop(Uri uri) {
								if (animationDrawable != null) {
									animationDrawable.stop();
								}
							}

							@Override
							public void onComplete(Uri uri) {
								if (animationDrawable != null) {
									animationDrawable.stop();
								}
							}
						});
					}
				});
			}

			// Existing rows are removed first, so running showResult again does not duplicate
			// goods.
			llGoods.removeAllViews();
			// 添加商品
			JSONArray goods = obj.optJSONArray("goodsList");
			if (goods != null) {
				int len = goods.length();
				if (len != 0) {
					// Entries that are not JSON objects are skipped.
					for (int i = 0; i < len; i++) {
						JSONObject item = goods.optJSONObject(i);
						if (item != null) {
							addResultGoods(item);
						}
					}
				}
			}

			// 添加礼物
			JSONArray gifts = obj.optJSONArray("gifts"); // 礼物列表
			if (gifts != null) {
				int len = gifts.length();
				if (len != 0) {
					for (int i = 0; i < len; i++) {
						JSONObject item = gifts.optJSONObject(i);
						if (item != null) {
							// Gifts are appended without clearing listObjectGift, so a repeated
							// call adds to the items already there.
							listObjectGift.add(item);
						}
					}
				}
			}
			adapterGift.notifyDataSetChanged();
		}

	}

	private void addResultGoods(final JSONObject obj) {
		View view = View.inflate(act, R.layout.item_service_result, null);
		AQuery aqu = new AQuery(view);
		String price = obj.optString("price");
		// An empty price is displayed as "0".
		if (StringUtil.isEmpty(price)) {
			price = "0";
		}
		aqu.id(R.id.tvCount).text(price);
		ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_16);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// ShopDescAct receives the goods id, this order id and type 1, and is started with
				// request code 100.
				data.putInt("id", obj.optInt("id"));
				data.putInt("orderId", id);
				data.putInt("type", 1);
				BaseStartActivity(ShopDescAct.class, data, 100);
			}
		});
		llGoods.addView(view);
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is acted on: RESULT_OK is passed back and the screen
		// closes. Results for request code 100 from the goods screen fall through with no action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				setResult(RESULT_OK);
				finish();
			}
				break;
			}
		}
	}

	// -------------------------------获取服务结果
	private int streamState = 0;

	private void Load() {
		initLoad();
	}

	private void initLoad() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", id);
		params.put("sessionId", UserData.getInstance().getSessionId());
		// Ajax id 0 is the id that the success callback's case 0 matches.
		qtHttpClient.ajaxPost(0, CloubApi.osResult, params, dataConstructor);
	}

	/**
	 * start and end show and hide the loading indicator around the request. success routes by ajax
	 * id, and fail does nothing. dataSuccess calls isLogin(true, true).
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0: { // 1.-------------------------------获取数据
				showData(data.optJSONObject("data"));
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

	private List<JSONObject> listObjectGift = new ArrayList<JSONObject>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * paths keeps only the non-empty images, in the order 1, 2, 3, so its indices can be lower
	 * than the slot numbers 0 to 2 passed in. The index counts the non-empty images before the
	 * slot: slot 2 with image 1 empty gives 1.
	 */
	private void Images(JSONObject obj, int position) {
		ArrayList<String> paths = new ArrayList<String>();
		String image1 = obj.optString("resultImg1");
		String image2 = obj.optString("resultImg2");
		String image3 = obj.optString("resultImg3");
		int index = 0;
		if (!StringUtils.isEmpty(image1)) {
			paths.add(CloubApi.SERVLET_URL_IMAGE + image1);
			if (position > 0) index++;
		}
		if (!StringUtils.isEmpty(image2)) {
			paths.add(CloubApi.SERVLET_URL_IMAGE + image2);
			if (position > 1) index++;
		}
		if (!StringUtils.isEmpty(image3)) {
			paths.add(CloubApi.SERVLET_URL_IMAGE + image3);
		}
		// index is the start position in the viewer, matching the order of paths.
		showBigImage(paths, index);
	}

	public void showBigImage(ArrayList<String> paths, int position) {
		BigImageAct.ShowBigImage(act, position, paths, 0, false);
	}

	@Override
	protected void onDestroy() {
		// Stops playback before teardown so the voice clip does not keep playing after the screen
		// is gone.
		AudioPlayManager.getInstance().stopPlay();
		super.onDestroy();
	}
}
