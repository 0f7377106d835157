package com.cn.ralronor.yzx.ui.four.fgm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.widget.title.AttachUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Plain list page whose only behaviour is passing the AttachUtil result to an optional listener on
 * each scroll event.
 */
public class ShopFgm extends QTBaseFragment {

    private String title;
    private ListView listView;
    private OnVPScrollListener listener;
    private ShopAdapter adapter;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments()!=null){
            title = getArguments().getString("title");
        }
    }

    public static ShopFgm newInstance(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("title", str);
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
        // The adapter is created once and stays bound to listObject if the view is rebuilt.
        if (adapter == null)
            adapter = new ShopAdapter(act, listObject, R.layout.item_shop);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times while scrolling. With no listener set, nothing is
                // computed.
                if(listener!=null){
                    boolean attach = AttachUtil.isAdapterViewAttach(view);
                    listener.onScrollListener(attach);
                }
            }
        });
    }

    public void setListener(OnVPScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the value of AttachUtil.isAdapterViewAttach for the list after every scroll
     * callback.
     */
    public interface OnVPScrollListener{
        void onScrollListener(boolean flag);
    }
}
