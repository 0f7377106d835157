/*
 * Shows a fixed grid of five service cells and opens VideoFortuneAct for the one tapped. initView
 * looks up the grid and its refresh container, then calls initGridView. initGridView wraps each
 * icon and title pair in a JSONObject, binds the adapter and wires the listeners. The refresh and
 * load-more listeners are empty, so only item clicks have an effect.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MoreServiceAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreGridView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreServiceAct extends QTBaseActivity {

    private LoadMoreGridView gridView;
    private RefreshAndLoadMoreView loadMoreView;

    /**
     * icons and titles are parallel arrays, and the loop reads titles[i] for each index of icons,
     * so both must keep the same length and order.
     */
    private int[] icons = {R.drawable.cc29, R.drawable.cc30, R.drawable.a04, R.drawable.bb65, R.drawable.a06};
    private String[] titles = {"风水服务", "改名命名", "择吉日", "在线看相", "流年测运"};
    private MoreServiceAdapter adapter;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    @Override
    public int bindLayout() {
        return com.cn.ralronor.yzx.R.layout.a_more_service;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        setTitle("更多", "", true);
        gridView = (LoadMoreGridView) aq.id(R.id.gridView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();

        initGridView();
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    private void initGridView() {
        if (adapter == null) {
            adapter = new MoreServiceAdapter(act, listObject, R.layout.item_onegv);
        }
        gridView.setAdapter(adapter);

        // Appends without clearing listObject first, so a second call to initGridView would show
        // every cell twice.
        for (int i = 0; i < icons.length; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("icon", icons[i]);
                obj.put("title", titles[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listObject.add(obj);
        }
        adapter.notifyDataSetChanged();

        gridView.setRefreshAndLoadMoreView(loadMoreView);
        //刷新绑定
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


            }
        });
        //加载更多绑定
        gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //列表item点击
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                // position is 0-based and type is 1-based. Tapping the third cell ("择吉日") sends
                // type 3, which VideoFortuneAct loads as the lucky-day detail. The fourth and
                // fifth cells send 4 and 5, which take VideoFortuneAct's booking branch.
                data.putInt("type", position+1);
                BaseStartActivity(VideoFortuneAct.class,data);

            }
        });
    }
}
