/*
 * Shows a paged list of notices with contentType 1, refreshed by pull-down and extended by
 * load-more. onResume and refresh restart at page 1, while load-more advances pageNumber. Each
 * request posts with ajaxId 0 to dataConstructor. ListData then merges the returned page into
 * listObject, which the adapter displays.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NewsActivityAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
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
 * 活动
 */
public class NewsActivityFgm extends QTBaseFragment {

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    private NewsActivityAdapter adapter;
    /**
     * Page last requested; load-more raises it before the request, refresh and onResume reset it
     * to 1, and fail steps it back.
     */
    private int pageNumber = 1;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    @Override
    public int bindLayout() {
        return R.layout.l_listview;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        initListView();
    }

    private void initListView() {
        if (adapter == null)
            adapter = new NewsActivityAdapter(act, listObject, R.layout.item_newact);
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listObject.clear();
                pageNumber = 1;
                LoadData(pageNumber);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                LoadData(pageNumber);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the first page.
        pageNumber = 1;
        LoadData(pageNumber);
    }

    private void LoadData(int pageNumber) {
        // Clearing and notifying before the request removes stale rows at once instead of leaving
        // them until the response.
        if (pageNumber == 1) {
            listObject.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // contentType 1 selects this list; the same endpoint is called with 2 elsewhere.
        params.put("contentType", 1);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(0, CloubApi.noticePage, params, dataConstructor);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void end(int ajaxId) {
            // Stops both the refresh and load-more indicators after any request.
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Rolls the page back after a failed load-more so the same page is asked for next
            // time, with no message shown; the guard keeps it at 1 or more.
            if (ajaxId == 0 && pageNumber > 1)
                pageNumber--;
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // Opens login and closes the host activity.
            toLogin();
            act.finish();
        }
    };

    protected void ListData(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            // A first-page response replaces the list rather than appending to it.
            boolean firstPage = dt.optBoolean("firstPage");
            if (firstPage)
                listObject.clear();
            boolean lastPage = dt.optBoolean("lastPage");
            if (lastPage)
                listView.onLoadEnd();
            else
                listView.onLoadHave();

            // Only JSON object entries of data.list are appended; when data is absent, nothing
            // changes and the adapter is not notified.
            JSONArray ja = dt.optJSONArray("list");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null)
                        listObject.add(obj);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
