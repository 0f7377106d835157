/*
 * Shows the user's enshrined immortals in a paging carousel, plays background music that matches
 * the current page's church value, and routes page and button clicks to the shop, PleaseFairyAct
 * or course screens. Load sends a list request (id 0) and a log request (id 2), and a send request
 * uses id 1. All three report to one IDataConstructor that dispatches by id. The adapter, the
 * music logic and the click handlers all share listObject. After any list response or failure it
 * ends with a placeholder entry, and server items are inserted before it, so the last page is
 * always the invite slot. Playback runs on a background thread and is gated by the haveVoice and
 * closed flags under the activity's monitor.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PrayAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.MusicTool;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;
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

public class PrayAct extends QTBaseActivity implements View.OnClickListener {

	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private PrayAdapter adapter;
	private Timer timer;
	private TextView title;
	private MusicTool tool;
	private MediaPlayer mp;
	/**
	 * Persisted through SharedAccount and toggled by the right title icon, which shows i67 when on
	 * and i03 when off.
	 */
	private boolean haveVoice = true;
	/**
	 * Set by close(); after that Play refuses to create a player, so a playback thread started
	 * just before exit cannot restart music.
	 */
	private boolean closed = false;
	/**
	 * Holds the church of the track last requested, and playType compares it to decide between
	 * resuming and switching.
	 */
	private int church = -1;// -1代表没有音乐，0代表佛教，1代表道教
	private int selectPosition;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	protected MyDialog.Builder builder2;
	private MyDialog.Builder builder;
	private JSONObject paryObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tintManager != null)
			tintManager.setStatusBarTintResource(R.color.transparent);
	}

	@Override
	public int bindLayout() {
		return R.layout.a_pray;
	}

	@Override
	public void initView() {
		title = aq.id(R.id.title).getTextView();
		setTitle("祈福许愿", R.drawable.i67, true);
		mViewPager = (AutoScrollViewPager) aq.id(R.id.vp_indiana).getView();
		mPageIndicator = (CirclePageIndicator) aq.id(R.id.cpi_indiana).getView();
		aq.id(R.id.btnPleaseFairy).clicked(this);
		aq.id(R.id.btnShop).clicked(this);
		aq.id(R.id.btnPrayCourse).clicked(this);
		initViewPager();
		tool = new MusicTool();
		haveVoice = SharedAccount.getInstance(act).getVoice();
		if(haveVoice){
			aq.id(R.id.iv_right).visible().image(R.drawable.i67);
		}else{
			aq.id(R.id.iv_right).visible().image(R.drawable.i03);
		}
		Load();
		
	}
	
	@Override
	public void onRightClick(View view) {
		// Turning sound off stops the player under the same monitor as Play, so it cannot
		// interleave with a player being created.
		if(haveVoice){
			synchronized (this) {
				haveVoice = false;
				if(mp != null){
					tool.stop(mp);
				}
			}
			aq.id(R.id.iv_right).visible().image(R.drawable.i03);
		}else{
			haveVoice = true;
			// Resetting church to -1 forces playType to see a change and build a fresh player for
			// the selected page.
			church = -1;
			playType(selectPosition);
			aq.id(R.id.iv_right).visible().image(R.drawable.i67);
		}
		SharedAccount.getInstance(act).putVoice(haveVoice);
	}
	
	/**
	 * Releases any previous player before making a new one; type 0 picks the buddhism track and
	 * any other value picks taoism.
	 */
	private synchronized void Play(int type) {
		if (closed || !haveVoice) {
			return;
		}
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		int RawId = 0;
		if (type == 0) {
			RawId = R.raw.buddhism;
		} else {
			RawId = R.raw.taoism;
		}
		mp = tool.createPlayer(act, RawId);
		tool.play(mp);
	}
	
	private synchronized void playType(int position){
		if(!haveVoice){
			return;
		}
		// A list of size 1 holds only the placeholder, so nothing plays until at least one real
		// item is loaded.
		if(listObject.size() < 2){
			return;
		}
		JSONObject obj = listObject.get(position);
		if(obj != null){
			final int church_ = obj.optInt("church");
			// church is updated before the thread runs, so a second call for the same church takes
			// the resume branch instead of starting another thread.
			if(church != church_){
				new Thread() {
					@Override
					public void run() {
						Play(church_);
					}
				}.start();
				church = church_;
			}else{
				boolean isStart = tool.start(mp);
				// If resuming fails, church is reset and the call recurses once; church now
				// differs, so the recursion takes the new-player branch.
				if(!isStart){
					church = -1;
					playType(position);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		close();
	}

	/**
	 * Runs from both finish and onDestroy, so it may run twice for one exit.
	 */
	private synchronized void close() {
		closed = true;
		tool.pause(mp);
		tool.stop(mp);
	}

	@Override
	public void finish() {
		super.finish();
		close();
	}

	private void initViewPager() {
		if (adapter == null) {
			adapter = new PrayAdapter(act, listObject,R.layout.item_pray_1);
		}
		mViewPager.setAdapter(adapter);
		mPageIndicator.setViewPager(mViewPager);
		// A one-day interval plus stopAutoScroll keeps the carousel from advancing by itself.
		mViewPager.setInterval(24*60*60*1000);
		mViewPager.stopAutoScroll();
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectPosition = position;
				playType(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter.setViewClick(new PrayAdapter.ViewClick() {

			@Override
			public void onViewClick(View v, int position, int type) {
				Bundle data = new Bundle();
				// With only the placeholder, or before any load, every click opens PleaseFairyAct.
				// Types 0 to 3 open the shop with the item and type, and type 4 shows the item's
				// description. On the last (placeholder) page, types 0 to 4 open PleaseFairyAct
				// instead.
				if(listObject.size() > 1){
					JSONObject obj = listObject.get(position);
					if(obj != null){
						switch (type) {
						case 0:
						case 1:
						case 2:
						case 3:
							if (position == listObject.size() - 1) {
								//请仙
								BaseStartActivity(PleaseFairyAct.class, data, 100);
							} else {
								data.putString("data", obj.toString());
								data.putInt("type", type);
								BaseStartActivity(TributeShopAct.class, data, 100);
							}
							break;
						case 4:
							if (position == listObject.size() - 1) {
								BaseStartActivity(PleaseFairyAct.class, data, 100);
							} else {
								showDesc(obj);
							}
							break;
						default:
							break;
						}
					}else{
						showToast("请前往请仙才来供奉噢！");
					}
				}else{
					BaseStartActivity(PleaseFairyAct.class, data, 100);
				}
			}
		});
	}
	
	/**
	 * Fills the dialog from the item's image, num, brief and desire fields, and its send button
	 * closes the dialog and asks for confirmation.
	 */
	protected void showDesc(final JSONObject obj) {
		builder = new MyDialog.Builder(act, R.layout.d_pary_desc);
		builder.create().show();
		AQuery aqu = new AQuery(builder.dialogView());
		ImageView ivJoss = (ImageView) aqu.id(R.id.ivJoss).getView();
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivJoss, R.drawable.a39);
		aqu.id(R.id.tvPrayDay).text("已祈福"+obj.optInt("num")+"天");
		aqu.id(R.id.tvDesc).text(getStr(obj.optString("brief"), ""));
		aqu.id(R.id.tvWish).text(getStr(obj.optString("desire"), ""));
		aqu.id(R.id.ivCancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		aqu.id(R.id.btnSend).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss1();
				showSendTip(obj);
			}
		});
	}
	
	public void showSendTip(final JSONObject obj){
		// Kept so that showTip can name the immortal after the send request succeeds.
		paryObj = obj;
		TipTitleToView tipTitleToView = new TipTitleToView();
		tipTitleToView.setData("一旦送仙回天将意味着您选择停止向此仙祈愿供奉，祈福数据记录将会清零，默认为实现愿望。请问是否确认要送仙回天?", "暂不", "确认");
		tipTitleToView.show(act);
		tipTitleToView.setListener(new TipTitleToView.ResultListener() {
			
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
				// Only the confirm button sends; any other button just closes the tip.
				case R.id.btnSubmit:
					LoadSend(obj);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The close icon is hidden, so the countdown is what dismisses the dialog, while Load
	 * refreshes the list at the same time.
	 */
	private void showTip(){
		builder2 = new MyDialog.Builder(act, R.layout.d_tip_1);
		builder2.create().show();
		AQuery aqu = new AQuery(builder2.dialogView());
		aqu.id(R.id.tvTip).text("已成功将"+getStr(paryObj.optString("name"), "仙人")+"仙送回，愿君安康");
		aqu.id(R.id.ivCancel).gone().clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder2.dismiss1();
			}
		});
		Countdown();
		Load();
	}
	
	private void Countdown(){
		time = 3;
		timer = new Timer();
		// Ticks at 0, 500 and 1000 ms bring time from 3 to 0, and the tick at 1500 ms posts the
		// dismiss, so the tip shows for about 1.5 s.
		timer.schedule(new TimeRunnable(), 0, 500);
	}
	
	int time = 0;
	public class TimeRunnable extends TimerTask {

		@Override
		public void run() {
			if (time >= 1) {
				time--;
			}else{
				act.runOnUiThread(new UIRun(0x01));
			}
		}
	}
	
	class UIRun implements Runnable{
		
		int type;
		private UIRun(int i) {
			this.type = i;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				// Cancelling the timer and dismissing the dialog happen on the UI thread because
				// they come through runOnUiThread.
				timer.cancel();
				builder2.dismiss1();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		JSONObject obj = null;
		// Guards selectPosition against a list shorter than the last selected page; with no item,
		// the shop opens without data.
		if(listObject.size() > selectPosition){
			obj = listObject.get(selectPosition);
		}
		switch (v.getId()) {
		case R.id.btnShop:
			if(obj != null){
				data.putString("data", obj.toString());
				BaseStartActivity(TributeShopAct.class, data, 100);
			}else{
				BaseStartActivity(TributeShopAct.class, data, 100);
			}
			break;
		case R.id.btnPleaseFairy:
			BaseStartActivity(PleaseFairyAct.class, data, 100);
			break;
		case R.id.btnPrayCourse:
			// The course screen opens only when isLogin returns true.
			if(isLogin(true, false)){
				BaseStartActivity(PrayCourseAct.class, data, 100);
			}
			break;
		default:
			break;
		}
	}
	
	private void Load() {
		LoadList();
		LoadLog();
	}
	
	private void LoadList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(0, CloubApi.immortalListMy, params, dataConstructor);
	}
	
	private void LoadLog() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(2, CloubApi.immortalCliffordLog, params, dataConstructor);
	}
	
	private void LoadSend(JSONObject obj){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("iiId", obj.optInt("iiId"));
		qtHttpClient.ajaxPost(1, CloubApi.immortalSend, params, dataConstructor);
	}
	
	
	/**
	 * Every request shows the loading indicator on start and hides it on end, whatever the
	 * outcome.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				ListData(data);
				break;
			case 1:
				showTip();
				break;
			case 2:
				showLog(data);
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
			// Any failed request, including a log or send request, resets the list to just the
			// placeholder.
			initListObject();
			adapter.notifyDataSetChanged();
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
	 * Set by initLoad when a child returns type 0; the next list response then jumps to the first
	 * page without animation and clears the flag.
	 */
	private boolean canOne = false;
	protected void ListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		initListObject();
		if(ja == null || ja.length() == 0){
		}else{
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if(obj != null){
					// Inserting at size-1 keeps the placeholder last: [P] becomes [A,P], then
					// [A,B,P].
					listObject.add(listObject.size() - 1,obj);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if(canOne){
			canOne = false;
			mViewPager.setCurrentItem(0, false);
			mPageIndicator.setCurrentItem(0);
		}
		// Called directly because the list refresh may not fire onPageSelected for the current
		// page.
		playType(mViewPager.getCurrentItem());
	}
	
	protected void showLog(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		if(ja != null && ja.length() > 0){
			String content = "\t\t\t\t";
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if(obj != null){
					// Entries are padded with tabs so the marquee shows gaps between them; the
					// next line swaps every "null" substring for 用户.
					content += obj.optString("content") + "\t\t\t\t\t\t\t\t\t\t\t";
				}
			}
			content = content.replace("null", "用户");
			title.setText(content);
			title.setEllipsize(TextUtils.TruncateAt.MARQUEE); //跑马灯效果
			title.setHorizontallyScrolling(true);
			// A repeat limit of -1 makes the marquee scroll without end.
			title.setMarqueeRepeatLimit(-1);
			title.setFocusableInTouchMode(true);
		}else{
			title.setEllipsize(TextUtils.TruncateAt.START); 
			title.setHorizontallyScrolling(false);
			title.setGravity(Gravity.CENTER);
			title.setText("祈福许愿");
		}
	}
	
	/**
	 * The placeholder carries only church 1, so its page plays the taoism track.
	 */
	private void initListObject(){
		listObject.clear();
		JSONObject obj = new JSONObject();
		try {
			obj.put("church", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listObject.add(obj);
	}
	
	/**
	 * Every return from a child reloads the list. Only an OK result for request 100 whose type is
	 * 0, or whose intent has no type extra (the default is 0), resets to the first page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if(data != null){
					int type = data.getIntExtra("type", 0);
					if(type == 0){
						initLoad(true);
					}else{
						initLoad(false);
					}
				}else{
					initLoad(false);
				}
				break;
			}
		}else{
			initLoad(false);
		}
	}
	
	private void initLoad(boolean can){
		canOne = can;
		Load();
	}
}
