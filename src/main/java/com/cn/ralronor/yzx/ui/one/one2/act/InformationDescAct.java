/*
 * Shows an article detail screen. It reads the article JSON from the launch bundle, fetches the
 * article's detail and a page of comments from the server, and renders the title, HTML body,
 * counters, related goods, comments and tipper avatars. Three kinds of post share one callback
 * object and are told apart by ajax id: 0 for detail plus a comments page, 1 for the like toggle
 * and 2 for the collect toggle. Pull-to-refresh, load-more and scroll-to-bottom all drive the
 * shared pageNumber; page 1 replaces the comment list and later pages append to it.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.InformationCommentAdapter;
import com.cn.ralronor.yzx.adapter.InformationLikeAdapter;
import com.cn.ralronor.yzx.adapter.RewardListAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.WebViewUtil;
import com.cn.ralronor.yzx.widget.CustomScrollView;
import com.cn.ralronor.yzx.widget.refresh.NoScrollLoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDescAct extends QTBaseActivity implements View.OnClickListener{
	/**
	 * The launch bundle, forwarded unchanged to the comment and reward screens.
	 */
	private Bundle data;
	/**
	 * obj is the article parsed from the launch bundle, and its "id" keys every request. dataObj
	 * is the latest "data" object from a detail response; it stays null until one arrives, so
	 * sharing falls back to an empty image.
	 */
	private JSONObject obj,dataObj;
	private WebView webView;
	private NoScrollLoadMoreListView listViewComment;
	private RefreshAndLoadMoreView loadMoreView;
	/**
	 * 1-based comment page; reset to 1 whenever the list must be rebuilt from scratch.
	 */
	private int pageNumber = 1;
	private WithScrollListView listViewLike;
	private List<JSONObject> listLike = new ArrayList<JSONObject>();
	private List<JSONObject> listComment = new ArrayList<JSONObject>();
	private CustomScrollView scrollView;
	private InformationLikeAdapter likeAdapter;
	private InformationCommentAdapter commentAdapter;
	private String title,content;
	private WithScrollGridView gridView;
	private RewardListAdapter rewardListAdapter;
	private List<JSONObject> rewardList = new ArrayList<JSONObject>();
	
	@Override
	public int bindLayout() {
		return R.layout.a_information_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		data = parms;
		String str = parms.getString("data");
		// A missing or empty "data" entry closes the screen before any request is built.
		if(StringUtils.isEmpty(str)){
			showToast("资讯信息异常");
			finish();
		}else{
			try {
				obj = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		setTitle("文章详情",R.drawable.article_icon_share,true);
		listViewComment = (NoScrollLoadMoreListView) aq.id(R.id.listViewComment).getView();
		loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
		listViewLike = (WithScrollListView) aq.id(R.id.listViewLike).getView();
		webView = aq.id(R.id.webView).getWebView();
		scrollView = (CustomScrollView) aq.id(R.id.scrollView).getView();
		gridView = (WithScrollGridView) aq.id(R.id.gridView).getView();
		aq.id(R.id.ivCollect).clicked(this);
		aq.id(R.id.ivShare).clicked(this);
		aq.id(R.id.ivZan).clicked(this);
		aq.id(R.id.ivReward).clicked(this);
		aq.id(R.id.tvToComment).clicked(this);
		// Adapters are bound before listeners are set and before the first request, because the
		// response handler calls notifyDataSetChanged on them.
		initListView();
		initRefreshLoad();
		Load();
	}
	
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		// Shares the title currently shown on screen and the article id, plus the image from the
		// latest detail response or an empty string before one has loaded.
		share(7, getStr(R.id.tvTitle), "点击这里就有答案，更多资讯等着你！",obj.optInt("id"),dataObj==null?"":dataObj.optString("image"));
	}

	@Override
	public void onClick(View v) {
		// Collect, reward, comment and like first pass through isLogin(true, false); share does
		// not. Reward and comment use request codes 101 and 100, which onActivityResult handles.
		switch (v.getId()) {
		case R.id.ivCollect:
			if(isLogin(true, false)) LoadCollect();
			break;
		case R.id.ivShare:
			share(7, getStr(R.id.tvTitle), "点击这里就有答案，更多资讯等着你！",obj.optInt("id"),dataObj==null?"":dataObj.optString("image"));
			break;
		case R.id.ivReward:
			if(isLogin(true, false)) BaseStartActivity(InformationRewardAct.class, data, 101);
			break;
		case R.id.tvToComment:
			if(isLogin(true, false)) BaseStartActivity(InformationCommentAct.class, data, 100);
			break;
		case R.id.ivZan:
			if(isLogin(true, false)) LoadZan();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The null checks keep existing adapters. Each adapter wraps its field list, so later code
	 * only mutates the list and calls notifyDataSetChanged.
	 */
	private void initListView() {
		if(likeAdapter==null)
			likeAdapter = new InformationLikeAdapter(act, listLike, R.layout.item_information_like);
		listViewLike.setAdapter(likeAdapter);
		if(commentAdapter==null)
			commentAdapter = new InformationCommentAdapter(act, listComment, R.layout.item_information_comment);
		listViewComment.setAdapter(commentAdapter);
		
		if(rewardListAdapter==null)
			rewardListAdapter = new RewardListAdapter(act, rewardList, R.layout.item_reward_list);
		gridView.setAdapter(rewardListAdapter);
	}
	
	private void initRefreshLoad() {
		listViewComment.setRefreshAndLoadMoreView(loadMoreView);

		loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 1 makes Comments clear the list instead of appending to it.
				pageNumber = 1;
				LoadData();
			}
		});
		listViewComment.setOnLoadMoreListener(new NoScrollLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				showToast("load");
				pageNumber++;
				LoadData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The comment list sits inside this scroll view, so reaching the bottom of the scroll also
		// requests the next comment page.
		scrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
			public void onScrollChanged(int top, int oldTop) {
				int last = listViewComment.getLastVisiblePosition();
				System.out.println("last:" + last + ", size:" + listComment.size());
				// Requests another page when the last visible position equals the number of loaded
				// comments and that number still differs from the server total.
				if (last == listComment.size() && listComment.size() != commentNum) {
					pageNumber++;
					LoadData();
				}
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				View view = scrollView.getChildAt(0);
				// Load the next page once when the scroll view reaches its bottom
				if (scrollView.getHeight() + scrollView.getScrollY() == view
						.getHeight()) {
					// _calCount counts consecutive callbacks while the view sits at the bottom.
					// Three bottom events give 1, 2, 3, but only the first loads a page. Leaving
					// the bottom resets the count, so lingering there does not fire repeated
					// requests.
					++_calCount;
					if(_calCount==1){
						// Once loaded comments match the total (10 of 10, say), no further page is
						// requested.
						if(listComment.size()!=commentNum){
							pageNumber++;
							LoadData();
						}
					}
				}else{
					_calCount = 0;
				}
		        
			}
			private int _calCount;
		});
	}
	
	private void Load() {
		LoadData();
	}

	/**
	 * Each call fetches the whole article detail together with one page of 10 comments. Ajax id 0
	 * routes the reply to ShowData.
	 */
	private void LoadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ifmId", obj.optInt("id"));
		params.put("pageNumber", pageNumber);
		params.put("pageSize", 10);
		qtHttpClient.ajaxPost(0, CloubApi.ifmGet, params, dataConstructor);
	}
	
	/**
	 * The server decides whether this likes or unlikes; the reply is handled under ajax id 1.
	 */
	private void LoadZan() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ifmId", obj.optInt("id"));
		qtHttpClient.ajaxPost(1, CloubApi.ifmZan, params, dataConstructor);
	}
	
	/**
	 * Collect toggle, handled under ajax id 2 in the same way as likes.
	 */
	private void LoadCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("ifmId", obj.optInt("id"));
		qtHttpClient.ajaxPost(2, CloubApi.ifmCollect, params, dataConstructor);
	}

	/**
	 * These are totals from the latest detail response. commentNum is also compared with the
	 * loaded comment count to decide whether more pages exist.
	 */
	private int commentNum = 0,zanNum=0,readNum=0;
	private boolean isZan=false,isCollected=false;
	/**
	 * Every page reply rewrites the header, counters, HTML body, goods and tipper list; only the
	 * comments depend on pageNumber. A reply without "data" changes nothing.
	 */
	private void ShowData(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if(obj!=null){
			dataObj = obj;
			title = obj.optString("title");
			content= obj.optString("remark");
			aq.id(R.id.tvTitle).text(getStr(title,""));
			aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"),""));
			
			loadHtml(obj.optString("content"));
			
			commentNum = obj.optInt("commentNum");
			zanNum = obj.optInt("zanNum");
			readNum = obj.optInt("readNum");
			isCollected = obj.optBoolean("isCollected");
			isZan = obj.optBoolean("isZan");
			aq.id(R.id.tvCommentNum).text("评论("+commentNum+")");
			showNum();
			
			
			JSONArray goodsList = obj.optJSONArray("goodsList");
			GoodsListData(goodsList);
			JSONObject comments = obj.optJSONObject("comments");
			if(comments!=null){
				JSONArray commentList = comments.optJSONArray("list");
				Comments(commentList);
			}
			
			int giveCount = obj.optInt("giveCount");
			aq.id(R.id.tvGiveCount).text(giveCount+"人打赏");
			JSONArray userHead = obj.optJSONArray("userHead");
			// The tipper list is replaced on every reply, and null entries are skipped.
			rewardList.clear();
			if(userHead!=null)
				for(int i=0;i<userHead.length();i++){
					JSONObject item = userHead.optJSONObject(i);
					if(item!=null) rewardList.add(item);
				}
			rewardListAdapter.notifyDataSetChanged();
			
		}
	}
	
	private void showNum(){
		aq.id(R.id.tvSize).text("阅读量"+readNum+" 点赞量"+zanNum+" 评论量"+commentNum);
		aq.id(R.id.ivZan).image(isZan?R.drawable.article_icon_alittlepraise:R.drawable.article_icon_nopraise);
		aq.id(R.id.ivCollect).image(isCollected?R.drawable.article_icon_collection:R.drawable.article_icon_notcollection);
	}

	private void Comments(JSONArray ja) {
		// With commentNum 25, page 1 leaves 10 items, page 2 leaves 20 and page 3 leaves 25. At
		// that point the size equals commentNum and onLoadEnd is called.
		if (pageNumber == 1)
			listComment.clear();
		if (ja != null && ja.length() > 0)
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null)
					listComment.add(obj);
			}
		if(listComment.size()==commentNum)
			listViewComment.onLoadEnd();
		else listViewComment.onLoadHave();
		commentAdapter.notifyDataSetChanged();
	}
	
	private void GoodsListData(JSONArray ja) {
		// A missing or empty goodsList keeps the previous items. The section is hidden only while
		// listLike is empty.
		if (ja != null && ja.length() > 0) {
			listLike.clear();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null)
					listLike.add(obj);
			}
		}
		likeAdapter.notifyDataSetChanged();
		if(listLike.size()==0)
			aq.id(R.id.llLike).gone();
		else aq.id(R.id.llLike).visible();
	}
	
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void start(int ajaxId) {
		
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			// Apart from this login check, dataSuccess does nothing; rendering happens in success.
			if(!isLogin(true, true)) return;
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");

			switch (ajaxId) {
			case 0:
				ShowData(data);
				break;
			case 1:
				showToast(desc);
				// Only code 1 updates local state. A desc containing 取消 is treated as an undo:
				// with zanNum 5 and isZan true, such a reply leaves 4 and false.
				if(code==1){
					// This obj is the activity's article field, since the anonymous class declares
					// none of its own.
					if(obj!=null){
						if(desc.contains("取消")){
							--zanNum;
							isZan = false;
						}
						else{
							++zanNum;
							isZan = true;
						}
						showNum();
					}
				}
				break;
			case 2:
				showToast(desc);
				if(code==1){
					if(obj!=null){
						// As with likes, 取消 in desc means the article was removed from the
						// collection. The counters line is redrawn without a new request.
						if(desc.contains("取消"))
							isCollected = false;
						else isCollected = true;
						showNum();
					}
				}
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
			
		}

		@Override
		public void end(int ajaxId) {
			// end runs for every request, including likes and collects, so the refresh spinner and
			// the load-more footer are always reset.
			loadMoreView.setRefreshing(false);
			listViewComment.onLoadComplete();
		
		}
	};
	private void loadHtml(String content) {
		WebViewUtil.loadHtml(webView, content);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both result codes only trigger a reload when the child activity returns RESULT_OK.
		// The reload starts again from page 1.
		if(resultCode==RESULT_OK){
			pageNumber = 1;
			switch (requestCode) {
			case 100:
				Load();
				break;
			case 101:
				Load();
				break;
			}
		}
	}
}
