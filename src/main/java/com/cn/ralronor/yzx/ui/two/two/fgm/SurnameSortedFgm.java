/*
 * Shows a grid of surnames: either the full list (type 0) or the user's favourites, fetched 50 at
 * a time (type 1); tapping one opens SurNameAct with that item as JSON. The first load is posted
 * 200 ms after initView, pull-to-refresh restarts from page 1, and load-more asks for the next
 * favourites page. The full list is also kept in Constant.surnameList, so a later type 0 screen
 * can show it before its own request returns. Favourites requests go through a wrapper listener
 * that uses myListSeq and myListPending to keep only the newest request's answer before handing
 * off to the shared listener and analysis.
 */
package com.cn.ralronor.yzx.ui.two.two.fgm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SurnameSortedAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.two.two.act.SurNameAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurnameSortedFgm extends QTBaseFragment {

    @Override
    public int bindLayout() {
        return R.layout.f_surname_sorted;
    }

    // type:0-全部 1-我的收藏
    int type = 0;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            // getInt gives 0 when "type" is missing, so the default is the full list.
            type = parms.getInt("type");
        }
    }

    RefreshAndLoadMoreView loadMoreView;
    LoadMoreGridView gridView;

    @Override
    public void initView(View view) {

        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();

        initGridView();

        initRefresh();

        // The first load is posted with a 200 ms delay instead of running inline, so it starts
        // after initView has returned.
        mHandler.postDelayed(runnable, 200);
    }

    /**
     * ----------------------------refresh 刷新-------------------------------------
     **/

    private Handler mHandler = new Handler();

    private Runnable runnable = new Runnable() {
        public void run() {
            // Same reset as pull-to-refresh: page 1, so MyListData clears the list before adding.
            pageNumber = 1;
            Load();
        }
    };

    private void initRefresh() {
        gridView.setRefreshAndLoadMoreView(loadMoreView);

        // Only the full list gets onLoadEnd(false) here; it is never paged, since onLoadMore below
        // acts only for type 1.
        if (type == 0)
            gridView.onLoadEnd(false);

        // 设置下拉刷新事件
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                pageNumber = 1;
                Load();
            }
        });

        // 设置上拉加载事件
        gridView.setOnLoadMoreListener(new com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView.OnLoadMoreListener() {
            public void onLoadMore() {

                if (type == 1) {
                    // The next page is requested only when the list holds at least 50 items (the
                    // pageSize sent) and no favourites request is pending; e.g. 50 items after
                    // page 1 lead to page 2, while 12 items stop paging.
                    if (list.size() > 49 && !myListPending) {
                        pageNumber++;
                        Load();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /***************** about gridView 姓氏 按照拼音 顺序 排列 *******************/

    SurnameSortedAdapter adapter;
    List<JSONObject> list = new ArrayList<JSONObject>();

    private void initGridView() {

        if (adapter == null)
            adapter = new SurnameSortedAdapter(act, list, R.layout.item_surname_sorted);
        gridView.setAdapter(adapter);

        // Shows the list cached by the last full load right away, before any answer; this happens
        // only for type 0, since type 1 shows the user's favourites.
        if (type == 0 && Constant.surnameList.size() != 0) {
            Log.e("hello time:", "start");
            list.addAll(Constant.surnameList);
            adapter.notifyDataSetChanged();
            Log.e("hello time:", "end");
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = list.get(position);
                if (item != null) {
                    Bundle data = new Bundle();
                    data.putInt("type", 1);
                    // The item's whole JSON is sent as "data" with type 1, the same keys
                    // SurNameFgm.initParms reads for a surname detail.
                    data.putString("data", item.toString());
                    BaseStartActivity(SurNameAct.class, data);
                }
            }
        });
    }

    /****************** about 网络 ******************/

    private void Load() {

        if (type == 0) {
            //全部 姓氏列表
            LoadList();
        } else if (type == 1) {
            //我的收藏姓氏列表
            LoadMyList();
        }
    }

    /**
     * 全部 姓氏列表
     */
    private void LoadList() {
        Map<String, String> params = new HashMap<String, String>();
        // The full list comes from one request with an empty keyword and no paging parameters.
        params.put("keyword", "");
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.surnameList, params, listener);
    }

    /**
     * 我的收藏姓氏列表
     */
    private void LoadMyList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("pageNumber", "" + pageNumber);
        params.put("pageSize", "50");
        // Each call takes a new sequence number and marks a request as pending; the callbacks
        // compare their own seq with myListSeq, so an older request that answers late is ignored.
        final int seq = ++myListSeq;
        myListPending = true;
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.collectPageSurname, params, new ResultListener() {
            @Override
            public void state(final int id, final boolean isStartOrEnd) {
                // Start and end signals go straight to the shared listener, so the spinners stop
                // for id 1 even when the answer turns out stale.
                listener.state(id, isStartOrEnd);
            }

            @Override
            public void fail(final int id, final Call call, final Exception e) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the newest request undoes its page increment; e.g. a failed page 3
                        // sets pageNumber back to 2, so the next load-more asks for page 3 again.
                        // The toast below is shown for stale failures too.
                        if (seq == myListSeq) {
                            myListPending = false;
                            if (pageNumber > 1)
                                pageNumber--;
                        }
                    }
                });
                listener.fail(id, call, e);
            }

            @Override
            public void success(final int id, Call call, Response response, final JSONObject obj) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale answer is dropped entirely, without clearing pending or touching
                        // the list, because a newer request has taken over both.
                        if (seq == myListSeq) {
                            myListPending = false;
                            analysis(id, obj);
                        }
                    }
                });
            }
        });
    }

    // 0-全部姓氏列表 1-我的收藏姓氏列表
    ResultListener listener = new ResultListener() {
        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        //全部姓氏列表 在解析数据后停止动画
                        if (id != 0) {
                            hiddenLoading();
                            loadMoreView.setRefreshing(false);
                            gridView.onLoadEnd();
                        }
                    }
                }
            });
        }

        @Override
        public void fail(final int id, final Call call, final Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //全部姓氏列表 停止动画
                    if (id == 0) {
                        hiddenLoading();
                        loadMoreView.setRefreshing(false);
                        gridView.onLoadEnd();
                    }
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * 解析数据
     *
     * @param id
     * @param obj
     */
    private void analysis(int id, JSONObject obj) {

        int code = obj.optInt("code");

        // code 2 goes to isLogin(true, true) before either list handler.
        if (code == 2)
            isLogin(true, true);
        else
            switch (id) {
                //全部姓氏列表
                case 0:
                    ListData(obj);
                    break;
                //我的收藏姓氏列表
                case 1:
                    MyListData(obj);
                    break;
            }
    }

    /**
     * 展示 全部 姓氏列表
     *
     * @param obj
     */
    private void ListData(JSONObject obj) {

        if (obj != null) {
            JSONArray ja = obj.optJSONArray("data");

            // The full list is replaced, not appended; a missing or empty array leaves it empty,
            // and null entries are skipped.
            list.clear();

            if (ja != null) {
                int len = ja.length();
                if (len != 0) {

                    for (int i = 0; i < len; i++) {
                        JSONObject item = ja.optJSONObject(i);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            }

            // The shared cache is refilled with the same items, and initGridView copies from it
            // for the next full-list screen.
            Constant.surnameList.clear();
            Constant.surnameList.addAll(list);

            adapter.notifyDataSetChanged();
            //停止动画
            loadMoreView.setRefreshing(false);
            gridView.onLoadEnd();
            hiddenLoading();
        }
    }

    /**
     * Reset to 1 by the delayed first load and by pull-to-refresh; raised only in onLoadMore,
     * and lowered again when that page's request fails.
     */
    int pageNumber = 1;

    // Only the answer to the latest favourites request is used.
    int myListSeq = 0;
    /**
     * Set from LoadMyList until the newest request's answer or failure reaches the UI thread;
     * onLoadMore will not ask for a page while it is set.
     */
    boolean myListPending = false;

    /**
     * 展示 我的收藏姓氏列表
     *
     * @param obj
     */
    private void MyListData(JSONObject obj) {

        if (obj != null) {
            // An answer without a data object leaves the list unchanged; the items sit under
            // data.list, not directly under data as in the full list.
            JSONObject object = obj.optJSONObject("data");
            if (object != null) {
                JSONArray ja = object.optJSONArray("list");

                //只有第一页时清空, 加载更多时追加
                if (pageNumber == 1)
                    list.clear();

                // Later pages are appended; e.g. a page 2 with 50 items grows a 50-item list to
                // 100.
                if (ja != null) {
                    int len = ja.length();
                    if (len != 0) {

                        for (int i = 0; i < len; i++) {
                            JSONObject item = ja.optJSONObject(i);
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }
}
