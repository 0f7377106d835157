/*
 * Shows a paged list of wishes and lets a signed-in user bless one. LoadData posts list requests
 * and LoadLamp posts blessing requests. Both answer through the single dataConstructor callback,
 * which tells them apart by ajaxId. listObject is shared with WishSquareAdapter, and a successful
 * blessing edits the tapped row in place. Countdown then uses a background Timer and the UI thread
 * together to show a short tip and close it again.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.WishSquareAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingWishFgm extends QTBaseFragment {

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    /**
     * Page last requested. It starts at 1, goes up on load-more, and goes back down when a page
     * request fails.
     */
    private int pageNumber = 1;
    /**
     * Backing list shared with the adapter. Rows are the server's JSON objects and are edited in
     * place, so a notifyDataSetChanged call redraws the changes.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    private WishSquareAdapter adapter;
    /**
     * Row from the most recent tap. The blessing response updates whichever row this points to
     * when the response arrives.
     */
    private JSONObject obj;
    private MyDialog.Builder builder;
    private View tipView;
    private TextView tvTip;
    private ImageView ivCancel;
    /**
     * Drives the tip countdown. A new timer replaces it on each successful blessing.
     */
    private Timer timer;

    @Override
    public int bindLayout() {
        return R.layout.l_listview;
    }

    @Override
    public void initView(View view) {
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        initListView();
    }

    /**
     * The adapter is created once and kept, so re-creating the view reuses the same listObject
     * rows.
     */
    private void initListView() {
        if (adapter == null)
            adapter = new WishSquareAdapter(act, listObject, R.layout.item_wish_1);
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);

        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listObject.clear();
                // Goes back to page 1. LoadData then tells the adapter that the list is now empty.
                pageNumber = 1;
                LoadData(pageNumber);
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; a failed request rolls it back in fail.
                pageNumber++;
                LoadData(pageNumber);
            }
        });

        adapter.setViewClick(new WishSquareAdapter.ViewClick() {
            @Override
            public void onViewClick(View v, int position) {
                // The blessing is only sent when isLogin(true, false) returns true.
                if (isLogin(true, false)) {
                    obj = listObject.get(position);
                    if (obj != null) {
                        LoadLamp(obj.optInt("lampOnId"));
                    }
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so coming back to this screen always rebuilds the
        // list.
        pageNumber = 1;
        LoadData(pageNumber);
    }

    private void LoadData(int pageNumber) {

        // Page 1 empties the list at once, so stale rows disappear before the response arrives.
        // Later pages only append.
        if (pageNumber == 1) {
            listObject.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("type", 1);//祝福
        params.put("pageNumber", pageNumber);
        // Ten rows per page. The server's lastPage flag, not this size, decides when load-more
        // stops.
        params.put("pageSize", 10);
        // ajaxId 0 sends the response to LampSquareData in dataConstructor.
        qtHttpClient.ajaxPost(0, CloubApi.lampPageSquare, params, dataConstructor);
    }

    private void LoadLamp(int lampOnId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("lampOnId", lampOnId);//心愿id
        // ajaxId 1 marks this as the blessing request in every callback below.
        qtHttpClient.ajaxPost(1, CloubApi.lampClifford, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {

            int code = data.optInt("code");
            String desc = data.optString("desc");

            switch (ajaxId) {
                case 0://莲花灯广场列表
                    LampSquareData(data);
                    break;
                case 1:
                    // On code 1 the tapped row is edited in place. For example, blessNum 4 becomes
                    // 5 and hadClifford becomes true, so the row updates without a reload.
                    if (code == 1) {
                        try {
                            obj.put("hadClifford", true);
                            int blessNum = obj.optInt("blessNum");
                            obj.put("blessNum", blessNum + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        Countdown();
                    } else {
                        showToast(desc);
                    }
                    break;

            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            toLogin();
        }

        @Override
        public void start(int ajaxId) {
            // Only the blessing request shows the loading dialog. List loads rely on the refresh
            // and load-more indicators instead.
            switch (ajaxId) {
                case 1:
                    showLoading();
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            // Runs after every request, so the dialog and both indicators are reset whichever
            // request finished.
            hiddenLoading();
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Undoes the increment from onLoadMore, so the next load-more asks for the same page
            // again. Page 1 is never decremented.
            if (ajaxId == 0 && pageNumber > 1) {
                pageNumber--;
            }
        }

    };

    /**
     * Builds a new dialog on each call and keeps it in builder so the countdown can close it. The
     * cancel icon is hidden, so this code closes the tip only through dismiss1.
     */
    protected void showTip(String title) {
        builder = new MyDialog.Builder(act, R.layout.d_tip_1);
        builder.create().show();
        tipView = builder.dialogView();
        tvTip = (TextView) tipView.findViewById(R.id.tvTip);
        tvTip.setText(title);
        ivCancel = (ImageView) tipView.findViewById(R.id.ivCancel);
        ivCancel.setVisibility(View.GONE);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
    }

    int time = 0;

    /**
     * Ticks every 500 ms starting at once, with time at 3. Tick 1 posts the tip and sets time to
     * 2, tick 2 sets 1, tick 3 sets 0, and tick 4 (about 1.5 s in) posts UIRun(1). A countdown
     * that is still running is cancelled and its dialog closed first.
     */
    private void Countdown() {
        time = 3;
        if (timer != null) {
            timer.cancel();
            if (builder != null) {
                builder.dismiss1();
            }
        }
        timer = new Timer();
        timer.schedule(new TimeRunnable(), 0, 500);
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Runs on the UI thread. Type 1 stops the timer and closes the tip; any other type does
     * nothing.
     */
    class UIRun implements Runnable {
        int type;

        private UIRun(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 1:
                    timer.cancel();
                    builder.dismiss1();
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so all dialog work is posted to the UI thread with
     * runOnUiThread.
     */
    public class TimeRunnable extends TimerTask {
        @Override
        public void run() {
            if (time >= 1) {
                if (time == 3) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTip("为他祈福成功");
                        }
                    });
                }
                time--;
            } else {
                act.runOnUiThread(new UIRun(1));
            }
        }
    }


    /**
     * Applies one page of the list response. firstPage clears the existing rows, lastPage puts the
     * footer in its end state, and each non-null element of list is appended. If there is no data
     * object, nothing changes and the adapter is not notified.
     */
    protected void LampSquareData(JSONObject data) {
        JSONObject dataObject = data.optJSONObject("data");
        if (dataObject != null) {
            boolean firstPage = dataObject.optBoolean("firstPage");
            if (firstPage) {
                listObject.clear();
            }
            boolean lastPage = dataObject.optBoolean("lastPage");
            if (lastPage) {
                listView.onLoadEnd();
            } else {
                listView.onLoadHave();
            }
            JSONArray jsonArray = dataObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        listObject.add(obj);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }
}
