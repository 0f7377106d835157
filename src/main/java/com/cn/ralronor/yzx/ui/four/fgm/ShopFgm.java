/*
 * Lists goods groups for one label id and reports scroll position to an optional listener.
 * onAttach reads the label id from the arguments, initView binds the adapter over listObject and
 * installs the scroll callback, and onResume requests data only while the list is still empty. The
 * reply's "data" array is appended to listObject and the adapter is refreshed; the other callbacks
 * do nothing.
 */
package com.cn.ralronor.yzx.ui.four.fgm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.title.AttachUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One category's page of the shop: the "title" argument is the category (label) id; the shop's goods
 * groups (goods/list, as FourFgm loads them) are loaded with that category's goods only. Each scroll event passes the AttachUtil result to an optional listener.
 */
public class ShopFgm extends QTBaseFragment {

    private String labelId;
    private ListView listView;
    /**
     * Set through setListener and may stay null; onScroll reads whichever listener is current at
     * each event.
     */
    private OnVPScrollListener listener;
    private ShopAdapter adapter;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments()!=null){
            labelId = getArguments().getString("title");
        }
    }

    public static ShopFgm newInstance(String labelId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", labelId);
        ShopFgm fragment = new ShopFgm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.f_video_type;
    }

    @Override
    public void initView(View view) {
        listView = (ListView) aq.id(R.id.listView).getView();
        initListView();
    }

    private void initListView() {
        // Created once over listObject, so a rebuilt view shows rows already loaded.
        if (adapter == null)
            adapter = new ShopAdapter(act, listObject, R.layout.item_shop);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listener!=null){
                    // The attach check runs only when someone listens, so scrolling without a
                    // listener does no extra work.
                    boolean attach = AttachUtil.isAdapterViewAttach(view);
                    listener.onScrollListener(attach);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list, as on the first show, loads the category's goods.
        if (listObject.size() == 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("labelId", labelId);
            qtHttpClient.ajaxPost(0, CloubApi.goodsList, params, dataConstructor);
        }
    }

    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject object, AjaxStatus status) {
            // Rows are only appended, never cleared; because onResume requests only while the list
            // is empty, resuming after a non-empty load does not add them twice, while an empty
            // reply leaves the list empty and the next resume asks again.
            JSONArray ja = object.optJSONArray("data");
            for (int i = 0; ja != null && i < ja.length(); i++) {
                if (ja.optJSONObject(i) != null)
                    listObject.add(ja.optJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void fail(int ajaxId, JSONObject object, String desc) {
        }

        @Override
        public void end(int ajaxId) {
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject object, AjaxStatus status) {
        }
    };

    public void setListener(OnVPScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the attach flag on every scroll event of the list.
     */
    public interface OnVPScrollListener{
        void onScrollListener(boolean flag);
    }
}
