/*
 * Shows the lamp-lighting wish entries from the server as swipeable pages, with buttons to two
 * other wish screens and a dialog for the activity rules. initView wires the views and builds the
 * adapter over listObject, then Load sends two requests. dataConstructor routes each reply by
 * request id into showLampList (0) or showRules (1). Rules text waits in tipStr until the title
 * bar's right button opens the dialog. An optional "id" passed in picks which page is shown once
 * the list arrives.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnWishAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.RulesType;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点灯许愿
 */
public class LightOnWishAct extends QTBaseActivity implements View.OnClickListener {

	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private LightOnWishAdapter adapter;

	private MyDialog.Builder builder;
	private View dialogView;
	private TextView tvTip;

	private ImageView ivCancel;// 关闭按钮

	/**
	 * -1 means no entry was requested. Any other value makes showLampList jump to the page whose
	 * "id" field matches it.
	 */
	private int id = -1;// 祈福id(传递的祈福,查询出后滑到指定的地方)

	/**
	 * Passed to the adapter when it is built and afterwards only cleared and refilled in
	 * showLampList, never reassigned.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();

	/**
	 * start and end show and hide the loading indicator around every request. fail does nothing,
	 * so a failed load leaves the current pages and rules text as they were.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				// 祈福列表数据
				showLampList(data);
				break;
			case 1:
				// 活动规则
				showRules(data);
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

		}
	};

	/**
	 * Holds the last rules text received. It stays empty until request 1 succeeds.
	 */
	private String tipStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucent(act);
	}

	public void setTranslucent(Activity activity){
	    // The status bar tint is applied only from API 19 (KitKat) upward, using the base class's
	    // tintManager.
	    if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){//android 4.4以后
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.drawable.a001);//通知栏所需颜色  
	    }
	}
	
	@Override
	public int bindLayout() {
		return R.layout.a_lighton_wish;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without "id" sets id to 0
			// rather than leaving -1.
			id = parms.getInt("id");
		}
	}

	@Override
	public void onRightClick(View view) {
		showActivityRules();
	}

	@Override
	public void initView() {
		setTitle("点灯许愿 ", "活动规则", true);
		mViewPager = (AutoScrollViewPager) aq.id(R.id.vp_indiana).getView();
		mPageIndicator = (CirclePageIndicator) aq.id(R.id.cpi_indiana)
				.getView();

		aq.id(R.id.btnMyWish).clicked(this);
		aq.id(R.id.btnWishSquare).clicked(this);

		initViewPager();
		Load();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A non-null adapter means initView has already run, so returning to this screen reloads
		// both the list and the rules.
		if (adapter != null) {
			Load();
		}
	}

	/** 初始化ViewPager */
	private void initViewPager() {
		if (adapter == null) {
			adapter = new LightOnWishAdapter(act, listObject,
					R.layout.item_lighton_wish);
		}
		mViewPager.setAdapter(adapter);
		mPageIndicator.setViewPager(mViewPager);

		// 设置切换时间
		mViewPager.setInterval(24 * 60 * 60 * 1000);
		// 禁止自动切换
		mViewPager.stopAutoScroll();
	}

	private void Load() {
		LoadLampList();
		LoadRules();
	}

	private void LoadLampList() {
		Map<String, Object> params = new HashMap<String, Object>();

		// A POST with empty params under request id 0.
		qtHttpClient.ajaxPost(0, CloubApi.lampList, params, dataConstructor);
	}

	private void LoadRules() {
		// The rules key is appended to the dictionary URL. Request id 1 routes the reply to
		// showRules.
		qtHttpClient.ajaxGet(1, CloubApi.dictonaryGet + RulesType.hdgz,
				dataConstructor);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	protected void showRules(JSONObject data) {
		tipStr = data.optString("data");
	}

	/**
	 * For example, with id 7 and entries whose ids are 3, 7 and 9, position becomes 1 and the
	 * pager jumps there without animation. With a missing or empty array, the list is left cleared
	 * and the adapter is still notified.
	 */
	protected void showLampList(JSONObject data) {
		listObject.clear();

		int position = 0;
		JSONArray ja = data.optJSONArray("data");
		if (ja != null && ja.length() != 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {

					if (id != -1) {
						// 跳转到传递过来的id
						int id_ = obj.optInt("id");
						if (id_ == id) {
							position = i;
						}
					}

					listObject.add(obj);
				}
			}

			adapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(position, false);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMyWish:
			// My wish opens only when isLogin(true, false) returns true. The wish square opens
			// without that check.
			if (isLogin(true, false)) {
				BaseStartActivity(MyWishAct.class);
			}
			break;
		case R.id.btnWishSquare:
			BaseStartActivity(WishSquareAct.class);

			break;
		default:
			break;
		}
	}

	private void showActivityRules() {
		// Each call builds a new dialog and reassigns builder, dialogView, tvTip and ivCancel. The
		// close button dismisses through that same builder.
		builder = new MyDialog.Builder(act, R.layout.d_lighton_activity_rules);
		builder.create().show();

		dialogView = builder.dialogView();
		tvTip = (TextView) dialogView.findViewById(R.id.tvTip);
		ivCancel = (ImageView) dialogView.findViewById(R.id.ivCancel);

		// The rules text is rendered as HTML.
		tvTip.setText(Html.fromHtml(getStr(tipStr, "")));
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss1();
			}
		});
	}

}
