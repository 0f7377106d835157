/*
 * Shows a paged news list, with a swipeable header grid of label filters, and lets the user like
 * or unlike items. initView sends a label request and a first-page list request. Every reply
 * reaches one IDataConstructor, which routes it by request id: 0 for a list page, 1 for a like
 * toggle, 2 for labels. pageNumber and labelId are shared state: refresh resets to page 1,
 * load-more adds one, tapping a label resets to page 1 with that label's id, and a failed page
 * request moves the counter back.
 */
package com.cn.ralronor.yzx.ui.one.one2.fgm;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.InformationAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.page.MyGridViewAdapter;
import com.cn.ralronor.yzx.widget.page.MyViewPagerAdapter;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFgm extends QTBaseFragment {
    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    private InformationAdapter adapter;
    /**
     * 1-based page index sent with each list request; it is changed before the request and moved
     * back by fail() so that a failed load-more does not skip a page.
     */
    private int pageNumber = 1;
    /**
     * Number of header grid pages, computed in addHeaderView and reused by the page-change
     * listener to repaint the dots.
     */
    private int totalPage;
    /**
     * Label filter of the latest list request; refresh and load-more send it again so paging stays
     * within the chosen label.
     */
    private String labelId;
    /**
     * start() shows the loading overlay only while this is true; it is set true around the
     * label-tap request and cleared after the startup requests.
     */
    private boolean canLoad = true;
    /**
     * Backing list shared with the adapter; it is cleared, appended to and edited in place, then
     * redrawn with notifyDataSetChanged, so it must stay the same list instance.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    public static InformationFgm newInstance(String title) {
        return new InformationFgm();
    }
    @Override
    public int bindLayout() {
        return R.layout.f_information;
    }
    @Override
    public void initView(View view) {
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        initListView();
        // Labels are requested before the first page, but each reply is handled on its own,
        // whatever order they arrive in.
        Load();
        // Page 1 is loaded only when no items are held yet; otherwise the held items are shown
        // through the re-attached adapter.
        if (listObject.size() == 0) {
            pageNumber = 1;
            LoadData("");
        }
        canLoad = false;
    }
    /**
     * 初始化列表
     */
    private void initListView() {
        // The adapter is created once and reused, so a rebuilt view shows the same listObject.
        if (adapter == null) {
            adapter = new InformationAdapter(act, listObject, R.layout.item_information);
        }
        listView.setAdapter(adapter);
        adapter.setViewClick(new InformationAdapter.ViewClick() {
            @Override
            public void onViewClick(View view, int position) {
                // The tapped item object itself is passed, so the like reply can update exactly
                // that entry.
                LoadZan(listObject.get(position));
            }
        });
        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; the server's firstPage flag then makes ListData drop
                // the old items.
                pageNumber = 1;
                LoadData(labelId);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; fail() undoes it if this page cannot be loaded.
                pageNumber++;
                LoadData(labelId);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    /**
     *  数据请求
     */
    private void LoadData(String labelIdTemp) {
        // Stored so that refresh and load-more repeat the same filter.
        labelId = labelIdTemp;
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        // Each page holds at most 10 items.
        params.put("pageSize", 10);
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("labelId", labelIdTemp);
        qtHttpClient.ajaxPost(0, CloubApi.ifmPage, params, dataConstructor);
    }
    private JSONObject zanObj;
    /**
     * 点赞
     */
    private void LoadZan(JSONObject obj) {
        // Remembered so the id-1 reply handler knows which item to update.
        zanObj = obj;
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // optInt yields 0 when the item has no numeric id.
        params.put("ifmId", obj.optInt("id"));
        qtHttpClient.ajaxPost(1, CloubApi.ifmZan, params, dataConstructor);
    }
    /**
     * 资讯标签
     */
    private void Load() {
        Map<String, Object> params = new HashMap<>();
        qtHttpClient.ajaxPost(2, CloubApi.ifmLabel, params, dataConstructor);
    }
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void dataSuccess(int ajaxId, JSONObject jsonObject, AjaxStatus status) {
        }
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // code and desc are read for every request id, but only the like reply uses them.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
                case 1:
                    showToast(desc);
                    if (code == 1) {
                        JSONObject obj = zanObj;
                        if (obj != null) {
                            int zanNum = obj.optInt("zanNum");
                            try {
                                // The server's desc sets the direction: text containing the cancel
                                // word means unlike, so the count falls by one; otherwise it is a
                                // like and rises by one. Example: zanNum 5 becomes 4 after an
                                // unlike or 6 after a like.
                                if (desc.contains("取消")) {
                                    obj.put("isZan", false);
                                    obj.put("zanNum", zanNum - 1);
                                }else {
                                    obj.put("isZan", true);
                                    obj.put("zanNum", zanNum + 1);
                                }
                                // The item was edited in place inside listObject, so a redraw is
                                // enough to show the new count.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 2:
                    IfmLabelListData(data);
                    break;
            }
        }
        @Override
        public void fail(int ajaxId, JSONObject jsonObject, String msg) {
            // Moves a failed load-more back so the next scroll asks for the same page again.
            // Example: if page 3 fails, the counter returns to 2 and the next load-more asks for
            // 3. Page 1 is never decremented.
            if (ajaxId == 0 && pageNumber > 1) {
                pageNumber--;
            }
        }
        @Override
        public void start(int ajaxId) {
            if (canLoad) {
                showLoading();
            }
        }
        @Override
        public void end(int ajaxId) {
            // Runs for every request id, clearing the overlay, the refresh spinner and the
            // load-more footer whichever request finished.
            hiddenLoading();
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }
    };
    private View headerView;
    /**
     * Rebuilds the labels: a local entry named 全部 first, then each non-null object from the data
     * array, and finally rebuilds the header grid from them.
     */
    protected void IfmLabelListData(JSONObject data) {
        listData.clear();
        JSONObject allObj = new JSONObject();
        try {
            allObj.put("id", "");
            allObj.put("name", "全部");
            allObj.put("image", R.drawable.tt00);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listData.add(allObj);
        JSONArray ja = data.optJSONArray("data");
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    listData.add(obj);
                }
            }
        }
        addHeaderView();
    }
    /**
     * 资讯列表
     */
    protected void ListData(JSONObject data) {
        // Expects data to be an object with firstPage, lastPage and list; without it the list is
        // left untouched.
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            boolean firstPage = dt.optBoolean("firstPage");
            // On the first page the old items are dropped, so a refresh or a new label replaces
            // the list instead of adding to it.
            if (firstPage) {
                listObject.clear();
            }
            boolean lastPage = dt.optBoolean("lastPage");
            // lastPage puts the list into its no-more-data state; otherwise load-more stays
            // enabled.
            if (lastPage) {
                listView.onLoadEnd();
            }else {
                listView.onLoadHave();
            }
            JSONArray ja = dt.optJSONArray("list");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        listObject.add(obj);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    private ViewPager viewPager;
    private LinearLayout group;
    private ImageView[] ivPoints;
    /**
     * Labels per header grid page.
     */
    private int mPageSize = 8;
    private List<JSONObject> listData = new ArrayList<>();
    private List<View> viewPagerList = new ArrayList<>();
    /**
     * 头部视图
     */
    private void addHeaderView() {
        if (listData.size() == 0) {
            return;
        }
        if (headerView == null) {
            headerView = View.inflate(act, R.layout.inforamtion_top, null);
        }
        viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
        group = (LinearLayout) headerView.findViewById(R.id.points);
        // Number of grid pages needed; e.g. the local entry plus 12 labels makes 13 items, and
        // ceil(13 / 8.0) = 2 pages.
        totalPage = (int) Math.ceil(listData.size() * 1.0 / mPageSize);
        // Old pages, dots and page listeners are cleared so a repeated label reply rebuilds the
        // header instead of stacking onto it.
        viewPagerList.clear();
        group.removeAllViews();
        viewPager.clearOnPageChangeListeners();
        for (int i = 0; i < totalPage; i++) {
            GridView gridView = (GridView) View.inflate(act, R.layout.item_gridview, null);
            // Each page's adapter gets the full listData plus its own page index and the page
            // size.
            MyGridViewAdapter adapter = new MyGridViewAdapter(act, listData, i, mPageSize);
            gridView.setAdapter(adapter);
            adapter.setViewClick(new MyGridViewAdapter.ItemViewClick() {
                @Override
                public void OnViewClick(View view, int position) {
                    JSONObject obj = listData.get(position);
                    if (obj != null) {
                        // A label tap sets canLoad around the request so start() can show the
                        // overlay, restarts at page 1, and filters by this label's id.
                        canLoad = true;
                        pageNumber = 1;
                        LoadData(obj.optString("id"));
                        canLoad = false;
                    }
                }
            });
            viewPagerList.add(gridView);
        }
        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
        // Dots are built only when there is more than one page; the first dot starts out selected.
        if (totalPage > 1) {
            ivPoints = new ImageView[totalPage];
            for (int i = 0; i < totalPage; i++) {
                ivPoints[i] = new ImageView(act);
                if (i == 0) {
                    ivPoints[i].setImageResource(R.drawable.b03);
                }else {
                    ivPoints[i].setImageResource(R.drawable.b04);
                }
                ivPoints[i].setPadding(8, 8, 8, 8);
                group.addView(ivPoints[i]);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks the dot of the selected page and clears the rest.
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.drawable.b03);
                    }else {
                        ivPoints[i].setImageResource(R.drawable.b04);
                    }
                }
            }
        });

        listView.addHeaderView(headerView);
    }
}
