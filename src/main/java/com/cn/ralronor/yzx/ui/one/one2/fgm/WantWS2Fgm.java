/*
 * Collects a question, a birth date and hour, and up to three photos, then submits them with a
 * chosen payment type and finishes the screen once payment or submission succeeds. initParms
 * parses the expert record into obj_, and showData reads it to set the price mode and the default
 * payType, so obj_ must be filled before initView runs. photoList is the source of truth for the
 * photos, and changeImage rebuilds the grid's listObject from it. LoadSend compresses and uploads
 * everything, then branches on payType. Alipay results return through mHandler, and WeChat results
 * return through the PayReceiver broadcast.
 */
package com.cn.ralronor.yzx.ui.one.one2.fgm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.IntentTool;
import com.cn.qt.common.util.tool.ViewTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AgImageAdapter;
import com.cn.ralronor.yzx.adapter.SelectImageAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageUtils;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WantWS2Fgm extends QTBaseFragment implements OnClickListener {

    /**
     * Grid adapter bound to listObject, so every change to listObject shows up after changeImage
     * re-sets the adapter.
     */
    private SelectImageAdapter adapter;
    private GridView gridView;
    private View agView;
    private TextView tvDiscount, tvPrice, tvTip;
    private TextView tvCamera, tvPhoto;
    private ImageView ivCancel, ivCancel1;
    private View headView, tipView;

    CirclePageIndicator mPageIndicator;
    AutoScrollViewPager mViewPager;

    private MyDialog.Builder builder, builder1, builder2;
    private View payView1;
    private LinearLayout llAlipay, llWeChat, llLuck, llQLBTop, llQLB;
    private ImageButton ibAlipay, ibWeChat, ibLuck, ibQLB;
    private TextView tvMoney;
    private Button btnPay, btnCancel, btnSubmit;

    private String fileName, pathStr;
    private PayReceiver payReceiver;
    private IWXAPI wxApi;
    /**
     * Message.what tag that marks Alipay results posted from the payment thread to mHandler.
     */
    private final int SDK_PAY_FLAG = 1001;
    /**
     * Result codes compared with the broadcast's "data" extra; only PAY_SUCCESS is acted on, and a
     * missing extra reads as -1, the same as PAY_ERROR.
     */
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;

    /**
     * hour and birthHour hold a zero-based index into Constant.hours; LoadSend adds one before
     * sending.
     */
    private int year, month, day, hour, birthType, birthHour;
    private String birthDate, priceTypeStr;
    /**
     * Defaults to 2 only when initParms gets no bundle; Bundle.getInt returns 0 for a missing
     * "type" key.
     */
    private int type = 2;
    private JSONObject obj_;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private double price;
    /**
     * payType codes: 0 Alipay, 1 WeChat, 2 缘分, 3 青龙币, and 4 free, which is set only by showData.
     */
    private int payMent, priceType, payType = 0;
    /**
     * Last price text written by changePrice, reused in the confirmation prompt of showTip.
     */
    String priceStr = "";
    private double askPrice1;
    private int askPrice2;
    private double askdiscount1;
    private int askdiscount2;
    /**
     * Grid rows: one {"path": ...} object per photo, plus one empty placeholder object at the end
     * while fewer than three photos are held.
     */
    private List<JSONObject> listObject = new ArrayList<JSONObject>();

    private final int CAMERA = 0;
    /**
     * Base folder on external storage; camera shots go under camera/ and compressed upload copies
     * go under image/.
     */
    private String path = Environment.getExternalStorageDirectory() + "/yds/",
            cameraPaht = path + "camera/";
    /**
     * Request code for the gallery picker; it differs from CAMERA (0) so onActivityResult can tell
     * the two sources apart.
     */
    private final int reqCode = 12;
    private List<String> photoList = new ArrayList<String>();
    /**
     * False once three photos are held; the grid's last cell is then a real photo rather than the
     * add placeholder.
     */
    private boolean canAdd = true;
    /**
     * Compressed copies created by LoadSend; deleteTemp removes them once the upload answers,
     * whether it succeeded or failed.
     */
    private List<File> path_temp = new ArrayList<File>();

    /**
     * Callbacks for qtHttpClient requests: a loading indicator wraps each call, and only ajax id 0
     * (the example list) is handled on success. Failures are ignored.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject object, AjaxStatus ajaxStatus) {

        }

        @Override
        public void success(int ajaxId, JSONObject obj, AjaxStatus ajaxStatus) {
            switch (ajaxId) {
                case 0:
                    showAsk(obj);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Example entries appended by showAsk and displayed by showAg; it stays empty until the
     * example request returns.
     */
    List<JSONObject> askListObject = new ArrayList<JSONObject>();

    @Override
    public int bindLayout() {
        return R.layout.f2_want_ws;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a bundle, obj_ stays null, so showData stops before the price section and the
        // create button closes the screen.
        if (parms != null) {
            type = parms.getInt("type");
            String data = parms.getString("data");
            try {
                // A parse failure leaves obj_ null, which has the same effect as having no data.
                obj_ = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For any nonzero type, userId is copied into mUserId, the key LoadSend sends. With
            // type 0 the record must already carry mUserId, otherwise optInt yields 0.
            if (type != 0 && obj_ != null) {
                try {
                    obj_.put("mUserId", obj_.optInt("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        // tvDiscount is looked up before showData, which writes to it. LoadAskExample starts the
        // example request early so the list is ready when tvAg is tapped.
        setTitle("在线问事", "", true);
        aq.id(R.id.tvAg).clicked(this);
        gridView = aq.id(R.id.gridView).getGridView();
        tvDiscount = aq.id(R.id.tvDiscount).getTextView();
        aq.id(R.id.btnCreate).clicked(this);
        aq.id(R.id.tvBirthday).clicked(this);
        initGridView();
        showData();
        LoadAskExample();
        initWx();

        etMessage = aq.id(R.id.etMessage).getEditText();
        // Lets the message box scroll its own text inside a scrolling parent; returning false
        // leaves normal EditText touch handling in place.
        etMessage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.etMessage) {//响应上下滑动事件
                    if (ViewTool.canVerticalScroll(etMessage)) {//如果可以滚动了，禁止父控件滚动
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // On finger lift the parent regains interception, so the page can scroll
                        // again on the next gesture.
                        if (event.getAction() == MotionEvent.ACTION_UP) {//手指离开屏幕
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initWx() {
        // The false argument disables signature checking. Registering the app id must precede
        // sendReq in payWx.
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        //注册支付结果广播
        initPayReceiver();
    }

    private void initPayReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // From Android 13 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery of PAY_ACTION to broadcasts from this app. onDestroy undoes this registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(payReceiver, filter);
        }
    }

    /**
     * Prefills the birth date, hour and mobile from the logged-in user's profile, then sets up the
     * price display and payment defaults from obj_.
     */
    private void showData() {
        JSONObject user = UserData.getInstance().getUserObj();
        if (user != null) {
            String birthDate = user.optString("birthDate");
            int birthType = user.optInt("birthType");
            int birthHour = user.optInt("birthHour");
            if (!StringUtils.isEmpty(birthDate)) {
                this.birthType = birthType;
                // The profile hour is one-based; for example birthHour 1 gives index 0, the first
                // entry of Constant.hours.
                hour = birthHour - 1;
                this.birthHour = hour;

                try {
                    Date date = sdf.parse(birthDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    year = c.get(Calendar.YEAR);
                    // Calendar.MONTH counts from zero. For example "1990-03-05" parses to 1990, 3
                    // and 5, and birthDate becomes "1990-3-5" with no zero padding, the same form
                    // the picker produces.
                    month = c.get(Calendar.MONTH) + 1;
                    day = c.get(Calendar.DATE);
                    this.birthDate = year + "-" + month + "-" + day;
                    aq.id(R.id.tvBirthday).text(
                            (this.birthType == 0 ? "阳历" : "阴历") + ": " + year + "年" + month + "月" + day + "日" + " " + Constant.hours[hour]);
                    // The mobile is filled only when the birth date parses, because it sits inside
                    // the same try block.
                    aq.id(R.id.etMobile).text(getStr(user.optString("mobile"), ""));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
        if (obj_ == null) {
            return;
        }
        // priceType 0 selects the 缘分 label and the askPrice1/askdiscount1 pair; any other value
        // selects 青龙币 and the integer askPrice2/askdiscount2 pair.
        priceType = obj_.optInt("priceType");
        priceTypeStr = priceType == 0 ? " 缘分" : " 青龙币";

        payMent = obj_.optInt("payMent");
        askPrice1 = obj_.optDouble("askPrice1");
        askPrice2 = obj_.optInt("askPrice2");
        askdiscount1 = obj_.optDouble("askdiscount1");
        askdiscount2 = obj_.optInt("askdiscount2");
        // The original price is drawn struck through. It stays hidden unless the mode is free or
        // discounted.
        tvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvDiscount.setVisibility(View.GONE);
        String payMentStr;
        // Free mode shows the struck original price and sets price 0 and payType 4, so the create
        // button skips the payment dialog and goes straight to LoadSend.
        if (payMent == 2) {//免费
            payMentStr = "免费";
            tvDiscount.setVisibility(View.VISIBLE);
            if (priceType == 0) {
                tvDiscount.setText("¥" + askPrice1);
            } else {
                tvDiscount.setText("¥" + askPrice2);
            }
            tvDiscount.setVisibility(View.VISIBLE);
            price = 0;
            payType = 4;
        } else if (payMent == 1) {//优惠
            if (priceType == 0) {
                payMentStr = askdiscount1 + priceTypeStr;
                tvDiscount.setText("¥" + askPrice1);
            } else {
                payMentStr = askdiscount2 + priceTypeStr;
                tvDiscount.setText("¥" + askPrice2);
            }
            tvDiscount.setVisibility(View.VISIBLE);
        } else {//原价
            if (priceType == 0) {
                payMentStr = askPrice1 + priceTypeStr;
                tvDiscount.setText("¥" + askPrice1);
            } else {
                payMentStr = askPrice2 + priceTypeStr;
                tvDiscount.setText("¥" + askPrice2);
            }
        }
        aq.id(R.id.tvPrice).text(payMentStr);
        aq.id(R.id.tvAskRules).text(obj_.optString("askRules"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAg:
                showAg(askListObject);
                break;

            case R.id.btnCreate:
                // obj_ is required later by LoadSend for mUserId, so the screen closes rather than
                // submitting without it.
                if (obj_ == null) {
                    showToast("大师的信息异常,请重新选择");
                    act.finish();
                    return;
                }
                String message = getStr(R.id.etMessage);
                String birthday = getStr(R.id.tvBirthday);
                if (StringUtils.isEmpty(message)) {
                    showToast("问题描述不能为空");
                    return;
                }
                // birthDate is set only by showData or the picker callback, so a tvBirthday label
                // alone is not enough to pass this check.
                if (StringUtils.isEmpty(birthDate) || StringUtils.isEmpty(birthday)) {
                    showToast("请先选择出生日期");
                    return;
                }
                // Every path to LoadSend passes through here, so obj_ is known to be non-null
                // there.
                if (payMent == 2) {//免费
                    LoadSend();
                } else {
                    showPay(payMent);
                }
                break;

            case R.id.tvBirthday:
                showBirthday(v);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the date-and-hour picker anchored to the tapped view. Its callback replaces the label
     * and the three birth fields in one step.
     */
    private void showBirthday(View v) {
        BirthdayTimeNewView birthday = new BirthdayTimeNewView();
        birthday.setShowHour(true);
        birthday.show(act, v);
        birthday.setListener(new BirthdayTimeNewView.BDResultListener() {

            @Override
            public void onResultListener(String data, int year, int month, int day, int hour,
                                         int bt) {
                aq.id(R.id.tvBirthday).text(data);
                birthDate = year + "-" + month + "-" + day;
                birthType = bt;
                // The picker hour is stored as given; LoadSend adds one, matching the minus one
                // applied in showData.
                birthHour = hour;
            }
        });
    }

    /**
     * Builds a new payment dialog on each call and rebinds every view field to it. Alipay is
     * selected first through payType(0).
     */
    private void showPay(final int payMent) {
        builder1 = new MyDialog.Builder(act, R.layout.d_pay_1);
        builder1.create().show();
        payView1 = builder1.dialogView();

        ivCancel = (ImageView) payView1.findViewById(R.id.ivCancel);
        llAlipay = (LinearLayout) payView1.findViewById(R.id.llAlipay);
        llWeChat = (LinearLayout) payView1.findViewById(R.id.llWeChat);
        llLuck = (LinearLayout) payView1.findViewById(R.id.llLuck);
        llQLBTop = (LinearLayout) payView1.findViewById(R.id.llQLBTop);
        llQLB = (LinearLayout) payView1.findViewById(R.id.llQLB);
        // Shows the 青龙币 row, which is otherwise hidden in the layout.
        llQLBTop.setVisibility(View.VISIBLE);
        ibAlipay = (ImageButton) payView1.findViewById(R.id.ibAlipay);
        ibWeChat = (ImageButton) payView1.findViewById(R.id.ibWeChat);
        ibLuck = (ImageButton) payView1.findViewById(R.id.ibLuck);
        ibQLB = (ImageButton) payView1.findViewById(R.id.ibQLB);
        tvPrice = (TextView) payView1.findViewById(R.id.tvPrice);
        tvMoney = (TextView) payView1.findViewById(R.id.tvMoney);
        tvMoney.setText("");
        // Overwritten at once by payType(0) through changePrice.
        tvPrice.setText(price + priceTypeStr);
        btnPay = (Button) payView1.findViewById(R.id.btnPay);

        payType(0);

        ivCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder1.dismiss1();
            }
        });

        llAlipay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType(0);
            }
        });

        llWeChat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType(1);
            }
        });

        llLuck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType(2);
            }
        });

        llQLB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType(3);
            }
        });

        // In-app currencies (2 and 3) get a confirmation dialog first; Alipay and WeChat go
        // straight to LoadSend, where the external payment starts after the server replies.
        btnPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder1.dismiss1();
                if (payType == 2 || payType == 3) {//缘分、青龙币
                    showTip(payMent);
                } else {
                    LoadSend();
                }
            }
        });
    }

    /**
     * Deselects all four buttons, then selects one and refreshes the price. A code outside 0 to 3
     * is stored without changing the buttons or the price.
     */
    public void payType(int type) {
        payType = type;
        ibAlipay.setSelected(false);
        ibWeChat.setSelected(false);
        ibLuck.setSelected(false);
        ibQLB.setSelected(false);
        switch (type) {
            case 0:
                ibAlipay.setSelected(true);
                changePrice(0);
                break;
            case 1:
                ibWeChat.setSelected(true);
                changePrice(1);
                break;
            case 2:
                ibLuck.setSelected(true);
                changePrice(2);
                break;
            case 3:
                ibQLB.setSelected(true);
                changePrice(3);
                break;

            default:
                break;
        }
    }

    /**
     * payMent 1 uses the discounted amounts, otherwise the originals. Cash and 缘分 both use the *1
     * double pair, while 青龙币 uses the integer *2 pair. For example payMent 1 with askdiscount1
     * 19.9 shows "¥19.9" for types 0 and 1 and "19.9缘分" for type 2.
     */
    private void changePrice(int payType) {
        switch (payType) {
            case 0:
            case 1:
                tvPrice.setText("¥" + (payMent == 1 ? askdiscount1 : askPrice1));
                break;

            case 2:
                tvPrice.setText((payMent == 1 ? askdiscount1 : askPrice1) + "缘分");
                break;

            case 3:
                tvPrice.setText((payMent == 1 ? askdiscount2 : askPrice2) + "青龙币");
                break;
        }
        // Captured here so showTip can quote the exact text shown in the dialog.
        priceStr = tvPrice.getText().toString();
    }

    /**
     * Asks the user to confirm an in-app currency charge before submitting. It reuses the builder
     * field also used by showAg.
     */
    private void showTip(int payMent) {
        builder = new MyDialog.Builder(act, R.layout.d_tip);
        builder.create().show();
        tipView = builder.dialogView();

        tvTip = (TextView) tipView.findViewById(R.id.tvTip);
        btnCancel = (Button) tipView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) tipView.findViewById(R.id.btnSubmit);
        tvTip.setText("是否确定支付" + priceStr + "?");
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });

        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss1();
                LoadSend();
            }
        });
    }

    /**
     * Creates the adapter once and builds the initial single placeholder cell through changeImage.
     */
    private void initGridView() {
        if (adapter == null) {
            // 实例化SelectImageAdapter
            adapter = new SelectImageAdapter(act, listObject, R.layout.item_select_image);
        }
        changeImage();

        // GridView条目监听事件
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell reacts. While canAdd is true it is the add placeholder; with
                // three photos it is a real photo, so the limit toast appears.
                if (position == listObject.size() - 1) {
                    if (!canAdd) {
                        showToast("最多能选择三张图片");
                    } else {
                        showSelectImage();
                    }
                }
            }
        });

        // Delete removes the photo from photoList at the tapped position; changeImage then clears
        // and rebuilds listObject, restoring the placeholder.
        adapter.setViewClick(new SelectImageAdapter.ViewClick() {

            @Override
            public void onViewClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.ivDel:
                        if (canAdd) {
                            listObject.remove(listObject.size() - 1);
                        }
                        photoList.remove(position);
                        changeImage();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Offers camera or gallery as the photo source, each closing the chooser first.
     */
    private void showSelectImage() {
        builder2 = new MyDialog.Builder(act, R.layout.d_head);
        builder2.create().show();
        headView = builder2.dialogView();

        tvCamera = (TextView) headView.findViewById(R.id.tvCamera);
        tvPhoto = (TextView) headView.findViewById(R.id.tvPhoto);
        ivCancel1 = (ImageView) headView.findViewById(R.id.ivCancel);
        tvCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder2.dismiss1();
                File path = new File(cameraPaht);
                if (!path.exists()) {
                    path.mkdirs();
                }

                // A millisecond timestamp names the shot, for example camera/yds<millis>.jpg.
                // pathStr is kept so onActivityResult knows what to add.
                fileName = System.currentTimeMillis() + ".jpg";
                pathStr = cameraPaht + "yds" + fileName;
                IntentTool.camera(act, pathStr, CAMERA);
            }
        });

        tvPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder2.dismiss1();
                ToSelectPhoto();
            }

        });

        ivCancel1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder2.dismiss1();
            }
        });
    }

    private void ToSelectPhoto() {
        // listObject includes the placeholder, so 4 minus its size equals the free slots: with one
        // photo the size is 2 and two more may be picked, giving three in total.
        GalleryConfig config = new GalleryConfig.Build()
                .limitPickPhoto(4 - listObject.size())
                .singlePhoto(false)
                .hintOfPick("最多可以选择三张图片")
                .filterMimeTypes(new String[]{})
                .build();
        GalleryActivity.openActivity(act, reqCode, config);
    }

    /**
     * Only RESULT_OK is handled. Camera results add the remembered pathStr, and gallery results
     * add every path returned under "PHOTOS".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA:
                    photoList.add(pathStr);
                    changeImage();
                    break;

                case reqCode:
                    @SuppressWarnings("unchecked")
                    List<String> photos = (List<String>) data
                            .getSerializableExtra("PHOTOS");
                    photoList.addAll(photos);
                    changeImage();
                    break;
            }
        }
    }

    /**
     * Rebuilds listObject from photoList, appending the empty placeholder and setting canAdd while
     * fewer than three photos are held. Re-setting the adapter refreshes the grid.
     */
    private void changeImage() {
        listObject.clear();
        if (photoList.size() != 0) {
            for (int i = 0; i < photoList.size(); i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("path", photoList.get(i));
                    listObject.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if (listObject.size() < 3) {
            canAdd = true;
            JSONObject obj = new JSONObject();
            listObject.add(obj);
        } else {
            canAdd = false;
        }

        gridView.setAdapter(adapter);
    }

    /**
     * Shows the loaded examples in a pager with a circle indicator; setCanScroll is called with
     * false on that pager.
     */
    private void showAg(List<JSONObject> listObject) {
        builder = new MyDialog.Builder(act, R.layout.d_ag);
        builder.create().show();
        agView = builder.dialogView();
        AQuery aqu = new AQuery(agView);
        aqu.id(R.id.ivCancel).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
        mViewPager = (AutoScrollViewPager) aqu.id(R.id.vp_indiana).getView();
        mPageIndicator = (CirclePageIndicator) aqu.id(R.id.cpi_indiana).getView();

        AgImageAdapter adapter = new AgImageAdapter(act, listObject, R.layout.item_ag_image);
        mViewPager.setAdapter(adapter);
        mViewPager.setCanScroll(false);
        // 绑定ViewPager到PageIndicator
        mPageIndicator.setViewPager(mViewPager);
    }

    EditText etMessage;

    /**
     * Repeats the checks from the create button because the payment dialogs also lead here. It
     * then builds the form fields, compresses the photos and uploads everything as one multipart
     * request with id 1.
     */
    private void LoadSend() {
        String message = getStr(R.id.etMessage);
        String birthday = getStr(R.id.tvBirthday);
        if (StringUtils.isEmpty(message)) {
            showToast("问题描述不能为空");
            return;
        }
        if (StringUtils.isEmpty(birthDate) || StringUtils.isEmpty(birthday)) {
            showToast("请先选择出生日期");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUserId", obj_.optInt("mUserId") + "");
        params.put("message", message);
        params.put("birthDate", birthDate);
        // Converts the stored zero-based index back to the one-based hour the profile uses; for
        // example index 0 is sent as 1.
        params.put("birthHour", (birthHour + 1) + "");
        params.put("birthType", birthType + "");
        // Free mode sends 4; otherwise this is the method chosen in the payment dialog.
        params.put("payType", payType + "");

        // Copies from an earlier attempt are dropped from the list before new ones are made.
        path_temp.clear();
        Map<String, File> fileMap = new HashMap<String, File>();
        // Each photo goes through ImageUtils with 400 and 800 and a timestamped name under image/.
        // Only results that are real files are attached, keyed image1, image2 and so on by
        // photoList index, so a skipped photo leaves a gap in the numbering.
        for (int i = 0; i < photoList.size(); i++) {
            String path = ImageUtils.decodeSampledBitmapFromResource(photoList.get(i),
                    this.path + "image/", "yds_" + System.currentTimeMillis() + ".jpg", 400, 800);
            System.out.println("file path:" + path);
            File file = new File(path);
            if (file.isFile()) {
                path_temp.add(file);
                fileMap.put("image" + (i + 1), file);
            }
        }

        showLoading();
        HttpTool.getInstance().HttpUpLoadMultiFiles(1, CloubApi.askSend, params, fileMap,
                new ResultListener() {

                    @Override
                    public void success(int id, Call call, Response response, final JSONObject obj) {
                        // View work is posted through runOnUiThread before touching the UI, as is
                        // also done in the fail callback below.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hiddenLoading();
                                deleteTemp();
                                int code = obj.optInt("code");
                                String desc = obj.optString("desc");

                                if (!StringUtils.isEmpty(desc)) {
                                    showToast(desc);
                                }
                                // Marks the pending payment as belonging to this screen, so
                                // PayReceiver reacts to the WeChat result.
                                if (code == 1) {
                                    Constant.pay_type = Constant.pay_type_ws;
                                    switch (payType) {
                                        case 0:
                                            payAlipay(obj);
                                            break;

                                        case 1:
                                            payWx(obj);
                                            break;

                                        // In-app currencies need no external payment step, so the
                                        // screen finishes right away. Free mode (4) falls to
                                        // default, and the desc toast is its only feedback.
                                        case 2:
                                        case 3:
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SendSuc();
                                                }
                                            });
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                } else if (code == 2) {// 登录失效
                                    if (!isLogin(true, true)) {

                                    }
                                } else if (code == 0 || code == 3) {
                                    showTip(desc, -1);
                                }
                            }
                        });
                    }

                    @Override
                    public void state(int id, boolean isStartOrEnd) {

                    }

                    @Override
                    public void fail(int id, Call call, Exception e) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hiddenLoading();
                                showToast("服务器异常");
                                deleteTemp();
                            }
                        });
                    }
                });
    }

    /**
     * Shared finish step for in-app, Alipay and WeChat success: it clears the inputs and closes
     * the screen.
     */
    private void SendSuc() {
        aq.id(R.id.etMessage).text("");
        photoList.clear();
        act.finish();
    }

    /**
     * Deletes only entries that are still files. The list itself is cleared at the start of the
     * next LoadSend.
     */
    private void deleteTemp() {
        File file;
        for (int j = 0; j < path_temp.size(); j++) {
            file = path_temp.get(j);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Posts with empty parameters under ajax id 0; dataConstructor routes the reply to showAsk.
     */
    private void LoadAskExample() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(0, CloubApi.askAskExample, params, dataConstructor);
    }

    /**
     * Appends each non-null object from the "data" array; a missing or empty array leaves the list
     * unchanged.
     */
    protected void showAsk(JSONObject data) {
        JSONArray array = data.optJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    askListObject.add(obj);
                }
            }
        }
    }

    /**
     * Maps the server's WeChat order fields into a PayReq and hands it to the WeChat app. The
     * outcome returns later through PayReceiver, not here.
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
     * Created on the fragment's thread, so results posted from the Alipay worker thread are
     * handled where views can be updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        SendSuc();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread, and its
     * result map is posted to mHandler under SDK_PAY_FLAG.
     */
    private void payAlipay(JSONObject obj) {
        final String orderInfo = obj.optString("data");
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
     * Receives the WeChat payment result. Constant.pay_type is shared, so the check ignores
     * results started from other screens, and only PAY_SUCCESS finishes this screen.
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

    /**
     * Pairs with the registration in initPayReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        act.unregisterReceiver(payReceiver);
    }

}
