/*
 * Surname search screen that switches between a panel of recent search tags and a result list.
 * Submitting a search from the keyboard saves the keyword to SearchHistoryTool under one key and
 * requests matching surnames (request id 0). Tapping a tag runs the same request with that tag's
 * title. change() chooses which of the tag, list and empty panels are shown. One ResultListener
 * drives the loading spinner, the refresh indicator and the list footer, and passes replies to
 * analysis on the UI thread.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.HistoryAdapter;
import com.cn.ralronor.yzx.adapter.SpellSortedItemAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.act.FeedBackAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.SearchHistoryTool;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.flow.TagFlowLayout;
import com.cn.ralronor.yzx.widget.TipView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSurnameAct extends QTBaseActivity implements View.OnClickListener {
    /**
     * Storage key for this screen's search history; it is used for add, search and del.
     */
    private final String key = "data_surname";
    private EditText etText;
    private TagFlowLayout tagLayout;
    /**
     * Backing list of the history tag adapter, kept apart from listObject, which holds search
     * results.
     */
    private List<JSONObject> list = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private SearchHistoryTool historyTool;
    private LoadMoreListView listView;
    private RefreshAndLoadMoreView loadMoreView;
    /**
     * Last keyword submitted from the keyboard; pull-to-refresh reuses it. Searching by tapping a
     * tag does not update it.
     */
    private String keyword;
    private List<JSONObject> listObject = new ArrayList<>();
    SpellSortedItemAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.a_search_surname;
    }

    @Override
    public void initView() {
        setTitle("", "", true);
        etText = (EditText) aq.id(R.id.etText).getView();
        tagLayout = (TagFlowLayout) aq.id(R.id.tagLayout).getView();
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        aq.id(R.id.llDel).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.tvSearchTip).gone();
        etText.setInputType(InputType.TYPE_CLASS_TEXT);
        etText.setHint("搜索姓氏");
        historyTool = SearchHistoryTool.getInstance(act);
        initEt();
        initListView();
        showHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llDel:
                // Confirmation dialog; only its btnSubmit button clears the stored history and the
                // tags on screen.
                TipView tipView = new TipView();
                tipView.setData("确定要清空记录?", "取消", "确定");
                tipView.setListener(new TipView.ResultListener() {

                    @Override
                    public void onResultListener(View view) {
                        switch (view.getId()) {
                            case R.id.btnSubmit:
                                historyTool.del(key);
                                list.clear();
                                historyAdapter.notifyDataChanged();
                                break;
                        }
                    }
                });
                tipView.show(act);
                break;
            case R.id.btnEnter:
                // btnEnter opens the feedback screen.
                BaseStartActivity(FeedBackAct.class);
                break;
        }
    }

    private void initEt() {
        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search; returning false leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索的时候隐藏软键盘
                    keyword = etText.getText().toString();
                    // The keyword goes into history before the request is sent.
                    historyTool.add(key, keyword);
                    LoadList(keyword);
                    // The result panel is shown at once, before the reply arrives.
                    change(false, false);
                    View view = getCurrentFocus();
                    hideKeyboard(view.getWindowToken());

                }
                return false;
            }
        });
        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Clearing the box returns to the history tags; other edits do not start a search.
                if (StringUtil.isEmpty(str)) {
                    change(true, false);
                }
            }
        });
    }

    /**
     * All three panels are hidden first, then isHistory picks tags or list, and showNull adds the
     * empty notice. For example, change(true, true) from ListData shows the tags together with the
     * empty notice.
     */
    private void change(boolean isHistory, boolean showNull) {
        aq.id(R.id.llTag).gone();
        aq.id(R.id.llList).gone();
        aq.id(R.id.llNull).gone();
        if (isHistory) {
            // Reloads from storage, so keywords saved since the last display appear as tags.
            showHistory();
            aq.id(R.id.llTag).visible();
        } else {
            aq.id(R.id.llList).visible();
        }
        if (showNull) {
            aq.id(R.id.llNull).visible();
        }
    }

    private void showHistory() {
        list.clear();
        List<JSONObject> historyList = SearchHistoryTool.getInstance(act).search(key);
        if (historyList != null) {
            // At most the first 20 stored entries are shown as tags.
            if (historyList.size() > 20) {
                historyList = historyList.subList(0, 20);
            }
            list.addAll(historyList);
        }
        // The adapter is created once, but it is re-attached and its click handler is set again on
        // every call.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(list);
        }
        tagLayout.setAdapter(historyAdapter);
        historyAdapter.setViewClick(new HistoryAdapter.ViewClick() {
            @Override
            public void onViewClick(View v, int position) {
                search(position);
            }
        });
    }

    /**
     * Fills the box with the tag's "title" and searches for it, without adding it to history.
     * Because the text is not empty, the text watcher does not switch back to the tags.
     */
    private void search(int position) {
        JSONObject item = list.get(position);
        if (item != null) {
            change(false, false);
            String str = item.optString("title");
            etText.setText(str);
            LoadList(str);
        }
    }


    private void initListView() {
        if (adapter == null) {
            adapter = new SpellSortedItemAdapter(act, listObject, R.layout.item_spell_sorted_item);
        }
        adapter.setType(1);
        listView.setAdapter(adapter);
        listView.setRefreshAndLoadMoreView(loadMoreView);
        listView.onLoadEnd(false);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends the stored keyword, not the text currently in the box.
                LoadList(keyword);
            }
        });
    }

    /**
     * Every search uses request id 0, which analysis passes to ListData.
     */
    private void LoadList(String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.surnameList, params, listener);
    }


    /**
     * Code 2 sends the user to login; for id 0 any other code goes to ListData.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        if (code == 2) {
            isLogin(true, true);
        } else {
            switch (id) {
                case 0:
                    ListData(obj);
                    break;
            }
        }
    }

    private void ListData(JSONObject obj) {
        if (obj != null) {
            JSONArray ja = obj.optJSONArray("data");
            // Results are cleared before parsing, so a reply without a "data" array leaves the
            // list empty.
            listObject.clear();
            if (ja != null) {
                int len = ja.length();
                if (len != 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject item = ja.optJSONObject(i);
                        if (item != null) {
                            listObject.add(item);
                        }
                    }
                }
            }
            // An empty result shows the history tags with the empty notice.
            if (listObject.size() == 0) {
                change(true, true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //请求接口返回
    ResultListener listener = new ResultListener() {

        @Override
        public void state(int id, final boolean isStartOrEnd) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At the start of a request the spinner is shown; at the end it is hidden, the
                    // pull-to-refresh indicator stops and the footer is set to its end state.
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                        loadMoreView.setRefreshing(false);
                        listView.onLoadEnd();
                    }
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure only shows a toast; the panels and results are left as they were.
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // analysis runs on the UI thread because it changes panels and the adapter.
                    analysis(id, obj);
                }
            });
        }

    };
}
