/*
 * Shows a paged, sortable list of goods for one label id, optionally narrowed by a keyword.
 * Pull-to-refresh, load-more, the two sort labels, setKeyword and onResume on an empty list each
 * set pageNumber and call LoadData, which posts to goodsPage with ajaxId 0. dataConstructor hands
 * the reply to ListData, which clears on the first page, appends rows and tells the list footer
 * whether more pages remain. pageNumber, sortOrder, keyword and listObject are shared by all these
 * paths, so each reload reads whatever sort and keyword are current.
 */
package com.cn.ralronor.yzx.ui.four.fgm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SearchShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShopFgm extends QTBaseFragment implements View.OnClickListener {

    /**
     * labelId comes from the "title" argument in onAttach; keyword is set only through setKeyword
     * and is left out of the request while empty.
     */
    private String labelId,keyword;

    private int pageNumber = 1;//页码
    /**
     * Tapping the sales label toggles between 2 and 3 and the price label between 4 and 5, so from
     * the start value 3 a first sales tap gives 2 and a first price tap gives 4.
     */
    private int sortOrder = 3;//2、3按销量排序，4、5按价格排序

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    private SearchShopAdapter adapter;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();


    /**
     * Called before the view exists, this only stores the keyword, and the first load from
     * onResume picks it up; once the list is built it restarts at page 1 with the spinner shown.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if(listView!=null){
            pageNumber = 1;
            loadMoreView.setRefreshing(true);
            LoadData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments()!=null){
            labelId = getArguments().getString("title");
        }
    }

    public static SearchShopFgm newInstance(String labelId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", labelId);
        SearchShopFgm fragment = new SearchShopFgm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.f_search_shop;
    }

    @Override
    public void initParms(Bundle parms) {}

    @Override
    public void initView(View view) {
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();

        aq.id(R.id.tvSell1).clicked(this);
        aq.id(R.id.tvPrice1).clicked(this);

        initListView();
    }

    /**
     * The adapter is created only once and wraps the same listObject, so rebuilding the view
     * reuses the rows already loaded.
     */
    private void initListView() {
        if(adapter==null)
            adapter = new SearchShopAdapter(act, listObject, R.layout.item_inthe);
        // labelId must be a numeric string. Integer.parseInt throws on null or on non-digits.
        adapter.setType(Integer.parseInt(labelId));
        listView.setAdapter(adapter);

        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears rows at once; ListData would also clear them when the first page
                // arrives.
                listObject.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                LoadData();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; fail steps it back if the load does not
                // succeed.
                pageNumber++;
                LoadData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Every request carries pageSize 10, the current sort as "ob" and the label id, so any change
     * to sortOrder or keyword applies from the next call onward.
     */
    private void LoadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        params.put("ob",sortOrder);
        params.put("labelId", labelId);
        if (!StringUtils.isEmpty(keyword))
            params.put("keyword", keyword);
        qtHttpClient.ajaxPost(0, CloubApi.goodsPage, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void start(int ajaxId) {

        }
        @Override
        public void success(int ajaxId, JSONObject obj, AjaxStatus as) {
            switch (ajaxId) {
            case 0:
                ListData(obj);
                break;
            default:
                break;
            }
        }
        @Override
        public void end(int ajaxId) {
            // Stops both the pull spinner and the load-more footer so neither stays in its loading
            // state.
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }
        @Override
        public void fail(int ajaxId, JSONObject obj, String errorStr) {
            // Stepping back keeps load-more retrying the same page, e.g. a failed page 4 returns
            // pageNumber to 3 and the next load-more asks for 4 again; page 1 is never lowered.
            if (ajaxId == 0 && pageNumber > 1)
                pageNumber--;
        }

        @Override
        public void dataSuccess(int action, JSONObject object, AjaxStatus status) {

        }
    };

    /**
     * Reads data.firstPage, data.lastPage and data.list; a reply without "data" leaves the list
     * unchanged, and null list entries are skipped.
     */
    protected void ListData(JSONObject object) {
        JSONObject dt = object.optJSONObject("data");
        if(dt!=null){
            boolean firstPage = dt.optBoolean("firstPage");
            // Sort changes and new keywords do not clear listObject themselves, so the old rows
            // stay visible until this first-page reply replaces them.
            if(firstPage)
                listObject.clear();

            boolean lastPage = dt.optBoolean("lastPage");
            if (lastPage)
                listView.onLoadEnd();
            else
                listView.onLoadHave();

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

    @Override
    public void onResume() {
        super.onResume();
        // An empty list loads page 1; otherwise the rows are only redrawn.
        if (listObject.size() == 0) {
            pageNumber = 1;
            LoadData();
        }else if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void doBusiness(Context mContext) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSell1:
                sortOrder = sortOrder==2?3:2;
                UpdateLoad();
                break;
            case R.id.tvPrice1:
                sortOrder = sortOrder==4?5:4;
                UpdateLoad();
                break;

        }
    }

    /**
     * Both labels are reset to black before the active one is highlighted, so only one sort label
     * is ever coloured; the list then reloads from page 1.
     */
    private void UpdateLoad() {
        aq.id(R.id.tvSell1).textColor(getResources().getColor(R.color.black));
        aq.id(R.id.tvPrice1).textColor(getResources().getColor(R.color.black));
        if(sortOrder==2||sortOrder==3){
            aq.id(R.id.tvSell1).textColor(getResources().getColor(R.color.colorB96914));
        }else
            aq.id(R.id.tvPrice1).textColor(getResources().getColor(R.color.colorB96914));
        pageNumber = 1;
        loadMoreView.setRefreshing(true);
        LoadData();
    }

}
