/*
 * Pages through masters from masterPage as ajaxId 1 and toggles following through masterAddFans as
 * ajaxId 2. Both requests answer through one dataConstructor keyed by ajaxId. Tapping a row stores
 * it in obj, and the follow response edits that stored row. Each loaded master is also registered
 * with RCloudTool, so a chat opened later shows the master's name and avatar.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.TeacherTeamAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists masters for the service id passed under the "title" key, with follow/unfollow and
 * starting a private chat.
 */
public class TeacherTeamFgm extends QTBaseFragment {

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    /**
     * Page last requested. It goes up on load-more and goes back down when a page request fails.
     */
    private int pageNumber = 1;
    private String serviceId;
    private List<JSONObject> listObject = new ArrayList<>();
    private TeacherTeamAdapter adapter;
    /**
     * Row from the most recent tap, which the follow response updates.
     */
    private JSONObject obj;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, serviceId stays null and is sent as null.
        if (getArguments() != null) {
            serviceId = getArguments().getString("title");
        }
    }

    /**
     * Putting serviceId in the arguments keeps it when the system recreates the fragment.
     */
    public static TeacherTeamFgm newInstance(String serviceId) {
        Bundle args = new Bundle();
        args.putString("title", serviceId);
        TeacherTeamFgm fragment = new TeacherTeamFgm();
        fragment.setArguments(args);
        return fragment;
    }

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

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so coming back to this screen keeps the rows and the
        // current page.
        if (listObject.size() == 0) {
            pageNumber = 1;
            LoadData(pageNumber);
        }
    }

    private void initListView() {
        if (adapter == null)
            adapter = new TeacherTeamAdapter(act, listObject, R.layout.item_teacher_team);
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);

        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The old rows stay visible until the response arrives. MasterData then clears
                // them because firstPage is true.
                pageNumber = 1;
                LoadData(pageNumber);
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                // Advanced before the request. fail rolls it back if the request errors.
                pageNumber++;
                LoadData(pageNumber);
            }
        });

        adapter.setViewClick(new TeacherTeamAdapter.ViewClick() {
            @Override
            public void onViewClick(View v, int position) {
                // Stored in obj so the follow response later updates this same row.
                obj = listObject.get(position);
                if (obj == null) {
                    showToast("大师信息异常");
                } else {
                    switch (v.getId()) {
                        case R.id.llFollow://关注/取消关注
                            if (isLogin(true, false)) {
                                LoadAddFans(obj.optInt("userId"));
                            }
                            break;
                        case R.id.btnQuestion://我要问事

                            if (isLogin(true, false)) {
                                Bundle data = new Bundle();
                                // The chat receives type 1 and the master's full JSON, as a
                                // string, in this Bundle.
                                data.putInt("type", 1);
                                data.putString("data", obj.toString());
                                //大师是否在线
                                int onLine = obj.optInt("onLine");//0:不在线；1：在线；其他：正忙
                                // Only 1 opens the chat. A 0 shows the offline toast, and any
                                // other value shows the busy toast.
                                if (onLine == 1) {

                                    // Registers the name and avatar before opening the chat. The
                                    // avatar URL is SERVLET_URL_IMAGE plus the head path.
                                    RCloudTool.getInstance().addUserInfo(obj.optString("userId"), obj.optString("name"), CloubApi.SERVLET_URL_IMAGE + obj.optString("head"));
                                    RCloudTool.getInstance().startPrivateChat(act, obj.optString("userId"), obj.optString("name"), data);
                                } else if (onLine == 0) {
                                    showToast("大师不在线,不能问事");
                                } else {
                                    showToast("大师忙碌,不能问事");
                                }
                            }

                            break;
                    }
                }
            }
        });

    }

    /**
     * mUid is the master's userId. The same request is sent whether the user is following or
     * unfollowing, and the new state is read from the response's desc.
     */
    private void LoadAddFans(int mUid) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUid", mUid);
        qtHttpClient.ajaxPost(2, CloubApi.masterAddFans, params, dataConstructor);
    }

    private void LoadData(int pageNumber) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        params.put("sessionId", UserData.getInstance().getSessionId());
        // Stays null when the fragment was created without arguments.
        params.put("serviceId", serviceId);//业务id
        // ajaxId 1 sends the response to MasterData.
        qtHttpClient.ajaxPost(1, CloubApi.masterPage, params, dataConstructor);
    }

    /**
     * Single callback for both requests, told apart by the ajaxId passed to ajaxPost: 1 for master
     * pages, 2 for following.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {

            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {

                case 1://大师数据
                    MasterData(data);
                    break;
                case 2:
                    // The follow state comes only from the exact desc text, and code is not
                    // checked. The success message sets isCare to 1; any other desc, including an
                    // error message, sets it to 0.
                    if (desc.equals("关注成功")) {
                        try {
                            obj.put("isCare", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            obj.put("isCare", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    showToast(desc);
                    break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }

        @Override
        public void start(int ajaxId) {
            // Only the follow request shows the loading dialog.
            switch (ajaxId) {
                case 2:
                    showLoading();
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            // Runs after every request, so the dialog, the refresh spinner and the load-more
            // footer are all reset.
            hiddenLoading();
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // Undoes the onLoadMore increment so the same page is asked for next time. Page 1 is
            // never decremented.
            if (ajaxId == 1 && pageNumber > 1) {
                pageNumber--;
            }

        }

    };

    /**
     * Applies one page of the master list. firstPage clears the old rows, lastPage sets the
     * footer's end state, and each non-null element is appended. If there is no data object,
     * nothing changes.
     */
    protected void MasterData(JSONObject data) {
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
                        //更新融云信息
                        RCloudTool.getInstance().addUserInfo(obj.optString("userId"), obj.optString("name"), CloubApi.SERVLET_URL_IMAGE + obj.optString("head"));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

}
