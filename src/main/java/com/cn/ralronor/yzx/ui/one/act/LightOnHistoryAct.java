/*
 * Shows a paged list of lamp records from CloubApi.blMySignLamp, ten per request, with
 * pull-to-refresh and load-more. Both gestures only set pageNumber and call LoadData. The response
 * decides whether listObject is cleared (firstPage) and whether more can be loaded (lastPage);
 * pageNumber does not. listObject is handed to the adapter, and the adapter is notified after each
 * page that carries a data object.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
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
 * 点灯历史: the hall lamps I applied for, 10 a page; a row opens its lamp picture (MyLightAct).
 */
public class LightOnHistoryAct extends QTBaseActivity {

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    private LightOnAdapter adapter;
    /**
     * 1-based page to ask for next. Refresh resets it to 1 and each load-more adds one, so after
     * opening and three load-mores it is 4 and the request asks for rows 31 to 40.
     */
    private int pageNumber = 1;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    @Override
    public int bindLayout() {
        return R.layout.a_lighton_history;
    }

    @Override
    public void initView() {
        setTitle("点灯历史", "", true);
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        adapter = new LightOnAdapter(act, listObject, R.layout.item_lighton_history);
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                LoadData();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                LoadData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first page is requested as soon as the views are bound, while pageNumber is still 1.
        LoadData();
    }

    private void LoadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(0, CloubApi.blMySignLamp, params, new IDataConstructor() {
            @Override
            public void start(int ajaxId) {
            }

            @Override
            public void end(int ajaxId) {
                // Both indicators are stopped in end rather than in success, so the early return
                // for a missing data object does not leave them running.
                loadMoreView.setRefreshing(false);
                listView.onLoadComplete();
            }

            @Override
            public void success(int ajaxId, JSONObject data, AjaxStatus status) {
                JSONObject dt = data.optJSONObject("data");
                if (dt == null) {
                    return;
                }
                // Cleared only when the server flags the page as first, so a refresh replaces the
                // rows while later pages are appended.
                if (dt.optBoolean("firstPage")) {
                    listObject.clear();
                }
                // lastPage switches the list to its no-more state; otherwise load-more stays
                // available for the next scroll.
                if (dt.optBoolean("lastPage")) {
                    listView.onLoadEnd();
                } else {
                    listView.onLoadHave();
                }
                JSONArray ja = dt.optJSONArray("list");
                // A missing list array adds nothing, and null entries in it are skipped.
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    if (ja.optJSONObject(i) != null) {
                        listObject.add(ja.optJSONObject(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
                isLogin(true, true);
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }
}
