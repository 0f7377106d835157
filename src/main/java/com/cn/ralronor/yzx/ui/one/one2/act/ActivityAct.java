/*
 * Shows a paged list of activities with pull-to-refresh and scroll-to-load-more. The shared
 * pageNumber is reset to 1 on refresh, or on resume when the list is empty, and is incremented on
 * load-more. LoadData then posts that page with a page size of 10. The callbacks route the reply
 * to ListData, which clears or appends rows according to the server's firstPage flag and tells the
 * list whether more pages remain. The fail and end callbacks stop the refresh spinner.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ActivityAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：活动
 */
public class ActivityAct extends QTBaseActivity{
    private LoadMoreListView listView;
    private ActivityAdapter adapter;
    private RefreshAndLoadMoreView loadMoreView;
    //页码：从1开始
    private int pageNumber = 1;
    /**
     * The adapter holds this same list instance, so rows change only by clearing and appending
     * here, followed by notifyDataSetChanged.
     */
    private List<JSONObject> listObject=new ArrayList<>();
    @Override
    public int bindLayout() {
        return R.layout.a_activity;
    }

    @Override
    public void initView() {
        setTitle("活动","",true);
        listView= (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView= (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        initListView();
    }
    private  void initListView(){
        // The adapter is created only once, so calling initListView again rebinds the same adapter
        // and list rather than losing the loaded rows.
        if (adapter==null){
            adapter=new ActivityAdapter(act, listObject,R.layout.item_activity);
        }
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);
        //下拉刷新监听
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and the server's firstPage flag in the reply is
                // what makes ListData drop the old rows.
                pageNumber = 1;
                LoadData();
            }
        });
        //上拉加载更多的监听
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so after pages 1 and 2 have loaded, the
                // next load-more asks for page 3.
                pageNumber++;
                LoadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens only when nothing is shown yet, so returning to this screen keeps the
        // pages already fetched.
        if (listObject.size()==0){
            pageNumber = 1;
            LoadData();
        }
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {

        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // Every request here uses id 0, so only that case is handled.
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true,true);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Fail calls onLoadEnd, the same call ListData makes for the last page.
            loadMoreView.setRefreshing(false);
            listView.onLoadEnd();
        }

        @Override
        public void end(int ajaxId) {
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }
    };

    private void LoadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);


        qtHttpClient.ajaxPost(0, CloubApi.activityPage, params, dataConstructor);
    }
    protected void ListData(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            // optBoolean gives false when the key is missing, so a reply without firstPage appends
            // to the existing rows instead of replacing them.
            boolean firstPage=dt.optBoolean("firstPage");
            //清空以前的数据
            if (firstPage) {
                listObject.clear();
            }
            //是否为最后一页
            boolean lastPage=dt.optBoolean("lastPage");
            // When lastPage is true the list is told no more pages exist; otherwise it is told
            // more can be loaded.
            if (lastPage){
                listView.onLoadEnd();
            }else{
                listView.onLoadHave();
            }
            JSONArray ja=dt.optJSONArray("list");
            // A missing or empty list adds nothing, and null entries are skipped.
            if (ja!=null&&ja.length()>0){
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj=ja.optJSONObject(i);
                    if (obj!=null){
                        listObject.add(obj);
                    }
                }
            }
            // The adapter is notified even when nothing was added, so a first page that cleared
            // the list still redraws as empty.
            adapter.notifyDataSetChanged();
        }
    }
}
