/*
 * Shows a paged list of ask records for one state, loaded from askPage ten rows at a time.
 * Pull-to-refresh goes back to page 1 and load-more moves to the next page. The list request (id
 * 0) and the per-user lookups (id 1) share one ResultListener, which moves each reply to the UI
 * thread and hands it to analysis by request id. On start it also walks the Rong conversation list
 * and fetches the profile of each peer not yet known to RCloudTool. Tapping a row opens
 * AskTotalDescAct with that row and the state.
 */
package com.cn.ralronor.yzx.ui.five.five2.fgm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AskTotalAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.five.five2.act.AskTotalDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AskTotalFgm extends QTBaseFragment {

    LoadMoreListView listView;
    RefreshAndLoadMoreView loadMoreView;
    private AskTotalAdapter adapter;
    /**
     * Backing list shared with the adapter; analysis changes it in place and then notifies the
     * adapter, so this instance must never be replaced.
     */
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    /**
     * One-based page sent to the server; load-more increments it before requesting, and a failed
     * list request steps it back so the next load-more retries the same page.
     */
    private int pageNumber = 1;

    /**
     * State filter sent as "state" with each list request and passed to the detail screen; it must
     * be set through setType before initView starts the first load, otherwise requests go out with
     * 0.
     */
    int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int bindLayout() {
        return R.layout.f_service_record;
    }

    @Override
    public void initView(View view) {

        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView)
                .getView();
        initListView();
    }

    private void initListView() {

        // The adapter is created only once and reused if initView runs again, so it keeps pointing
        // at the same listObject.
        if (adapter == null) {
            adapter = new AskTotalAdapter(act, listObject,
                    R.layout.item_ask_total);
        }
        listView.setAdapter(adapter);

        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh does not clear the rows here; they stay on screen until the
                        // reply marks firstPage, and analysis clears them then.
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into listObject.
                JSONObject item = listObject.get(position);
                if (item == null) {
                    showToast("用户信息异常");
                } else {
                    Bundle data = new Bundle();
                    // The row is serialised to a string because a Bundle cannot hold a JSONObject.
                    data.putString("data", item.toString());
                    data.putInt("state", type);
                    BaseStartActivity(AskTotalDescAct.class, data);
                }
            }
        });
        // The first page load and the conversation user scan both start as soon as the view is
        // built.
        LoadData();
        LoadConversationData();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Sends the session, the current page, a fixed page size of 10 and the state filter; the reply
     * reaches listener as id 0.
     */
    private void LoadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "10");
        params.put("state", type + "");
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.askPage, params,
                listener);
    }

    /**
     * For id 0 only the presence of the data object matters: firstPage clears the list, otherwise
     * rows are appended, and lastPage switches the footer to its end state. Example: page 1 with
     * firstPage true and 10 rows leaves 10 rows, then page 2 with lastPage true and 3 rows leaves
     * 13 and stops load-more. For id 1 only code 1 replies are applied.
     */
    private void analysis(int id, JSONObject data) {
        Log.i("Hello", "" + id + "," + data.toString());
        int code = data.optInt("code");
        switch (id) {
            case 0:
                JSONObject dt = data.optJSONObject("data");
                if (dt != null) {
                    boolean firstPage = dt.optBoolean("firstPage");
                    if (firstPage) {
                        listObject.clear();
                    }
                    boolean lastPage = dt.optBoolean("lastPage");
                    if (lastPage)
                        listView.onLoadEnd();
                    else
                        listView.onLoadHave();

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
                break;
            case 1:// users
                if (code == 1) {
                    MasterData(data);
                }
                break;
        }
    }

    /**
     * One callback serves both request ids, and each method posts its work to the UI thread before
     * touching views or the list.
     */
    ResultListener listener = new ResultListener() {

        @Override
        public void state(int id, boolean isStartOrEnd) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only the end event (isStartOrEnd false) stops the spinner and the load-more
                    // footer, and it does so for both ids.
                    if (!isStartOrEnd) {
                        loadMoreView.setRefreshing(false);
                        listView.onLoadComplete();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call, final Exception e) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only list failures roll the page back, and never below 1; a failed user
                    // lookup only shows the toast.
                    if (id == 0 && pageNumber > 1) {
                        pageNumber--;
                    }
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response,
                            final JSONObject obj) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * Reads the local Rong conversations and requests a profile for every target id that is still
     * unknown.
     */
    private void LoadConversationData() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (null != conversations && conversations.size() != 0) {
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation conversation = conversations.get(i);
                        if (null != conversation) {
                            UserInfo uinfo = getUserInfo(conversation.getTargetId());
                            if (uinfo.getUserId().equals("-1")) {
                                LoadUser(conversation.getTargetId());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("RONG", "" + errorCode);
            }
        });
    }

    /**
     * A user id of "-1" is treated as not yet known, so a profile fetch is started and the
     * placeholder is returned at once.
     */
    private UserInfo getUserInfo(String userId) {
        UserInfo uinfo = RCloudTool.getInstance().getUserInfo(userId);
        if (uinfo.getUserId().equals("-1")) {
            LoadUser(userId);
        }
        return uinfo;
    }

    /**
     * The reply arrives as id 1, so analysis passes it to MasterData.
     */
    private void LoadUser(String mUid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUid", mUid);
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.masterGet, params,
                listener);
    }

    /**
     * Registers the fetched user with RCloudTool; the avatar is the image base URL plus "head",
     * e.g. head "a.png" gives SERVLET_URL_IMAGE + "a.png".
     */
    protected void MasterData(JSONObject data) {
        master = data.optJSONObject("data");
        if (null != master) {
            String url = CloubApi.SERVLET_URL_IMAGE
                    + master.optString("head");
            String name = master.optString("name");

            int state = master.optInt("onLine");

            RCloudTool.getInstance().addUserInfo(master.optString("userId"),
                    name, url);
            try {
                // Copies the first price and discount under suffixed keys, next to the second
                // pair; optString yields "" for missing keys.
                master.put("askPrice1", master.optString("askPrice"));
                master.put("askPrice2", master.optString("askPrice2"));
                master.put("askdiscount1", master.optString("askDiscount"));
                master.put("askdiscount2", master.optString("askDiscount2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the profile from the latest id 1 reply; each new reply overwrites it.
     */
    private JSONObject master;
}
