/*
 * Runs a paid question-and-answer chat with one counterpart whose record arrives as a JSON string
 * in the fragment arguments. It loads the chat history in pages and receives new messages through
 * a broadcast. The user can compose text plus up to three photos, and sending requires a payment
 * choice. The flow is: initParms normalises the counterpart record into obj_; onResume loads the
 * newest page; pull-to-refresh loads older pages keyed by the oldest loaded id; the send button
 * goes through showPay, then LoadSend, then Alipay, WeChat or the third option, and a successful
 * payment ends in SendSuc clearing the draft. The fields payType, photoList and photoListObject
 * are shared between the dialogs, the upload and the payment callbacks.
 */
package com.cn.ralronor.yzx.ui.one.fgm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.IntentTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.PhotoAdapter;
import com.cn.ralronor.yzx.adapter.WantWSAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.socket.IMType;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.kb.fgm.EmotionMainFgm;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both broadcast receivers are registered from initView and unregistered in onDestroyView, so
 * their lifetimes follow the fragment's view rather than the fragment itself.
 */
public class WantWSFgm extends QTBaseFragment implements View.OnClickListener {

    private LoadMoreListView listView;
    private WantWSAdapter adapter;
    private RefreshAndLoadMoreView loadMoreView;
    private MsgReceiver msgReceiver;
    private GridView gridView;

    private EmotionMainFgm emotionMainFragment;
    private LinearLayout llContent;

    /**
     * Becomes true once a pushed message with a non-zero inner type arrives; from then on the back
     * button shows the evaluation prompt instead of simply finishing.
     */
    private boolean isPay = false;
    private Button btnCancel;
    /**
     * Stays 2 when no arguments are given; initParms treats 0 as one record shape and every other
     * value as another.
     */
    private int type = 2;
    /**
     * Counterpart record. Its askPrice is shown as the price, its mUserId keys every request, and
     * it is attached as "user" on every message not sent by the current user. While it is null,
     * sending and loading are blocked.
     */
    private JSONObject obj_;
    /**
     * Chat messages ordered oldest first; the adapter reads this same list, so every change is
     * followed by notifyDataSetChanged.
     */
    private List<JSONObject> listObject = new ArrayList<>();
    /**
     * Paging cursor sent as "item". The value 0 requests the newest page and makes ListData clear
     * the list and scroll to the bottom; any other value is the id of the oldest loaded message.
     */
    private int item = 1;
    //     照片
    private List<JSONObject> photoListObject = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private String fileName;

    /**
     * Each dialog builder is recreated every time its dialog is shown, so the view fields found
     * through it always refer to the latest dialog.
     */
    private MyDialog.Builder builder;
    private View tipView;
    private Button btnSubmit;

    private MyDialog.Builder builder1;
    private View headView;
    private View payView1;
    private android.widget.LinearLayout llAlipay;
    private android.widget.LinearLayout llWeChat;
    private android.widget.LinearLayout llLuck;
    private android.widget.ImageButton ibAlipay;
    private android.widget.ImageButton ibWeChat;
    private android.widget.ImageButton ibLuck;
    private TextView tvPrice;
    private Button btnPay;

    private MyDialog.Builder builder2;

    private ImageView ivCancel;
    private TextView tvCamera;
    private TextView tvPhoto;
    private ImageView ivCancel1;

    private IWXAPI wxApi;
    private PayReceiver payReceiver;
    private TextView tvTip;

    /**
     * Request code for the gallery picker; it differs from CAMERA (0) so onActivityResult can tell
     * the two results apart.
     */
    private final int reqCode = 12;

    @Override
    public int bindLayout() {

        return R.layout.f_want_ws;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without arguments obj_ stays null, and LoadData, the send button and the compose
        // callback all check for that.
        if (parms != null) {
            type = parms.getInt("type");
            String data = parms.getString("data");
            try {
                obj_ = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Copies fields under the key names used by the rest of the fragment. For type 0,
            // userAskPrice becomes askPrice for the price text and the payment confirmation. For
            // other types, userId, head and name become mUserId, userHead and userName.
            if (type == 0) {
                try {
                    obj_.put("askPrice", obj_.optDouble("userAskPrice"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    obj_.put("mUserId", obj_.optInt("userId"));
                    obj_.put("userHead", obj_.optString("head"));
                    obj_.put("userName", obj_.optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        // Order matters: the views are looked up before initListView uses listView and
        // loadMoreView, and the input bar is installed before the receivers can deliver messages
        // into the list.
        setTitle("在线问事", "", false);

        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        gridView = (GridView) aq.id(R.id.gridView).getView();
        llContent = (LinearLayout) aq.id(R.id.llContent).getView();
        // The btnSend handler only checks for the counterpart record; actual sending goes through
        // the emotion input bar's callback in showSoft.
        aq.id(R.id.btnSend).clicked(this);
        aq.id(R.id.ibPhoto).clicked(this);

        aq.id(R.id.back_key_iv).visible().clicked(this);
        initListView();
        showSoft();
        initReceiver();
        initWx();
    }

    /**
     * The WeChat API is created and registered with the app id once per view, so that payWx can
     * later call sendReq on it.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);

        wxApi.registerApp(Constant.WX_APP_ID);

        initPayReceiver();
    }

    /**
     * The WeChat payment result comes back as a PAY_ACTION broadcast, which PayReceiver handles.
     */
    private void initPayReceiver() {
        payReceiver = new PayReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction(Constant.PAY_ACTION);

        act.registerReceiver(payReceiver, filter);
    }


    /**
     * Embeds the emotion keyboard and input bar as a child fragment bound to llContent. Its button
     * callback is the real entry point for sending a message and for adding photos.
     */
    private void showSoft() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);//是否绑定当前的EditText
        bundle.putBoolean("hide bar's editText and btn", false);//隐藏EditText和话题以及发送按钮

        emotionMainFragment = (EmotionMainFgm) EmotionMainFgm.newInstance(EmotionMainFgm.class, bundle);
        emotionMainFragment.bindToContentView(llContent);

        // 替换fragment
        //创建修改实例
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        transaction.commit();

        emotionMainFragment.setViewClick(new EmotionMainFgm.ViewClick() {
            @Override
            public void onViewClick(View v, String text, int type) {
                // Type 0 is the input bar's send action and type 1 its photo action.
                switch (type) {
                    case 0:
                        // Nothing is sent when the text is empty and no photo is attached; text
                        // alone or photos alone are enough.
                        if (StringUtils.isEmpty(text) && photoList.size() == 0) {
                            return;
                        }
                        if (obj_ == null) {
                            showToast("大师的信息异常,请重新选择");
                            act.finish();
                            return;
                        } else {
                            // The text is captured here and passed through the payment dialog, so
                            // it survives until LoadSend uploads it.
                            showPay(text);
                        }

                        break;
                    case 1:
                        showHead();
                        break;
                }
            }
        });
    }

    /**
     * MSG_ACTION broadcasts carry a JSON string under "data"; MsgReceiver parses it and hands it
     * to ParserBean.
     */
    private void initReceiver() {
        msgReceiver = new MsgReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction(Constant.MSG_ACTION);

        act.registerReceiver(msgReceiver, filter);
    }


    /**
     * Only envelopes whose type is IM_TYPE_Back are used; any other type is ignored. An inner type
     * of 0 marks the current user's own message and gets the user object from UserData. Any other
     * inner type gets obj_ and sets isPay. The message is appended at the end, so it appears below
     * the history.
     */
    private void ParserBean(JSONObject obj) {
        if (obj != null) {
            JSONObject bean = obj.optJSONObject("data");
            int type_ = obj.optInt("type");
            switch (type_) {
//                问事数据
                case IMType.IM_TYPE_Back:

                    if (bean != null) {
                        try {
                            int type = bean.optInt("type");
                            if (type == 0) {
                                bean.put("user", UserData.getInstance().getUserObj());
                            } else {
                                bean.put("user", obj_);
                                isPay = true;
                            }

                            listObject.add(bean);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * The adapter is created only once and keeps a reference to listObject. Pulling down triggers
     * LoadMore to fetch older messages, while the bottom load-more callbacks do nothing.
     */
    private void initListView() {
        if (adapter == null) {
            adapter = new WantWSAdapter(act, listObject, R.layout.item_want_ws_1);
        }

        listView.setAdapter(adapter);
        listView.onLoadEnd(false);
        listView.setRefreshAndLoadMoreView(loadMoreView);

        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadMore();
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Local file paths of the attached images, in upload order. The entry at index i is uploaded
     * as image(i+1), for example two photos become image1 and image2.
     */
    private List<String> photoList = new ArrayList<>();

    /**
     * Rebuilds photoListObject from the given paths and refreshes the grid. An empty list hides
     * llPhoto and returns before the photo listener is set.
     */
    private void initGridView(List<String> photos) {
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(act, photoListObject, R.layout.item_photo);
        }

        gridView.setAdapter(photoAdapter);

        // Clearing first keeps photoListObject the same length as photos instead of adding the
        // same paths again on every call.
        photoListObject.clear();

        if (photos != null) {
            if (photos.size() == 0) {
                aq.id(R.id.llPhoto).gone();
                photoAdapter.notifyDataSetChanged();
                return;
            } else {
                aq.id(R.id.llPhoto).visible();
            }
        }

        for (int i = 0; i < photos.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("image", photos.get(i));
                photoListObject.add(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        photoAdapter.notifyDataSetChanged();

        // The listener is reinstalled on every rebuild. Action 0 deletes the entry at the same
        // position from both lists, which keeps them index-aligned for the upload.
        photoAdapter.setViewClick(new PhotoAdapter.PhotoViewClick() {
            @Override
            public void onViewClick(View v, int position, int type) {
                JSONObject obj = photoListObject.get(position);
                switch (type) {
                    case 0:
                        if (obj != null) {
                            photoListObject.remove(position);
                            photoList.remove(position);
                            photoAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs on every return to the fragment, including coming back from the camera, gallery or
     * payment apps. It reloads the newest page from scratch.
     */
    @Override
    public void onResume() {
        super.onResume();
        item = 0;
        LoadData();
    }

    /**
     * Both receivers are nulled after unregistering, so a second onDestroyView skips the
     * unregister calls.
     */
    @Override
    public void onDestroyView() {
        if (msgReceiver != null) {
            act.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Because listObject is oldest first, index 0 holds the oldest loaded message, and its id
     * becomes the cursor. For example, if the first entry has id 57, item becomes 57. An empty
     * list falls back to 0, which is a full reload.
     */
    private void LoadMore() {
        if (listObject.size() > 0) {
            item = listObject.get(0).optInt("id");
        } else {
            item = 0;
        }
        LoadData();
    }

    private static final int CAMERA = 0;
    private static final int PHOTO = 1;
    private static final int CUT_CAMERA = 2;
    private static final int CUT_PHOTO = 3;

    /**
     * Ajax id 0 routes the response through dataConstructor into ListData; when obj_ is null no
     * request is made.
     */
    private void LoadData() {
        if (obj_ != null) {
            /** 创建请求参数 */
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("item", item);
            params.put("mUserId", obj_.optInt("mUserId"));
            /** 发送请求 */
            qtHttpClient.ajaxPost(0, CloubApi.askPageChat, params, dataConstructor);
        }
    }

    /**
     * The list of messages sits under data.page.list. A cursor of 0 replaces listObject, and any
     * other cursor adds the page in front of the messages already loaded.
     */
    protected void ListData(JSONObject data) {
        JSONObject dt = data.optJSONObject("data");
        if (dt != null) {
            boolean firstPage = dt.optBoolean("firstPage");
            if (item == 0) {
                listObject.clear();
            }

            boolean lastPage = dt.optBoolean("lastPage");

            // lastPage switches the list footer to its ended state so no further loads are
            // offered; otherwise the footer stays available.
            if (lastPage) {
                listView.onLoadEnd();
            } else {
                listView.onLoadHave();
            }

            JSONObject o = dt.optJSONObject("page");
            // A missing page object also ends loading, and then no rows are added.
            if (o == null) {
                listView.onLoadEnd();
            }

            JSONArray ja = o == null ? null : o.optJSONArray("list");
            int len = ja == null ? 0 : ja.length();
            if (ja != null && len > 0) {
                List<JSONObject> listObject_ = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    if (obj != null) {
                        int type = obj.optInt("type");
                        try {
                            if (type == 0) {
                                obj.put("user", UserData.getInstance().getUserObj());
                            } else {
                                obj.put("user", obj_);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Inserting each entry at index 0 reverses the page. For example, an array
                        // [x, y, z] becomes [z, y, x], and that block is then placed before the
                        // existing messages.
                        listObject_.add(0, obj);
                    }
                }

                listObject.addAll(0, listObject_);
            }

            adapter.notifyDataSetChanged();
            // Only the first page jumps to the last row; older pages keep the scroll position the
            // user pulled from.
            if (item == 0) {
                listView.setSelection(listView.getCount() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                if (obj_ == null) {
                    showToast("大师的信息异常,请重新选择");
                    act.finish();
                    return;
                }
                break;
            case R.id.ibPhoto:
                showHead();
                break;
            // After a reply has arrived, back offers the evaluation prompt (showTip type 1)
            // instead of closing right away.
            case R.id.back_key_iv:
                if (isPay) {
                    showTip(1, "");
                } else {
                    act.finish();
                }
                break;
        }
    }

    /**
     * The picker limit is three minus the photos already attached; for example, with one attached,
     * up to two more can be picked. The result returns through reqCode.
     */
    private void ToSelectPhoto() {
        if (photoListObject.size() == 3) {
            showToast("最多能选择三张图片");
        } else {
            /** 设置照片选择的一些基本参数 */
            GalleryConfig config = new GalleryConfig.Build()
                    .limitPickPhoto(3 - photoListObject.size())
                    .singlePhoto(false)
                    .hintOfPick("最多可以选择三张图片")   // 选择图片时的提示文字
                    .filterMimeTypes(new String[]{})  // 过滤图片类型
                    .build();
            GalleryActivity.openActivity(act, reqCode, config);
        }
    }

    /**
     * Shows the camera, gallery or cancel dialog. Each option dismisses the dialog first.
     */
    private void showHead() {

        builder2 = new MyDialog.Builder(
                act, R.layout.d_head);
        builder2.create().show();

        headView = builder2.dialogView();

        tvCamera = (TextView) headView.findViewById(R.id.tvCamera);
        tvPhoto = (TextView) headView.findViewById(R.id.tvPhoto);
        ivCancel1 = (ImageView) headView.findViewById(R.id.ivCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder2.dismiss1();
                if (photoListObject.size() == 3) {
                    showToast("最多能选择三张图片");
                } else {
                    // The camera folder is created if it does not exist, and a timestamped file
                    // name is used. pathStr keeps the target path until onActivityResult adds it
                    // for the CAMERA request.
                    File pathFile = new File(cameraPaht);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    fileName = System.currentTimeMillis() + ".jpg";
                    pathStr = cameraPaht + "yds" + fileName;
                    IntentTool.camera(act, pathStr, CAMERA);
                }
            }
        });

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder2.dismiss1();
                ToSelectPhoto();
            }
        });

        ivCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder2.dismiss1();
            }
        });
    }

    /**
     * Shows the price from askPrice and preselects option 0. Options 0 and 1 upload immediately
     * when the pay button is pressed, and the payment itself starts from the server response.
     * Option 2 first asks for confirmation through showTip(0, message).
     */
    private void showPay(final String message) {

        builder1 = new MyDialog.Builder(
                act, R.layout.d_pay_1);
        builder1.create().show();

        payView1 = builder1.dialogView();

        ivCancel = (ImageView) payView1.findViewById(R.id.ivCancel);
        llAlipay = (LinearLayout) payView1.findViewById(R.id.llAlipay);
        llWeChat = (LinearLayout) payView1.findViewById(R.id.llWeChat);
        llLuck = (LinearLayout) payView1.findViewById(R.id.llLuck);

        ibAlipay = (ImageButton) payView1.findViewById(R.id.ibAlipay);
        ibWeChat = (ImageButton) payView1.findViewById(R.id.ibWeChat);
        ibLuck = (ImageButton) payView1.findViewById(R.id.ibLuck);

        tvPrice = (TextView) payView1.findViewById(R.id.tvPrice);
        tvPrice.setText(obj_.optDouble("askPrice") + "");
        btnPay = (Button) payView1.findViewById(R.id.btnPay);

        payType(0);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder1.dismiss1();
            }
        });

        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(0);
            }
        });

        llWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(1);
            }
        });

        llLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType(2);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder1.dismiss1();

                if (payType != 2) {
                    LoadSend(message);
                } else {
                    showTip(0, message);
                }

            }
        });
    }

    /**
     * Keeps exactly one of the three buttons selected and stores the choice in payType, which
     * LoadSend and its response callback read. A value outside 0 to 2 clears all three buttons but
     * is still stored.
     */
    public void payType(int type) {
        payType = type;
        ibAlipay.setSelected(false);
        ibWeChat.setSelected(false);
        ibLuck.setSelected(false);
        switch (type) {
            case 0:
                ibAlipay.setSelected(true);
                break;
            case 1:
                ibWeChat.setSelected(true);
                break;
            case 2:
                ibLuck.setSelected(true);
                break;
        }
    }

    /**
     * Type 0 asks the user to confirm paying askPrice, and its submit button sends the message.
     * Type 1 asks about evaluating the session: its cancel button closes the activity, and its
     * submit button opens EvaAct with obj_ serialised as "data" and then closes the activity.
     */
    private void showTip(final int type, final String message) {
        builder = new MyDialog.Builder(act, R.layout.d_tip);
        builder.create().show();

        tipView = builder.dialogView();
        tvTip = (TextView) tipView.findViewById(R.id.tvTip);
        btnCancel = (Button) tipView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) tipView.findViewById(R.id.btnSubmit);

        if (type == 0) {
            tvTip.setText("是否确定支付" + obj_.optDouble("askPrice") + "缘分?");
        } else {
            tvTip.setText("是否前往评价本次问事的满意度?");
            btnCancel.setText("下次在说");
            btnSubmit.setText("立即评价");
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
                if (type == 1) {
                    act.finish();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
                if (type == 0) {
                    LoadSend(message);
                } else {
                    Bundle data = new Bundle();
                    data.putString("data", obj_.toString());
                    BaseStartActivity(EvaAct.class, data);
                    act.finish();
                }
            }
        });
    }

    /**
     * Payment option chosen in the pay dialog: 0, 1 or 2. It defaults to 0.
     */
    private int payType;

    /**
     * Uploads the text, the counterpart id, the payment option and the attached photos in one
     * multipart request, with the text passed through Base64Tool first. The callbacks switch to
     * the UI thread before touching views.
     */
    private void LoadSend(String message) {

        String msg = Base64Tool.encode(message);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUserId", obj_.optInt("mUserId") + "");
        params.put("message", msg);
        params.put("payType", payType + "");

        Map<String, File> fileMap = new HashMap<>();

        for (int i = 0; i < photoList.size(); i++) {
            fileMap.put("image" + (i + 1), new File(photoList.get(i)));
        }

        showLoading();
        HttpTool.getInstance().HttpUpLoadMultiFiles(1, CloubApi.askSend, params, fileMap,
                new ResultListener() {
                    @Override
                    public void state(int id, boolean isStartOrEnd) {

                    }

                    @Override
                    public void fail(int id, Call call, Exception e) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hiddenLoading();
                            }
                        });

                    }

                    @Override
                    public void success(int id, Call call, Response response, final JSONObject obj) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hiddenLoading();
                                int code = obj.optInt("code");
                                String desc = obj.optString("desc");
                                // Only code 1 continues. The shared Constant.pay_type is set to
                                // the value PayReceiver checks for, and then the server's data is
                                // handed to the chosen payment option. Option 2 needs no external
                                // payment and clears the draft at once.
                                if (code == 1) {
                                    showToast(desc);
                                    Constant.pay_type = Constant.pay_type_ws;
                                    switch (payType) {
                                        case 0:
                                            payAlipay(obj);
                                            break;
                                        case 1:
                                            payWx(obj);
                                            break;
                                        case 2:
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SendSuc();
                                                }
                                            });
                                            break;
                                    }
                                }
                            }
                        });

                    }
                });

    }


    /**
     * Only ajax id 0, the history page, is handled in success. start and end bracket each request,
     * and end runs whatever the outcome, hiding the loading indicator, stopping the refresh
     * spinner and resetting the list footer. dataSuccess hands off to toLogin.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, final JSONObject data, AjaxStatus status) {
            final int code = data.optInt("code");
            final String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    ListData(data);
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }


        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
            loadMoreView.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            toLogin();
        }

    };

    /**
     * Clears the text box and the attached photos. Rebuilding the grid with the empty list hides
     * llPhoto. It is reached after option 2 succeeds, after an Alipay success and after a WeChat
     * success broadcast, and it does not add anything to listObject.
     */
    private void SendSuc() {
        aq.id(R.id.etMessage).text("");
        photoList.clear();
        initGridView(photoList);
    }

    private String pathStr;
    /**
     * Photos taken with the camera are stored under a "yds" folder at the root of external
     * storage.
     */
    private String path = Environment.getExternalStorageDirectory() + "/yds/";
    private String cameraPaht = path + "camera/";
    private String cutCameraPaht = path + "cut_camera/";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled camera or picker, leave the photo
        // lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA:
                    photoList.add(pathStr);
                    initGridView(photoList);
                    break;
                case reqCode:
                    // The gallery returns its selected paths as a serialisable list under
                    // "PHOTOS". They are appended after the photos already attached.
                    List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                    photoList.addAll(photos);
                    initGridView(photoList);
                    break;


            }
        }
    }


    /**
     * An absent or empty "data" extra is ignored. If the JSON does not parse, null is passed on,
     * and ParserBean ignores null.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!StringUtils.isEmpty(data)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ParserBean(obj);
            }
        }
    }

    /**
     * Copies the server's signed order fields into a WeChat PayReq. The payment outcome does not
     * come back here; it arrives later as a PAY_ACTION broadcast handled by PayReceiver. When
     * "data" is missing, only the error toast is shown.
     */
    private void payWx(JSONObject obj) {
        JSONObject json = obj.optJSONObject("data");
        if (json != null) {
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = json.optString("package");
            req.sign = json.optString("sign");
            req.extData = "app data"; // optional
            showToast("正在调起支付");
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }

    /**
     * The server's "data" string is passed to PayTask.payV2, which blocks until the payment
     * finishes, so it runs on a new thread. The result map is posted to mHandler so the toast and
     * SendSuc run on that handler's thread.
     */
    private void payAlipay(JSONObject o) {
        final String orderInfo = o.optString("data");

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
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

    /**
     * PayReceiver compares the broadcast's "data" extra with PAY_SUCCESS. The default of -1 used
     * when the extra is absent equals PAY_ERROR, so a broadcast without the extra never counts as
     * a success.
     */
    private static final int SDK_PAY_FLAG = 1001;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Only a result status equal to this exact string clears the draft. Every
                    // other status, including null, shows the failure toast and keeps the text and
                    // photos.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        SendSuc();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Constant.pay_type is static and shared, so this receiver acts only when LoadSend set it to
     * pay_type_ws before paying. Broadcasts from payments started elsewhere are ignored, and only
     * PAY_SUCCESS clears the draft.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.pay_type == Constant.pay_type_ws) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    SendSuc();
                }
            }
        }
    }

}
