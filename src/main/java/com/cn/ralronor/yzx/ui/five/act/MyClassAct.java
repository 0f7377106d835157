/*
 * Lists the user's purchased videos page by page and lets the user like an entry or open it, with
 * a payment step first for paid entries. Every request goes through dataConstructor, keyed by
 * ajaxId: 0 loads a page, 1 toggles a like, and 2 creates an order. A payment runs showPayLook,
 * then showPay, then a password popup for payType 2 to 4, then LoadCreateOrder. A successful order
 * then either opens the video directly, starts Alipay on a background thread that reports through
 * mHandler, or starts WeChat, whose result arrives later through the PayReceiver broadcast.
 * selectObject and payType are set before the order request and read when its reply or the payment
 * result comes back.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MyClassAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.pay.PayVideoView;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassAct extends QTBaseActivity{
    private RefreshAndLoadMoreView loadMoreView;
    private LoadMoreListView listView;
    private MyClassAdapter adapter;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    /**
     * The entry whose like request is in flight; the ajaxId 1 reply mutates this same object in
     * place.
     */
    private JSONObject zanObj;
    /**
     * Set on every item click; ToDesc later opens this entry after a payment succeeds.
     */
    private JSONObject selectObject;
    
    /**
     * The page index starts at 1; refresh resets it to 1 and load-more increments it.
     */
    private int pageNumber = 1;
    @Override
    public int bindLayout() {
        return R.layout.a_my_class;
    }

    @Override
    public void initView() {
        setTitle("我的课程", "", true);
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq
                .id(R.id.loadMoreView).getView();
        viewTop = aq.id(R.id.viewTop).getView();
        initListView();
        initWx();
    }
    private IWXAPI wxApi;
    private View viewTop;
    private void initWx(){
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        // The receiver registered here is unregistered in onDestroy.
        initReceiver();
    }
    private void initReceiver(){
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        // The null check and the reset make sure unregisterReceiver runs at most once.
        if(payReceiver != null){
            act.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        super.onDestroy();
    }
    private void initListView(){
        if (adapter == null) {
            adapter = new MyClassAdapter(act, listObject, R.layout.item_master_video_1);
        }
        listView.setAdapter(adapter);
        pageNumber = 1;
        // The first page is requested here, before the refresh and load-more listeners are
        // attached.
        LoadData();
        listView.setRefreshAndLoadMoreView(loadMoreView);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                listObject.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                LoadData();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
            
            @Override
            public void onLoadMore() {
                // Advances to the next page before requesting it; ListData appends the returned
                // entries to the existing ones.
                pageNumber++;
                LoadData();
            }
        });
        adapter.setViewClickListener(new MyClassAdapter.ViewClickListener() {
            
            @Override
            public void Click(View v) {
                
            }

            @Override
            public void onViewClick(View v, int position) {
                // The position indexes listObject directly, since that list backs the adapter.
                final JSONObject obj = listObject.get(position);
                selectObject = obj;
                switch (v.getId()) {
                    case R.id.llItem:
                        int type = obj.optInt("type");
                        int needBuy = obj.optInt("needBuy");//0-免费
                        // Only type 1 with a nonzero needBuy goes to payment, and only after the
                        // login check. Example: type 1 with needBuy 0, or any other type, opens
                        // VideoPlayAct with the entry id.
                        if(type == 1 && needBuy != 0){
                            if(isLogin(true,false)){
                                showPayLook(obj);
                            }
                        }else{
                            Bundle data = new Bundle();
                            data.putInt("id", obj.optInt("id"));
                            BaseStartActivity(VideoPlayAct.class, data);
                        }
                        break;
                    case R.id.llZan:
                        if(isLogin(true,false)){
                            // zanObj is recorded before the request so that the reply knows which
                            // entry to flip.
                            zanObj = obj;
                            LoadZan(obj.optInt("id"));
                        }
                        break;

                    default:
                        break;
                }
                
            }
        });
    }
    PayVideoView payVideoView;
    /**
     * Tapping the action in the video popup continues to showPay with the same entry.
     */
    public void showPayLook(final JSONObject obj) {
        payVideoView = new PayVideoView();
        payVideoView.show(act, obj);
        payVideoView.setViewClick(new PayVideoView.ViewClick() {
            @Override
            public void onViewClick(View view) {
                showPay(obj);
            }
        });
    }
    
    PayPwdPopupWindow payPwd;
    private void showPayPwd(final JSONObject obj){
        boolean hasPwd = UserData.getInstance().getPayPwd();
        // Without a pay password, no popup opens and no order request is sent.
        if(!hasPwd){
            showTip("支付密码未设置", 3);
        }else{
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                
                @Override
                public void onSelectListener(View v, int state) {
                    
                }
                @Override
                public void onResult(String pwd) {
                    // payType was already stored by showPay, so LoadCreateOrder knows whether to
                    // send the password.
                    LoadCreateOrder(obj.optInt("id"),pwd);
                }
            });
        }
    }
    private void LoadData(){
        // Clearing on page 1 makes refreshed results replace the old ones rather than append to
        // them.
        if(pageNumber == 1){
            listObject.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 10);
        qtHttpClient.ajaxPost(0, CloubApi.videoMyPayVideo, params, dataConstructor);
    }
    
    private void LoadZan(int id){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        qtHttpClient.ajaxPost(1, CloubApi.videoZan, params, dataConstructor);
    }
    
    private void LoadCreateOrder(int id,String payPwd){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);
        // The password is sent only for payType 2, 3 or 4, while payType itself is always sent.
        if(payType == 2 || payType == 3 || payType == 4){
            params.put("payPwd", payPwd);
        }
        params.put("payType", payType);
        qtHttpClient.ajaxPost(2, CloubApi.videoCreateOrder, params, dataConstructor);
    }

    private void showPay(final JSONObject obj){
        final PayView payView = new PayView();
        payView.showPay(act, obj.optDouble("price"));
        payView.setSelectListener(new PayView.SelectListener() {
            @Override
            public void onSelectListener(int payType) {
                // The choice is stored in the field because the create-order reply picks the
                // payment route from it.
                MyClassAct.this.payType = payType;
                if(payType == 2 || payType == 3|| payType == 4){
                    showPayPwd(obj);
                }else{
                    LoadCreateOrder(obj.optInt("id"), "");
                }
            }
        });
    }
    
    /**
     * Handles the page reply. A firstPage flag clears the list, lastPage switches the load-more
     * footer to ended, and the non-null entries of "list" are appended.
     */
    protected void ListData(JSONObject data){
        JSONObject dt = data.optJSONObject("data");
        if(dt != null){
            boolean firstPage = dt.optBoolean("firstPage");
            if(firstPage){
                listObject.clear();
            }
            boolean lastPage = dt.optBoolean("lastPage");
            if(lastPage){
                listView.onLoadEnd();
            }else{
                listView.onLoadHave();
            }
            JSONArray ja = dt.optJSONArray("list");
            if(ja != null && ja.length() > 0){
                for(int i=0;i < ja.length();i++){
                    JSONObject obj = ja.optJSONObject(i);
                    if(obj != null){
                        listObject.add(obj);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * In the ajaxId 2 switch, 0 routes to Alipay, 1 to WeChat, and 2 to 4 open the video directly.
     */
    private int payType = 0;
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
                case 1:
                    showToast(desc);
                    if(code == 1){
                        // Only on code 1 is the like flipped locally. Example: zan false with
                        // zanNum 5 becomes true with 6, and a second toggle returns it to false
                        // with 5.
                        final JSONObject obj = zanObj;
                        boolean zan = obj.optBoolean("zan");
                        try {
                            zan = !zan;
                            obj.put("zan", zan);
                            obj.put("zanNum", (zan ? 1 : -1)+obj.optInt("zanNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if(code == 1){
                        // The tag is set before paying so that PayReceiver reacts only to payments
                        // started from this screen.
                        Constant.pay_type = Constant.pay_type_video_myclass;
                        switch (payType) {
                            case 0:
                                payAlipay(data);
                                break;
                            case 1:
                                payWx(data);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // No external payment app step follows for these types, so the
                                // video opens straight away.
                                ToDesc(true);
                                break;
                            default:
                                break;
                        }
                    }else if(code == 5){
                        showTip(desc, 3);
                    }else if(code == 4){
                        showTip(desc, -1);
                    }else if(code == 2){
                        isLogin(true,true);
                    }else{
                        showToast(desc);
                    }
                    break;
                default:
                    break;
            }
        }
        
        @Override
        public void start(int ajaxId) {
        }
        
        @Override
        public void end(int ajaxId) {
            // This runs for every request, including like and order replies, and stops both the
            // pull-to-refresh spinner and the load-more footer.
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }
        
        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }
        
        @Override
        public void dataSuccess(int ajaxId, JSONObject data,
            AjaxStatus status) {
            isLogin(true,true);
        }
    };
    
    private void payWx(JSONObject obj) {
        // The WeChat request fields are read from the "data" object; when it is missing, only a
        // toast is shown.
        JSONObject json = obj.optJSONObject("data");
        if(json != null){
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = json.optString("package");
            req.sign = json.optString("sign");//签名
            req.extData			= "app data";
            showToast("正在调起支付");
            wxApi.sendReq(req);
        }else{
            showToast("返回错误");
        }
        
    }
    
    private void payAlipay(JSONObject obj) {
        // The order string under "data" is passed unchanged to payV2.
        final String orderInfo = obj.optString("data");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and posts
                // its result map to mHandler.
                PayTask alipay = new PayTask(act);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static final int SDK_PAY_FLAG 		 = 1001;
    private static final int PAY_CANCEL = -2;
    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;
    
    /**
     * A Handler created without a Looper binds to the creating thread, here the thread
     * constructing the activity, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map<String, String> returned by payV2 in payAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        ToDesc(true);
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * Opens VideoPlayAct for selectObject only when it exists and has a nonzero id.
     */
    protected void ToDesc(boolean can){
        final JSONObject obj = selectObject;
        if(obj != null && obj.optInt("id") != 0){
            if(obj != null){
                Bundle bundle = new Bundle();
                bundle.putInt("id", obj.optInt("id"));
                BaseStartActivity(VideoPlayAct.class, bundle);
            }
        }
    }
    
    /**
     * Acts only when Constant.pay_type still marks a payment from this screen; the "data" extra
     * defaults to -1 when absent, and only PAY_SUCCESS opens the video.
     */
    public class PayReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Constant.pay_type == Constant.pay_type_video_myclass){
                int data = intent.getIntExtra("data", -1);
                if(data == PAY_SUCCESS){
                    ToDesc(true);
                }
            }
        }
    }
    
    private PayReceiver payReceiver;
}
