/*
 * A chat screen where the signed-in user sends paid questions to one counterpart, described by the
 * JSON in the "data" argument. initParms parses that JSON into obj_, which supplies mUserId, the
 * askPrice and the user object attached to counterpart messages. LoadData pages chat history from
 * askPageChat, using item as a cursor, and ListData merges each page into listObject for the
 * adapter. Sending goes through the pay dialog, sometimes a confirmation dialog, then LoadSend,
 * which uploads the text and picked photos and reloads the newest page. The back key opens a
 * prompt that either finishes the activity or opens the evaluation screen.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PhotoAdapter;
import com.cn.ralronor.yzx.adapter.WantWSAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WantWS1Fgm extends QTBaseFragment implements OnClickListener {
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView loadMoreView;
	private JSONObject obj_;
	private WantWSAdapter adapter;
	/**
	 * Replaced by the "type" argument; any value but 0 makes initParms copy userId into mUserId.
	 */
	private int type = 2;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Paging cursor sent as "item": 0 asks for the newest page and makes ListData clear the list
	 * and scroll to the end; otherwise it holds the id of the oldest loaded message. onResume
	 * resets it to 0 before the first load.
	 */
	private int item = 1;
	private MyDialog.Builder builder, builder1;
	private View tipView, payView1;
	private TextView tvTip;
	private Button btnCancel, btnSubmit;
	private ImageView ivCancel;
	private LinearLayout llAlipay, llWeChat, llLuck;
	private GridView gridView;
	private PhotoAdapter photoAdapter;
	private List<JSONObject> photoListObject = new ArrayList<JSONObject>();
	private ImageButton ibAlipay, ibWeChat, ibLuck;
	private TextView tvPrice;
	private Button btnPay;

	@Override
	public int bindLayout() {
		return R.layout.f_want_ws;
	}

	@Override
	public void initParms(Bundle parms) {
		// Without arguments obj_ stays null, so LoadData sends nothing and pressing send shows an
		// error toast and finishes the activity.
		if (parms != null) {
			type = parms.getInt("type");
			String str = parms.getString("data");
			try {
				obj_ = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Requests read mUserId, so for a nonzero type the counterpart's userId is copied
			// under that key; with type 0 the incoming JSON must carry mUserId itself, otherwise
			// optInt yields 0.
			if (type != 0) {
				try {
					obj_.put("mUserId", obj_.optInt("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initView(View view) {
		setTitle("在线问事", "", false);
		listView = (LoadMoreListView) aq.id(R.id.listView).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		gridView = (GridView) aq.id(R.id.gridView).getView();
		etMessage = (EditText) aq.id(R.id.etMessage).getView();
		aq.id(R.id.btnSend).clicked(this);
		aq.id(R.id.ibPhoto).clicked(this);
		aq.id(R.id.back_key_iv).visible().clicked(this);
		initListView();
		showSoft();
	}
	
	private void showSoft() {
		etMessage.setFocusable(true);
		etMessage.setFocusableInTouchMode(true);
		etMessage.requestFocus();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	private void initListView() {
		if (adapter == null) {
			adapter = new WantWSAdapter(act, listObject, R.layout.item_want_ws_1);
		}
		listView.setAdapter(adapter);
		listView.onLoadEnd(false);
		listView.setRefreshAndLoadMoreView(loadMoreView);
		// Pulling down loads older history rather than refreshing; the list's own load-more
		// callback does nothing.
		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LoadMore();
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Rebuilds photoListObject from the picked paths, wrapping each as {"image": path}; the
	 * llPhoto row is hidden when there are none, as after a successful send clears photos.
	 */
	private void initGridView(List<String> photos) {
		if (photoAdapter == null) {
			photoAdapter = new PhotoAdapter(act, photoListObject, R.layout.item_photo);
		}
		gridView.setAdapter(photoAdapter);
		photoListObject.clear();

		if (photos.size() == 0) {
			aq.id(R.id.llPhoto).gone();
			photoAdapter.notifyDataSetChanged();
		} else {
			aq.id(R.id.llPhoto).visible();
			for (int i = 0; i < photos.size(); i++) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("image", photos.get(i));
					photoListObject.add(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the newest page, replacing whatever rows were shown.
		item = 0;
		LoadData();
	}

	// 下拉时以当前最早一条消息的 id 加载更早的记录
	private void LoadMore() {
		if (listObject.size() > 0) {
			item = listObject.get(0).optInt("id");
		} else {
			// An empty list falls back to the newest page.
			item = 0;
		}
		LoadData();
	}

	/**
	 * Callbacks for qtHttpClient requests. Only id 0 from LoadData is issued here, so success
	 * forwards that id to ListData and ignores code and desc; end stops the loading dialog, the
	 * pull-to-refresh spinner and the list footer.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				ListData(data);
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
			loadMoreView.setRefreshing(false);
			listView.onLoadComplete();
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			toLogin();
		}
	};

	private void LoadData() {
		if (obj_ != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("item", item);
			// mUserId from obj_ identifies the chat partner, while sessionId comes from the shared
			// UserData instance.
			params.put("mUserId", obj_.optInt("mUserId"));
			qtHttpClient.ajaxPost(0, CloubApi.askPageChat, params, dataConstructor);
		}
	}

	protected void ListData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			boolean firstPage = dt.optBoolean("firstPage");
			// A cursor of 0 means a fresh newest page, so earlier rows are dropped.
			if (item == 0) {
				listObject.clear();
			}
			boolean lastPage = dt.optBoolean("lastPage");
			// lastPage tells the list footer whether more history remains.
			if (lastPage) {
				listView.onLoadEnd();
			} else {
				listView.onLoadHave();
			}

			JSONArray ja = dt.optJSONArray("list");
			int len = ja == null ? 0 : ja.length();
			if (ja != null && len > 0) {
				// Each page is reversed with add(0, ...) and then put in front of the existing
				// rows: a page [x, y, z] loaded on top of [w] gives [z, y, x, w].
				List<JSONObject> listObject_ = new ArrayList<JSONObject>();
				for (int i = 0; i < len; i++) {
					JSONObject obj = ja.optJSONObject(i);
					if (obj != null) {

						// This local type is the message's sender flag, not the field; each row
						// gets a "user" object for the adapter, either the signed-in user's or
						// obj_.
						int type = obj.optInt("type");
						try {
							if (type == 0) {// 0用户1老师
								obj.put("user", UserData.getInstance().getUserObj());
							} else {
								obj.put("user", obj_);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						listObject_.add(0, obj);
					}
				}

				listObject.addAll(0, listObject_);

			}
			adapter.notifyDataSetChanged();
			// Only the newest page scrolls to the last row; older pages leave the selection
			// unchanged.
			if (item == 0) {
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}

	private List<String> photos = new ArrayList<String>();
	/**
	 * Request code for the gallery; onActivityResult acts only when it matches.
	 */
	private int reqCode = 12;
	/**
	 * Selected payment option, set through payType(); option 2 goes through a confirmation tip
	 * before sending.
	 */
	private int payType = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			if (obj_ == null) {
				showToast("大师的信息异常,请重新选择");
				act.finish();
			} else {
				showPay();
			}
			break;
		case R.id.ibPhoto:
			// Multi-select gallery limited to three photos, with the result delivered to
			// onActivityResult under reqCode.
			GalleryConfig config = new GalleryConfig.Build().limitPickPhoto(3).singlePhoto(false).hintOfPick("最多可以选择三张图片").filterMimeTypes(new String[] {}).build();
			GalleryActivity.openActivity(act, reqCode, config);
			break;
		case R.id.back_key_iv:
			showTip(1);
			break;
		default:
			break;
		}
	}

	private EditText etMessage;

	/**
	 * Builds a new pay dialog on each call, shows askPrice from obj_ and preselects option 0, so
	 * an earlier choice is not kept between openings.
	 */
	private void showPay() {
		builder1 = new MyDialog.Builder(act, R.layout.d_pay_1);
		builder1.create().show();
		payView1 = builder1.dialogView();
		ivCancel = (ImageView) payView1.findViewById(R.id.ivCancel);
		llAlipay = (LinearLayout) payView1.findViewById(R.id.llAlipay);
		llWeChat = (LinearLayout) payView1.findViewById(R.id.llWeChat);
		llLuck = (LinearLayout) payView1.findViewById(R.id.llLuck);

		ibAlipay = (ImageButton) payView1.findViewById(R.id.ibAlipay);
		ibWeChat = (ImageButton) payView1.findViewById(R.id.ibWeChat);
		ibLuck = (ImageButton) payView1.findViewById(R.id.ibLuck);

		tvPrice = (TextView) payView1.findViewById(R.id.tvPrice);
		tvPrice.setText(obj_.optDouble("askPrice") + "");
		btnPay = (Button) payView1.findViewById(R.id.btnPay);

		payType(0);
		ivCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder1.dismiss1();
			}
		});
		llAlipay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType(0);
			}
		});
		llWeChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType(1);
			}
		});
		llLuck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType(2);
			}
		});
		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				builder1.dismiss1();
				if (payType != 2) {// 支付宝微信支付
					LoadSend();
				} else {
					// Option 2 first asks the user to confirm the askPrice amount, and only the
					// confirm button calls LoadSend.
					showTip(0);
				}
			}
		});
	}

	/**
	 * Stores the choice and highlights just the matching button; a value outside 0..2 clears every
	 * highlight but is still stored and sent as payType.
	 */
	public void payType(int type) {
		payType = type;
		ibAlipay.setSelected(false);
		ibWeChat.setSelected(false);
		ibLuck.setSelected(false);
		switch (type) {
		case 0:
			ibAlipay.setSelected(true);
			break;
		case 1:
			ibWeChat.setSelected(true);
			break;
		case 2:
			ibLuck.setSelected(true);
			break;
		default:
			break;
		}
	}

	// 0支付确认弹窗，1评价提示弹窗
	private void showTip(final int type) {
		// One dialog serves both prompts. With type 0, cancel only dismisses. With type 1, cancel
		// finishes the activity and submit opens EvaAct with obj_ passed as "data".
		builder = new MyDialog.Builder(act, R.layout.d_tip);
		builder.create().show();
		tipView = builder.dialogView();
		tvTip = (TextView) tipView.findViewById(R.id.tvTip);
		btnCancel = (Button) tipView.findViewById(R.id.btnCancel);
		btnSubmit = (Button) tipView.findViewById(R.id.btnSubmit);

		if (type == 0) {
			tvTip.setText("是否确定支付" + obj_.optDouble("askPrice") + "缘分?");
		} else {
			tvTip.setText("是否前往评价本次问事的满意度?");
			btnCancel.setText("下次在说");
			btnSubmit.setText("立即评价");
		}

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
				if (type == 1) {
					act.finish();
				}
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
				if (type == 0) {
					LoadSend();
				} else {
					Bundle data = new Bundle();
					data.putString("data", obj_.toString());
					BaseStartActivity(EvaAct.class, data);
				}
			}
		});
	}

	/**
	 * An empty message sends nothing and shows no toast, even when photos are picked.
	 */
	private void LoadSend() {
		String message = getStr(R.id.etMessage);
		if (!StringUtils.isEmpty(message)) {
			// The text is Base64-encoded before upload; here every param is a string, unlike the
			// object map in LoadData.
			String msg = Base64Tool.encode(message);
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("mUserId", obj_.optInt("mUserId") + "");
			params.put("message", msg);
			params.put("payType", payType + "");

			Map<String, File> fileMap = new HashMap<String, File>();
			for (int i = 0; i < photos.size(); i++) {
				// Photo paths become file parts image1..imageN in selection order; with a full
				// gallery pick that is image1 to image3.
				fileMap.put("image" + (i + 1), new File(photos.get(i)));
			}
			showLoading();
			HttpTool.getInstance().HttpUpLoadMultiFiles(0, CloubApi.askSend, params, fileMap, new ResultListener() {

				@Override
				public void success(int id, Call call, Response response, final JSONObject obj) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hiddenLoading();
							int code = obj.optInt("code");
							String desc = obj.optString("desc");
							showToast(desc);

							// On code 1 the input, photos and grid are cleared and the newest page
							// is reloaded with item 0, so the sent message shows up; any other
							// code only shows desc as a toast.
							if (code == 1) {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										aq.id(R.id.etMessage).text("");
										photos.clear();
										initGridView(photos);
									}
								});
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								item = 0;
								LoadData();
							}
						}
					});
				}

				@Override
				public void state(int id, boolean isStartOrEnd) {
				}

				@Override
				public void fail(int id, Call call, Exception e) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hiddenLoading();
							showToast("fail");
						}
					});
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (reqCode == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The picked list replaces photos outright instead of appending, so the count
				// stays within the gallery's limit of three.
				photos = (List<String>) data.getSerializableExtra("PHOTOS");
				initGridView(photos);
			}
		}
	}
}
