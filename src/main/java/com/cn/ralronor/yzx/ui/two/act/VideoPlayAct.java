/*
 * Shows one video's detail page: on creation it posts a fetch keyed by the id from the launch
 * bundle, and the shared callback fills the cover image, title, collapsible description, like
 * count, like and collect icons and a teacher list from the reply. The reply's "data" object is
 * kept in obj and serves as the page's state. The like and collect buttons post toggle requests,
 * and on success the callback flips the cached flags through setZan and setCollect, which write
 * them back into obj and restyle the views. Tapping the play icon passes the video url and name to
 * PlayVideoAct.
 */
package com.cn.ralronor.yzx.ui.two.act;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.VideoTeacherAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayAct extends QTBaseActivity implements View.OnClickListener {
	private VideoView videoView;
	private ImageView ivImage;
	private TextView tvDetails;
	private WithScrollListView listView;
	private VideoTeacherAdapter adapter;
	private RelativeLayout rlVideo;
	/**
	 * Video id from the launch bundle, sent with every request and with the share call; it stays 0
	 * when no bundle is given.
	 */
	private int id;
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	/**
	 * Null until a fetch reply carries "data", so the play, share, like and collect paths all
	 * check it before use.
	 */
	private JSONObject obj;
	/**
	 * Like count shown in tvZanNum; setZan moves it by one in each direction without asking the
	 * server again.
	 */
	private int zanNum;
	/**
	 * True means the next ChageDesc call collapses the description.
	 */
	private boolean isMax=true;
	/**
	 * The ajaxId picks the reply handler: 0 for LoadGet, 1 for LoadZan, 2 for LoadCollect.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			// Only the toggle cases check the result code; case 0 hands the whole reply to
			// GetData.
			int code = data.optInt("code");
			switch (ajaxId) {
				case 0:
					GetData(data);
					break;
				case 1:
					if (code == 1 && obj != null) {
						// The reply carries only a result code, so the new like state is derived
						// by flipping the flag cached in obj, which setZan then writes back.
						boolean isZan=obj.optBoolean("zan");
						setZan(!isZan);
					} 
					break;
				case 2:
					if (code == 1 && obj != null) {
						boolean isCollect = obj.optBoolean("collect");
						setCollect(!isCollect);
						// isCollect is the state before the toggle, so the tip shows only when the
						// video has just been collected.
						if(!isCollect){
							showTip("您已成功收藏该视频");
						}
					} 
					break;
			}		
		}
		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String msg) {
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}
		
		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}
	};
	@Override
	public int bindLayout() {
		return R.layout.a_video_play;
	}
	@Override
	public void initParms(Bundle parms) {
		if(parms!=null){
			id = parms.getInt("id");
		}
	}
	@Override
	public void initView() {
		setTitle("视频学堂", "", true);
		listView=(WithScrollListView) aq.id(R.id.listView).getView();
		listView.setFocusable(false);
		ivImage=(ImageView) aq.id(R.id.ivImage).getView();
		tvDetails=(TextView) aq.id(R.id.tvDetails).getView();
		videoView=(VideoView) aq.id(R.id.videoView).getView();
		rlVideo=(RelativeLayout) aq.id(R.id.rlVideo).getView();
		
		aq.id(R.id.llCollection).clicked(this);
		aq.id(R.id.llShare).clicked(this);
		aq.id(R.id.llZan).clicked(this);
		aq.id(R.id.tvDetailsMore).clicked(this);
		aq.id(R.id.ivPlay).clicked(this);
		initListView();
		initVideoView();
		// Called last so the views and the adapter exist before the reply arrives.
		Load();
	}
	private void initVideoView() {
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//定位父控件  
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}
	private void initListView() {
		// The adapter wraps listObject itself, so GetData only appends to that list and notifies.
		if(adapter==null){
			adapter=new VideoTeacherAdapter(act,listObject, R.layout.item_video_teacher);
		}
		listView.setAdapter(adapter);
	}
	@Override
	public void doBusiness(Context mContext) {}
	@Override
	public void onClick(View v) {
		Bundle data;
		switch(v.getId()){
			case R.id.ivPlay:
				if(obj!=null){
					String url = obj.optString("url");
					if(!StringUtil.isEmpty(url)){
						data=new Bundle();
						data.putString("data", url);
						data.putString("title", obj.optString("name"));
						BaseStartActivity(PlayVideoAct.class, data);
					}
				}
				break;
			case R.id.tvDetailsMore:
				ChageDesc();
				break;
			case R.id.llZan:
				// The toggle request is sent only when isLogin returns true.
				if(isLogin(true, false)){
					LoadZan();
				}
				break;
			case R.id.llCollection:
				if(isLogin(true, false)){
					LoadCollect();
				}
				break;
			case R.id.llShare:
				if(obj!=null){
					// The share title uses whatever tvName shows at that moment, and the image
					// path is taken from obj.
					share(3, "我正在观看【"+getStr(R.id.tvName)+"】,一起来看吧！", "你的好友正在观看视频!"+"干货连连，值得分享！", id,obj.optString("image"));
				}
				break;
		}
	}
	private void startPlay(String path) {
		Uri uri=Uri.parse(path);
		videoView=(VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
		videoView.setVideoURI(uri);
		videoView.start();
	}
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}
	/**
	 * Toggles between a one-line description with "更多>>" and an effectively unlimited one (10000
	 * lines) with "收起>>".
	 */
	private void ChageDesc() {
		if(isMax){
			tvDetails.setMaxLines(1);
			aq.id(R.id.tvDetailsMore).text("更多>>");
		}else{
			tvDetails.setMaxLines(10000);
			aq.id(R.id.tvDetailsMore).text("收起>>");
		}
		isMax=!isMax;
	}
	private MyDialog.Builder builder;
	private View tipView;
	private TextView tvTip;
	private ImageView ivCancel;
	private String masterName="";
	/**
	 * 显示提示弹窗
	 */
	private void showTip(String title) {
		// Each call builds a new dialog, and the cancel listener dismisses through the builder
		// field, which by then points to the newest one.
		builder=new MyDialog.Builder(act,R.layout.d_lighton_activity_rules);
		builder.create().show();
		tipView=builder.dialogView();
		tvTip=(TextView) tipView.findViewById(R.id.tvTip);
		ivCancel=(ImageView) tipView.findViewById(R.id.ivCancel);
		tvTip.setText(title);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
	}
	private void Load() {
		LoadGet();
	}
	private void LoadGet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(0, CloubApi.videoGet, params, dataConstructor);
	}
	private void LoadZan() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(1, CloubApi.videoZan, params, dataConstructor);
	}
	private void LoadCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId",UserData.getInstance().getSessionId());
		params.put("id", id);
		qtHttpClient.ajaxPost(2, CloubApi.videoCollect, params, dataConstructor);
	}
	protected void GetData(JSONObject data) {
		obj=data.optJSONObject("data");
		if(obj!=null){
			// The image path from the reply is relative and gets the image server prefix; b11 is
			// the placeholder.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+obj.optString("image"), ivImage, R.drawable.b11);
			aq.id(R.id.tvName).text(getStr(obj.optString("name"),""));
			aq.id(R.id.tvDetails).text(getStr(obj.optString("details"),""));
			// isMax starts true, so the first load collapses the description to one line and the
			// button offers "更多>>".
			ChageDesc();
			// Read before setZan because setZan adds or removes one from it.
			zanNum=obj.optInt("zanNum");
			boolean isCollect=obj.optBoolean("collect");
			boolean isZan=obj.optBoolean("zan");
			setCollect(isCollect);
			setZan(isZan);
			// Read again to undo setZan's adjustment: with zanNum 5 and zan true, setZan makes it
			// 6, and this line resets it to 5 for display.
			zanNum=obj.optInt("zanNum");
			aq.id(R.id.tvZanNum).text(String.valueOf(zanNum));
			JSONArray ja = obj.optJSONArray("masterList");
			// The list is appended to and not cleared first.
			if(ja!=null&&ja.length()!=0){
				for(int i=0;i<ja.length();i++){
					// This local obj shadows the field, so the page's video object is left
					// untouched by the loop.
					JSONObject obj=ja.optJSONObject(i);
					if(obj!=null){
						// After the loop masterName holds the last teacher's name.
						masterName=obj.optString("name");
						listObject.add(obj);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 点赞
	 * @param isZan
	 */
	private void setZan(boolean isZan){
		// obj must be non-null here; both callers check it first.
		try {
			obj.put("zan", isZan);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(isZan){
			// With a count of 5, liking shows 6, and unliking afterwards shows 5 again.
			zanNum++;
			aq.id(R.id.tvZanNum).textColor(getResources().getColor(R.color.colorB96715));
			aq.id(R.id.ivZan).image(R.drawable.e19);
		}else{
			zanNum--;
			aq.id(R.id.tvZanNum).textColor(getResources().getColor(R.color.colorCCCCCC));
			aq.id(R.id.ivZan).image(R.drawable.e20);
		}
		aq.id(R.id.tvZanNum).text(String.valueOf(zanNum));
	}
	/**
	 * 收藏
	 * @param isCollect
	 */
	private void setCollect(boolean isCollect){
		try {
			obj.put("collect", isCollect);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike setZan, no count is kept for collections, only the icon and text color change.
		if(isCollect){
			aq.id(R.id.tvCollect).textColor(getResources().getColor(R.color.colorB96715));
			aq.id(R.id.ivCollect).image(R.drawable.e14);
		}else{
			aq.id(R.id.tvCollect).textColor(getResources().getColor(R.color.colorCCCCCC));
			aq.id(R.id.ivCollect).image(R.drawable.e15);
		}
	}
}
