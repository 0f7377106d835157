/*
 * Shows a paged list of service orders for one state filter and sends each row button to payment,
 * cancellation, live room, result, review, detail or chat screens. Pages come from the osPage
 * request through the shared dataConstructor, and ListData appends them into listObject, the same
 * list the SOrderAdapter draws. A row click records selectPosition, and a cancellation also
 * records operationObj. The replies for cancel (ajax id 1) and live-room start (ajax id 2) come
 * back to that same callback and read those fields. The list reloads from page 1 on resume, on
 * pull-to-refresh and when a review screen returns RESULT_OK.
 */
package com.cn.ralronor.yzx.ui.five.fgm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SOrderAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.ui.five.act.ServiceResultAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceResultDescAct;
import com.cn.ralronor.yzx.ui.five.v5.ServicePayOrderAct;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.ui.one.act.LightOrderDescAct;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceOrderDescAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayServiceAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipRightCancelView;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SOrderFgm extends QTBaseFragment {
    /**
     * Order-state filter sent with every page request; -1 sends none. The one-argument constructor
     * sets it and initParms restores it from the arguments.
     */
    private int state;
    protected MyDialog.Builder builder2;
    private LoadMoreListView listView;
    private SOrderAdapter adapter;
    private RefreshAndLoadMoreView loadMoreView;
    private boolean CanRef = false;
    /**
     * Page the next request asks for. It starts at 1, rises by one per load-more and drops back by
     * one when a page request fails, so the next load-more asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * Backing list shared with the adapter. ListData appends to it and clears it on a first page,
     * and row clicks index into it by adapter position.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    /**
     * Position of the last tapped row, read when the live-room reply (ajax id 2) arrives to pick
     * the order handed to the live screen; -1 until a row is tapped.
     */
    private int selectPosition = -1;
    /**
     * Countdown shown by showTip, kept in a field so the dialog's close button can stop it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Order picked for cancellation. The cancel reply updates it in place and showCancelError
     * reads its osId.
     */
    private JSONObject operationObj;

    public SOrderFgm() {
    }

    /**
     * Keeps the filter both in the field and in the arguments, so the no-argument constructor used
     * on recreation still gets it through initParms.
     */
    public SOrderFgm(int state_) {
        state = state_;
        Bundle args = new Bundle();
        args.putInt("state", state_);
        setArguments(args);
    }

    @Override
    public void initParms(Bundle parms) {
        // A fragment that the system recreates takes its state back from the arguments.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
        }
    }

    public void setCanRef(boolean canRef) {
        CanRef = canRef;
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

    private void initListView() {
        // The adapter is created only once, so a rebuilt view reuses it together with the rows
        // already in listObject.
        if (adapter == null) {
            adapter = new SOrderAdapter(act, listObject,
                    R.layout.item_service_order);
        }

        listView.setAdapter(adapter);

        listView.setRefreshAndLoadMoreView(loadMoreView);
        // 下拉刷新
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1; the reply's firstPage flag is what clears the
                // old rows.
                pageNumber = 1;
                LoadData(pageNumber);
            }
        });
        // 滑动抬起加载更多
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {

                // Advances before loading; fail() undoes the step for page requests.
                pageNumber++;
                LoadData(pageNumber);
            }
        });

        adapter.setViewClick(new SOrderAdapter.ViewClick() {

            @Override
            public void onViewClick(View v, int position, int type) {
                selectPosition = position;
                JSONObject obj = listObject.get(position);
                if (obj != null) {
                    int type_ = obj.optInt("type");
                    // This local state is the order's own state and shadows the fragment's filter
                    // field; cases 5 and 6 test it.
                    int state = obj.optInt("state");
                    // Parses osStartTime as yyyy-MM-dd HH:mm:ss. A missing or unparsable time
                    // leaves start null, which skips the time-based branches for button 0 and for
                    // streamState 0.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    int serviceState = obj.optInt("serviceState");
                    String osStartTime = obj.optString("osStartTime");
                    Date start = null;
                    try {
                        if (!StringUtil.isEmpty(osStartTime)) {
                            start = sdf.parse(osStartTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Bundle data = new Bundle();
                    switch (type) {
                        case 0:
                            // 取消订单
                            if (start != null) {
                                Date date = new Date();
                                long c = 0;
                                if (start != null) {
                                    c = Math.abs(date.getTime() - start.getTime());
                                }
                                // The gap is absolute, so the fee notice appears within two days
                                // on either side of the start. Example: a start 30 hours away
                                // gives c = 108,000,000 ms, under 172,800,000, so the 20% fee
                                // notice shows; a start 3 days away gets the plain confirmation
                                // instead.
                                long lose = 2 * 24 * 60 * 60 * 1000; // 2天
                                if (c < lose) {
                                    showNotice("本次操作将扣取预约费¥" + obj.optDouble("count") + "的20%", obj, type);
                                } else {
                                    showNotice("确定要取消此订单?", obj, type);
                                }
                            }
                            break;
                        case 1:
                            // Type 4 orders pay through ServicePayOrderAct with the whole order;
                            // other types go through PayGoodsAct.
                            if (type_ == 4) {
                                toPay(obj);
                            } else {
                                toPay1(obj);
                            }
                            break;
                        case 2:
                            // streamState 0 is decided by the start time, 1 opens the room
                            // straight away, and 2 and 3 only show a toast.
                            int streamState = obj.optInt("streamState");
                            switch (streamState) {
                                case 0:
                                    if (start != null) {
                                        Date date = new Date();
                                        long c = 0;
                                        if (start != null) {
                                            c = Math.abs(date.getTime() - start.getTime());
                                        }
                                        // With c the absolute gap: more than 15 minutes past the
                                        // start means expired, and within 15 minutes either side
                                        // asks the server to open the room. More than 15 minutes
                                        // before the start shows a countdown for the remaining
                                        // time. Example: a start 40 minutes ahead gives c =
                                        // 2,400,000 ms, over 900,000 and in the future, so showTip
                                        // counts down 2,400,000 ms.
                                        long lose = 15 * 60 * 1000; // 15分钟
                                        if (c > lose && (date.getTime() > start.getTime())) {
                                            showToast("订单已失效");
                                        } else if (c < lose) {
                                            LoadRoomGet(obj.optInt("osId"));
                                        } else {
                                            showTip(obj, start.getTime() - date.getTime());
                                        }
                                    }
                                    break;
                                case 1:
                                    // 立即开始直播
                                    LoadRoomGet(obj.optInt("osId"));
                                    break;
                                case 2:
                                    showToast("服务结果待上传");
                                    break;
                                case 3:
                                    showToast("订单已失效");
                                    break;
                            }
                            break;
                        case 3:
                            showToast("服务结果待上传");
                            break;
                        case 4:
                            // 取消订单
                            showCancelOrderTip("是否确认取消订单?", obj, 0);
                            break;
                        case 5:
                            // Cases 5 and 6 open results only when the order state is not 2. Case
                            // 5 opens ServiceResultDescAct directly, while case 6 first asks the
                            // server whether a result exists.
                            if (state == 2) {
                                showToast("服务结果待上传");
                            } else {
                                data.putString("data", obj.toString());
                                data.putInt("type", 1);
                                BaseStartActivity(ServiceResultDescAct.class,
                                        data);
                            }
                            break;
                        case 6:
                            // 服务结果
                            if (state == 2) {
                                showToast("服务结果待上传");
                            } else {
                                getResult(obj);
                            }
                            break;
                        case 7:
                            if (type_ == 4) {
                                data.putString("data", obj.toString());
                                // Request code 100 is not handled in onActivityResult; the list
                                // still reloads when onResume runs on return.
                                BaseStartActivity(ServiceOrderDescAct.class,
                                        data, 100);
                            } else {
                                data.putString("data", obj.toString());
                                BaseStartActivity(LightOrderDescAct.class, data, 100);
                            }
                            break;
                        case 8:
                            // 我要评价
                            data.putInt("type", 1);
                            data.putString("data", obj.toString());
                            // Request code 103 makes onActivityResult reload page 1 when the
                            // review screen returns RESULT_OK.
                            BaseStartActivity(EvaAct.class, data, 103);
                            break;
                        case 9:
                            // 私聊
                            String aUserId = obj.optString("aUserId");
                            // Chat opens only when the order carries a non-empty aUserId.
                            if (!StringUtil.isEmpty(aUserId)) {
                                Bundle data1 = new Bundle();
                                data1.putInt("state", 1);
                                RCloudTool.getInstance().startPrivateChat(
                                        act, aUserId, obj.optString("aUserName"),
                                        data1);
                            }
                            break;
                    }
                }
            }
        });
    }

    // 光速找查看结果
    private void toLightResult(JSONObject obj) {
        Bundle data = new Bundle();
        data.putString("data", obj.toString());
        data.putInt("type", 0);
        BaseStartActivity(ServiceResultAct.class, data);
    }

    // 获取结果
    private void getResult(final JSONObject obj) {
        // Uses its own callback rather than dataConstructor, so its ajax id 0 never reaches
        // ListData. Code 1 opens the result screen, any other code shows a waiting toast, and
        // failures show nothing.
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderId", obj.optInt("id"));
        qtHttpClient.ajaxPost(0, CloubApi.osResult, params,
                new IDataConstructor() {

                    @Override
                    public void success(int ajaxId, JSONObject data,
                                        AjaxStatus status) {
                        int code = data.optInt("code");
                        String desc = data.optString("desc");
                        switch (ajaxId) {
                            case 0:
                                if (code == 1) {
                                    toLightResult(obj);
                                } else {
                                    showToast("结果尚未编辑，请耐心等待");
                                }
                                break;
                        }
                    }

                    @Override
                    public void start(int ajaxId) {

                    }

                    @Override
                    public void fail(int ajaxId, JSONObject data, String desc) {
                    }

                    @Override
                    public void end(int ajaxId) {
                    }

                    @Override
                    public void dataSuccess(int ajaxId, JSONObject data,
                                            AjaxStatus status) {
                    }
                });
    }

    // 取消订单安全提示
    private void showCancelOrderTip(String tip, final JSONObject obj, int type) {
        // Stored so the cancel reply in dataConstructor can update this order's row.
        operationObj = obj;
        TipTitleView tipView = new TipTitleView();
        tipView.setData(tip, "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {

            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        // 取消订单
                        CancelOrder(obj);
                        break;
                }
            }
        });
    }

    private void showTip(final JSONObject obj, long time) {
        builder2 = new MyDialog.Builder(act, R.layout.d_tip_1);
        builder2.create().show();
        final AQuery aqu = new AQuery(builder2.dialogView());
        // The dialog text starts empty and is filled in by the countdown's ticks.
        aqu.id(R.id.tvTip).text("");
        aqu.id(R.id.ivCancel).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the countdown before closing, so no tick writes into the dismissed dialog.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                builder2.dismiss1();
            }
        });
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");
        final String startTime = obj.optString("osStartTime");
        final String endTime = obj.optString("osEndTime");
        // Builds "date start-end" from fixed offsets: characters 0 to 10 are the date plus its
        // space and 11 to 15 are HH:mm. Both times must therefore follow the yyyy-MM-dd HH:mm:ss
        // layout.
        final String osTime = startTime.subSequence(0, 11) + " "
                + (startTime.subSequence(11, 16) + "-" + endTime.subSequence(11, 16));
        // Ticks once a second, and the field is replaced each time showTip runs.
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onFinish() {
                // On finish the remainder shows as zero, and the raw osStartTime replaces the
                // start-end range.
                date.setTime(0);
                aqu.id(R.id.tvTip).text(
                        "您所预约的服务时间为：\n" + obj.optString("osStartTime")
                                + "\n距服务时间还剩" + sdf.format(date));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                date.setTime(millisUntilFinished);
                // The formatter prints only the minutes and seconds of the remaining time, so
                // whole hours are added separately. Example: 5,430,000 ms left gives hour 1 and,
                // in a whole-hour time zone, 30分30秒.
                int hour = (int) (millisUntilFinished / (60 * 60 * 1000));
                aqu.id(R.id.tvTip).text(
                        "您所预约的服务时间为：\n" + osTime + "\n距服务时间还剩"
                                + hour + "时" + sdf.format(date));
            }
        };

        countDownTimer.start();
    }

    // 去支付
    private void toPay(JSONObject obj) {
        Bundle data = new Bundle();
        data.putString("data", obj.toString());
        BaseStartActivity(ServicePayOrderAct.class, data, 100);
    }

    // 去支付
    private void toPay1(JSONObject obj) {
        Bundle data = new Bundle();
        // PayGoodsAct gets the amount from count, the order number from orderNo and a fixed type
        // of 7.
        data.putDouble("price", obj.optDouble("count"));
        data.putString("orderId", obj.optString("orderNo"));
        data.putInt("type", 7);
        BaseStartActivity(PayGoodsAct.class, data, 100);
    }

    public void showNotice(String notice, final JSONObject obj, int type) {
        // Same confirmation flow as showCancelOrderTip, reached from button 0 after the two-day
        // check.
        operationObj = obj;
        TipTitleView tipView = new TipTitleView();
        tipView.setData(notice, "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {

            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        // 取消订单
                        CancelOrder(obj);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shared callback for the three requests this fragment sends, told apart by ajax id: 0 for the
     * page list, 1 for cancel, 2 for opening the live room.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void dataSuccess(int ajaxId, JSONObject data,
                                AjaxStatus status) {
            // On this path the fragment re-checks login through isLogin(true, true) and closes the
            // host activity instead of reading the data.
            isLogin(true, true);
            act.finish();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
                case 1:
                    // Code 1 marks the order state 8 in place so the row redraws without a reload.
                    // Code 3 shows showCancelError and marks streamState 1, so a later tap on
                    // button 2 opens the room at once.
                    if (code == 1) {
                        showToast(desc);
                        try {
                            operationObj.put("state", 8);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    } else if (code == 3) {
                        showCancelError(desc);
                        try {
                            operationObj.put("streamState", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(desc);
                    }
                    break;
                case 2:
                    if (code == 1) {
                        // selectPosition is the row tapped before the request, so the live screen
                        // gets that order's JSON.
                        JSONObject obj = listObject.get(selectPosition);
                        if (obj != null) {
                            Bundle b = new Bundle();
                            b.putString("data", obj.toString());
                            BaseStartActivity(LivePlayServiceAct.class, b);
                        }
                    } else {
                        showToast(desc);
                    }
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
            // Only cancel and live-room requests show the blocking loader; page loads rely on the
            // list's own indicators.
            if (ajaxId != 0) {
                showLoading();
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // A page that failed to load is asked for again by the next load-more.
            if (ajaxId == 0 && pageNumber > 1) {
                pageNumber--;
            }
        }

        @Override
        public void end(int ajaxId) {
            // Runs for every request, so the refresh spinner and the load-more footer are reset
            // even after a cancel or room request.
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();

            if (ajaxId != 0) {
                hiddenLoading();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, which also refreshes the list after returning from any
        // screen opened here.
        CanRef = false;
        pageNumber = 1;
        LoadData(pageNumber);
    }

    private void LoadData(int pageNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // A state of -1 sends no filter.
        if (state != -1) {
            params.put("state", state);
        }
        params.put("pageNumber", pageNumber);
        // Pages hold 10 orders, and ajax id 0 routes the reply to ListData.
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(0, CloubApi.osPage, params, dataConstructor);
    }

    // 取消订单
    private void CancelOrder(JSONObject obj) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderId", obj.optInt("id"));
        // Ajax id 1 selects the cancel branch of dataConstructor, which reads operationObj.
        qtHttpClient.ajaxPost(1, CloubApi.osCancel, params, dataConstructor);
    }

    // 直播
    private void LoadRoomGet(int osId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("osId", osId);
        // Ajax id 2 selects the live-room branch, which reads selectPosition.
        qtHttpClient.ajaxPost(2, CloubApi.osStartZb, params, dataConstructor);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    protected void ListData(JSONObject data) {
        // A missing data object changes nothing. A first page clears old rows before appending, a
        // last page switches the footer to its end state, and null entries in list are skipped.
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            boolean firstPage = dt.optBoolean("firstPage");
            if (firstPage) {
                listObject.clear();
            }

            boolean lastPage = dt.optBoolean("lastPage");
            if (lastPage) {
                listView.onLoadEnd();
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
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the review screen (request 103) forces a reload here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103: // 评价刷新
                    CanRef = false;
                    pageNumber = 1;
                    LoadData(pageNumber);

                    break;

                default:
                    break;
            }
        }
    }

    private void showCancelError(String tip) {
        // Offers to go to the live room. Its button reads osId from operationObj, the order whose
        // cancel the server refused.
        TipRightCancelView tipView = new TipRightCancelView();
        tipView.setData(tip, "提示", "前往直播");
        tipView.show(act);
        tipView.setListener(new TipRightCancelView.ResultListener() {

            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        LoadRoomGet(operationObj.optInt("osId"));
                        break;
                }
            }
        });
    }
}
