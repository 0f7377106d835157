/*
 * Shows the user's practice score and grade above a paged list of practice records. Opening the
 * screen or pulling to refresh calls Load(false), which requests the score (request id 0) and
 * resets to page 1 before requesting records (request id 1); load-more only advances the page.
 * Both replies go through one ResultListener that switches to the UI thread, and analysis routes
 * each reply by request id and result code. Records are appended to listObject, which the adapter
 * shares and which is cleared only when the server flags the first page.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MyPracticeAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.refreshload.BaseRefreshLoadTool;
import com.cn.ralronor.yzx.utils.refreshload.RefreshLoadListener;
import com.cn.ralronor.yzx.widget.refresh.NoScrollNoLoadMoreListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的修行值
 */
public class MyPracticeAct extends QTBaseActivity {
    /**
     * Shared by reference with the adapter, so it is changed in place and the adapter is then
     * notified.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    private MyPracticeAdapter adapter;
    NoScrollNoLoadMoreListView listView;
    SmartRefreshLayout refreshLayout;
    TextView tvScore;
    /**
     * 1-based page sent with each record request; raised before a load-more request and lowered
     * again if that request fails.
     */
    int pageNumber = 1;//页码

    @Override
    public int bindLayout() {
        return R.layout.a_my_practice;
    }

    @Override
    public void initView() {
        setTitle("我的修行值","",true);
        listView = (NoScrollNoLoadMoreListView) aq.id(R.id.listView).getView();
        tvScore = (TextView) aq.id(R.id.tvScore).getView();
        listView.setFocusable(false);//去除焦点
        tvScore.requestFocus();//须在控件出来后,在把焦点定向到其它地方
        tvScore.setFocusable(true);//在设一次其它焦点属性
        initRefresh();
        initListView();
        // First load: fetches the score and page 1 of the records.
        Load(false);
    }

    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) aq.id(R.id.refreshLayout).getView();
        BaseRefreshLoadTool.InitRefreshLoad(refreshLayout, new RefreshLoadListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Load(false);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                Load(true);
                listView.setLoadMore(true);
            }
        });
    }

    private void initListView() {
        if (adapter == null) {
            adapter = new MyPracticeAdapter(act, listObject, R.layout.item_my_practice);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Load(true) requests only the next page; Load(false) requests the score and page 1. For
     * example, after two load-mores pageNumber is 3, and a refresh sets it back to 1.
     */
    private void Load(boolean isLoad) {
        if (isLoad) {
            pageNumber++;
        } else {
            LoadPracticeMy();
            pageNumber = 1;
        }
        LoadPracticePageRecord();
    }

    private void LoadPracticeMy() {
        String sessionId = UserData.getInstance().getSessionId();
        // Without a session the score request is skipped silently; the record request that follows
        // shows the login prompt.
        if (!StringUtil.isEmpty(sessionId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", sessionId);
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.practiceMy, params, listener);
        }
    }

    private void LoadPracticePageRecord() {
        String sessionId = UserData.getInstance().getSessionId();
        if (StringUtil.isEmpty(sessionId)) {
            isLogin(true, true);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", sessionId);
            params.put("pageNumber", "" + pageNumber);
            // The page size is fixed at 10 records per request.
            params.put("pageSize", "10");
            HttpTool.getInstance(act).HttpLoad(1, CloubApi.practicePageRecord, params, listener);
        }

    }

    /**
     * Code 2 sends the user to login whatever the request id; code 1 is shown; any other code is
     * ignored.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        if (code == 2) {
            isLogin(true, true);
        } else {
            switch (id) {
                case 0:
                    if (code == 1) {
                        ShowPracticeMy(obj);
                    }
                    break;
                case 1:
                    if (code == 1) {
                        showPracticePageRecord(obj);
                    }
                    break;
            }
        }
    }

    //修行值信息
    private void ShowPracticeMy(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            int score = data.optInt("score");
            int grade = data.optInt("grade");
            aq.id(R.id.tvScore).text(score + "");
            // Constant.grades is indexed directly by grade; a reply without "grade" gives index 0.
            aq.id(R.id.tvGrade).text(Constant.grades[grade]);
        }
    }

    private void showPracticePageRecord(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            // The server's firstPage flag decides clearing, not the local pageNumber, so a refresh
            // replaces the list only when the reply says it is the first page.
            boolean firstPage = dt.optBoolean("firstPage");
            if (firstPage) {
                listObject.clear();
            }
            boolean lastPage = dt.optBoolean("lastPage");
            // The lastPage flag switches the footer between "no more" and "more available".
            if (lastPage) {
                listView.onLoadEnd(); //没有更多
            } else {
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
            // Called even when nothing was added, so a cleared list is redrawn empty.
            adapter.notifyDataSetChanged();
        }
    }

    //请求接口返回
    ResultListener listener = new ResultListener() {

        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            // Callbacks are posted to the UI thread because they touch views. At the end of any
            // request for the record list, the footer leaves its loading state.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isStartOrEnd && id == 1) {
                        listView.onLoadEnd();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call, Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Undoes the increment from a failed load-more: going from page 2 to 3 and
                    // failing returns pageNumber to 2, so the next load-more asks for 3 again.
                    // Page 1 is never lowered.
                    if (id == 1 && pageNumber > 1) {
                        pageNumber--;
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
                    // Replies are parsed on the UI thread because analysis updates views and the
                    // adapter.
                    analysis(id, obj);
                }
            });
        }

    };

}
