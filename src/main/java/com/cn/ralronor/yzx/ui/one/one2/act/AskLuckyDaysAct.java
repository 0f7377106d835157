/*
 * Lets the user choose one of eight lucky-day request types, fills a form area with that type's
 * inputs, checks them and sends them to the server, then opens an order screen with the returned
 * order number. Two radio groups act as one selector: the current type is kept in item, and the
 * inflated form's views are kept in aqu, llAddItem and listViews, which later reads through
 * getParams_2 depend on. A single ResultListener handles both requests and tells them apart by id.
 * Request 1 submits the form, and request 0 creates a paid order that goes on to Alipay, WeChat or
 * a password-confirmed payment. Payment outcomes arrive through a Handler or a broadcast receiver,
 * and both call paySuccess or payError.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.one.v5.AskLuckyDaysOrderAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MonthView;
import com.cn.ralronor.yzx.widget.ZodiacView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView.BDResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskLuckyDaysAct extends QTBaseActivity implements OnClickListener {

    /**
     * Both are read from the launch Bundle in initParms and stay null if no Bundle is given. title
     * is used as the screen title, and price is forwarded unchanged to the order screen.
     */
    private String title, price;

    private PayPwdPopupWindow payPwd;
    private View viewTop;
    private RadioGroup rg1, rg2;
    private RadioButton rbWorkDay, rbNonWorkDay;
    private LinearLayout include;

    // 微信支付部分
    private IWXAPI wxApi;
    /**
     * Registered in initReceiver during initView and unregistered in onDestroy, so the two calls
     * must stay paired.
     */
    private PayReceiver payReceiver;
    /**
     * These values are compared with the int "data" extra of the payment broadcast in PayReceiver.
     */
    private static final int PAY_CANCEL = -2;
    private static final int PAY_ERROR = -1;
    private static final int PAY_SUCCESS = 0;

    /**
     * Read by save to decide whether a payment password is required, and by analysis to pick the
     * payment route: 0 is Alipay, 1 is WeChat, 2 is a password-confirmed payment.
     */
    private int payType;
    /**
     * Holds the last request map that passed validation, so toOrder can still forward it when the
     * asynchronous reply arrives.
     */
    private Map<String, String> params;

    @Override
    public int bindLayout() {
        return R.layout.a_ask_lucky_days;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a Bundle, price and title stay null, and setTitle receives null.
        if (parms != null) {
            price = parms.getString("price");
            title = parms.getString("title");
        }
    }

    @Override
    public void initView() {
        setTitle(title, "", true);
        rg1 = (RadioGroup) aq.id(R.id.rg1).getView();
        rg2 = (RadioGroup) aq.id(R.id.rg2).getView();
        rbWorkDay = (RadioButton) aq.id(R.id.rbWorkDay).getView();
        rbNonWorkDay = (RadioButton) aq.id(R.id.rbNonWorkDay).getView();
        include = (LinearLayout) aq.id(R.id.include).getView();
        aq.id(R.id.tvMonth).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.btnService).clicked(this);
        // initWx also registers the payment receiver, so the receiver exists before any payment
        // can start.
        initWx();
        // Must run after include is looked up, because ChangeType(0) inflates the first form into
        // it straight away.
        initRG();
    }

    private void initRG() {
        rg1.setOnCheckedChangeListener(rgListener);
        rg2.setOnCheckedChangeListener(rgListener);
        ChangeType(0);
    }

    /**
     * Makes the two RadioGroups behave as one group of eight choices. A check in one group clears
     * the other, then maps the button to a type from 0 to 7. For example, rb6 in rg2 gives
     * ChangeType(5).
     */
    private OnCheckedChangeListener rgListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.rg1:
                    // The listener is detached while the other group is cleared. clearCheck fires
                    // onCheckedChanged, and with the listener attached that callback would in turn
                    // clear the group the user just tapped.
                    rg2.setOnCheckedChangeListener(null);
                    rg2.clearCheck();
                    rg2.setOnCheckedChangeListener(rgListener);
                    switch (checkedId) {
                        case R.id.rb1:
                            ChangeType(0);
                            break;
                        case R.id.rb2:
                            ChangeType(1);
                            break;
                        case R.id.rb3:
                            ChangeType(2);
                            break;
                        case R.id.rb4:
                            ChangeType(3);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.rg2:
                    rg1.setOnCheckedChangeListener(null);
                    rg1.clearCheck();
                    rg1.setOnCheckedChangeListener(rgListener);
                    switch (checkedId) {
                        case R.id.rb5:
                            ChangeType(4);
                            break;
                        case R.id.rb6:
                            ChangeType(5);
                            break;
                        case R.id.rb7:
                            ChangeType(6);
                            break;
                        case R.id.rb8:
                            ChangeType(7);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    private int item;

    /**
     * Records the type in item before addView runs, because initItemView and addPeopleView switch
     * on item to wire the new form. itemId is set only for types 2, 3, 4 and 7, the forms that
     * have repeatable rows. Other types leave the previous itemId unchanged.
     */
    private void ChangeType(int type) {
        item = type;
        switch (type) {
            case 0:// 开工吉日
                addView(R.layout.include_lucky_days_0);
                break;
            case 1: // 结婚吉日
                addView(R.layout.include_lucky_days_1);
                break;
            case 2: // 入住定居吉日
                itemId = R.layout.item_add_people_1;
                addView(R.layout.include_lucky_days_2);
                break;
            case 3: // 新店开业吉日(公司开业，公司开工)
            case 4: // 开业庆典吉日(公司开业，公司开工)
                itemId = R.layout.item_add_people_2;
                addView(R.layout.include_lucky_days_3_4);
                break;
            case 5: // 喜结良缘吉日
                addView(R.layout.include_lucky_days_5);
                break;
            case 6:
                addView(R.layout.include_lucky_days_6);
                break;
            case 7:
                itemId = R.layout.item_add_people_3;
                addView(R.layout.include_lucky_days_7);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever form is in the container with a fresh inflation of layoutId, so values
     * typed into the previous type's form are dropped.
     */
    private void addView(int layoutId) {
        include.removeAllViews();
        View view = View.inflate(act, layoutId, null);
        include.addView(view);
        initItemView(view);
    }

    /**
     * All of these refer to the form currently shown. aqu is rebound on every form change and is
     * null until the first one, which getParams_2 uses to refuse sending.
     */
    AQuery aqu;
    LinearLayout llAddItem;
    LinearLayout llAddPeople;
    LinearLayout llDel;
    int itemId;
    View oneDelView;

    /**
     * Clears the old row container and listViews before aqu is rebound. Otherwise getParams_2
     * would still read rows from the previous form. addPeopleView then creates the first
     * repeatable row, and only after that are the date and zodiac pickers of this type's fixed
     * fields wired.
     */
    private void initItemView(View v) {
        if (llAddItem != null) {
            llAddItem.removeAllViews();
            listViews.clear();
        }
        aqu = new AQuery(v);
        llAddItem = (LinearLayout) aqu.id(R.id.llAddItem).getView();
        llAddPeople = (LinearLayout) aqu.id(R.id.llAddPeople).getView();
        // llAddPeople is null-checked because it is absent when the form has no repeatable rows.
        // In that case llAddItem is also null, and addPeopleView does nothing.
        if (llAddPeople != null) {
            llAddPeople.setOnClickListener(this);
        }
        addPeopleView();
        switch (item) {
            case 0:// 开工吉日
                aqu.id(R.id.tvBirthdayGroundbreaking).clicked(birthdayOnClick);
                break;
            case 1: // 结婚吉日
                aqu.id(R.id.tvHusbandBirthdaySign).clicked(birthdayOnClick);
                aqu.id(R.id.tvWifeBirthdaySign).clicked(birthdayOnClick);
                break;
            case 2: // 入住定居吉日
                break;
            case 3: // 新店开业吉日(公司开业，公司开工)
                aqu.id(R.id.tvAddressTip).text("搬迁新地址");
                aqu.id(R.id.tvBirthdayMoveStartCompany).clicked(birthdayOnClick);
                break;
            case 4: // 开业庆典吉日(公司开业，公司开工)
                aqu.id(R.id.tvAddressTip).text("新公司地址");
                aqu.id(R.id.tvBirthdayMoveStartCompany).clicked(birthdayOnClick);
                break;
            case 5: // 喜结良缘吉日
                aqu.id(R.id.tvHusbandBirthdayMarriage).clicked(birthdayOnClick);
                aqu.id(R.id.tvHusbandFatherZodiacMarriage).clicked(zodiacOnClick);
                aqu.id(R.id.tvHusbandMotherZodiacMarriage).clicked(zodiacOnClick);
                aqu.id(R.id.tvWifeBirthdayMarriage).clicked(birthdayOnClick);
                aqu.id(R.id.tvWifeFatherZodiacMarriage).clicked(zodiacOnClick);
                aqu.id(R.id.tvWifeMotherZodiacMarriage).clicked(zodiacOnClick);
                break;
            case 6:
                aqu.id(R.id.tvBirthdayPacify).clicked(birthdayOnClick);
                break;
            case 7:
                break;
        }
    }

    /**
     * Adds one repeatable row built from itemId, and keeps each row's delete button shown only
     * while at least two rows exist. Example: row A alone has its delete button hidden and stored
     * in oneDelView. Adding row B shows both buttons. Deleting B leaves one row, so A's button is
     * found again and hidden.
     */
    private void addPeopleView() {
        if (llAddItem != null) {
            final View view = View.inflate(act, itemId, null);
            final AQuery aquery = new AQuery(view);
            llAddItem.addView(view);
            listViews.add(view);
            if (listViews.size() == 1) {
                if (oneDelView != null) {
                    oneDelView.setVisibility(View.GONE);
                }
            }
            // The delete handler removes the row from both the layout and listViews, keeping the
            // two in step for getParams_2.
            LinearLayout llDel = (LinearLayout) aquery.id(R.id.llDel).visible().clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    llAddItem.removeView(view);
                    listViews.remove(view);
                    if (listViews.size() == 1) {
                        View view1 = listViews.get(0);
                        oneDelView = view1.findViewById(R.id.llDel);
                        oneDelView.setVisibility(View.GONE);
                    }
                }
            }).getView();

            // Decided after the row is added, so a size of 1 means this is the only row. Its
            // delete button is remembered so that adding a second row can show it again.
            if (listViews.size() == 1) {
                llDel.setVisibility(View.GONE);
                oneDelView = llDel;
            } else {
                llDel.setVisibility(View.VISIBLE);
                if (oneDelView != null) {
                    oneDelView.setVisibility(View.VISIBLE);
                }
            }

            // Only the field types that this kind of row holds are wired. Type 7 rows open the
            // date picker, and getParams_2 then sends the chosen text as a birthday string.
            switch (item) {
                case 2: // 入住定居吉日
                    aquery.id(R.id.tvBirthdayItem).clicked(birthdayOnClick);
                    break;
                case 3: // 新店开业吉日(公司开业，公司开工)
                case 4: // 开业庆典吉日(公司开业，公司开工)
                    aquery.id(R.id.tvZodiacItem2).clicked(zodiacOnClick);
                    break;
                case 7:
                    aquery.id(R.id.tvZodiacItem3).clicked(birthdayOnClick);
                    break;
            }
        }
    }

    /**
     * Shared by every date field. A new picker with hours enabled is opened for the tapped view,
     * and the result is written back into that same view. getParams_2 later reads it as the
     * birthday text.
     */
    OnClickListener birthdayOnClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            BirthdayTimeNewView birthday = new BirthdayTimeNewView();
            birthday.setShowHour(true);
            birthday.show(act, v);
            birthday.setListener(new BDResultListener() {
                @Override
                public void onResultListener(String data, int year, int month,
                                             int day, int hour, int bt) {
                    if (v instanceof TextView) {
                        TextView tvBirthday = (TextView) v;
                        // A negative hour is clamped to 0 before it indexes Constant.hours.
                        // Example: bt 1, 1990, month 3, day 7, hour 5 gives "阴历 1990-03-07 "
                        // followed by Constant.hours[5]. Any other bt gives the "阳历" prefix.
                        hour = hour < 0 ? 0 : hour;
                        tvBirthday.setText((bt == 1 ? "阴历" : "阳历") + " " + year + "-"
                                + (month > 9 ? month : "0" + month) + "-"
                                + (day > 9 ? day : "0" + day) + " "
                                + Constant.hours[hour]);
                    }
                }
            });
        }
    };

    /**
     * Shared by every zodiac field. The picked text is written back into the tapped view
     * unchanged.
     */
    OnClickListener zodiacOnClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            ZodiacView zodiac = new ZodiacView();
            zodiac.show(act);
            zodiac.setListener(new ZodiacView.ResultListener() {

                @Override
                public void onResultListener(String data) {
                    if (v instanceof TextView) {
                        TextView tvZodiac = (TextView) v;
                        tvZodiac.setText(data);
                    }
                }
            });
        }
    };

    /**
     * Holds the repeatable rows of the current form in screen order. getParams_2 turns them into
     * the member array in that same order.
     */
    List<View> listViews = new ArrayList<View>();

    /**
     * Handles the fixed buttons and the add-row area. Rows and pickers inside a form use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnter:
                LoadSend();
                break;
            case R.id.llAddPeople:
                addPeopleView();
                break;
            case R.id.btnService:
                BaseStartActivity(ServiceAct.class);
                break;
            case R.id.tvMonth:
                MonthView monthView = new MonthView();
                monthView.show(act);
                monthView.setListener(new MonthView.ResultListener() {

                    @Override
                    public void onResultListener(JSONObject data) {
                        // The picker's id is zero-based, so id 0 is sent as month 1. month starts
                        // at 1, but getParams_2 still refuses to send until tvMonth shows text.
                        month = data.optInt("id") + 1;
                        aq.id(R.id.tvMonth).text(data.optString("title"));
                    }
                });
                break;
        }
    }

    int month = 1;

    /**
     * Sends only when getParams_2 returns a map, since it returns null after showing a toast for
     * the first missing field. Request id 1 routes the reply to the order-screen branch of
     * analysis.
     */
    private void LoadSend() {
        Map<String, String> params = getParams_2();
        if (params != null) {
            this.params = params;
            HttpTool.getInstance(act).HttpLoad(
                    1,
                    CloubApi.wywwJiri, params,
                    listener);
        }
    }

    // 支付部分
    private void toOrder(String orderNo) {
        // Called from analysis when request 1 succeeds. The selected type, the stored request map
        // as a JSON string, the price and the order number go to the order screen. Nothing opens
        // if no params were stored.
        if (StringUtil.isEmpty(orderNo)) {
            showToast("订单号生成异常");
        } else {
            if (params != null) {
                Bundle data = new Bundle();
                data.putInt("item", item);
                JSONObject json = new JSONObject(params);
                data.putString("data", json.toString());
                data.putString("price", price);
                data.putString("orderNo", orderNo);
                BaseStartActivity(AskLuckyDaysOrderAct.class, data);
            }
        }
    }

    /**
     * Without a stored payment password a tip is shown instead of the popup. Otherwise the
     * password entered in the popup is passed to save along with the given map.
     */
    private void showPayPwd(final Map<String, String> params) {
        viewTop = aq.id(R.id.viewTop).getView();
        if (!UserData.getInstance().getPayPwd()) {
            showTip("支付密码未设置", 3);
        } else {
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int state) {
                }

                @Override
                public void onResult(String pwd) {

                    save(params, pwd);
                }
            });
        }
    }

    /**
     * For payment route 2 an empty password stops the request, and a non-empty one is added to
     * params, which changes the caller's map. The create-order request uses id 0, so analysis
     * treats its reply as a payment step.
     */
    private void save(Map<String, String> params, String payPwd) {
        if (payType == 2) {
            if (StringUtil.isEmpty(payPwd)) {
                showToast("支付密码异常");
                return;
            } else {
                params.put("payPwd", payPwd);
            }
        }
        HttpTool.getInstance(act).HttpLoad(0,
                CloubApi.wantaskJiriCreateOrder, params,
                listener);
    }

    /**
     * Shared by both requests. Each callback moves to the UI thread before it touches views or
     * toasts, and the id given to HttpLoad is passed through to analysis unchanged.
     */
    ResultListener listener = new ResultListener() {

        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // true marks the start of a request and false its end, which shows and hides
                    // the loading indicator.
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call,
                         Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Any transport failure gets the same message, whichever request it came from.
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call,
                            Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * Code 2 sends the user to login for both requests. Otherwise id 0, the order creation,
     * succeeds on code 1, and id 1, the form submission, succeeds on code 0.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("desc");

        if(code == 2){
            isLogin(true, true);
        }else {
            switch (id) {
                case 0:// 点击提交支付

                    // On success the route depends on payType. 0 starts Alipay with the "data"
                    // string, 1 starts WeChat with the "data" object, and 2 is already settled by
                    // the server, so paySuccess runs directly.
                    if (code == 1) {
                        switch (payType) {
                            case 0:
                                payAlipay(obj);
                                break;
                            case 1:
                                payWx(obj);
                                break;
                            case 2:
                                showToast(desc);
                                paySuccess();
                                break;
                        }
                    } else if (code == 5) {
                        // Codes 5 and 4 show a tip with different type arguments. Any other code
                        // just shows desc.
                        showTip(desc, 3);
                    } else if (code == 4) {
                        showTip(desc, -1);
                    }else if(code == 2){
                        isLogin(true, true);
                    } else {
                        showToast(desc);
                    }

                    break;
                case 1: // 跳转订单详情界面
                    // This reply carries its message in "msg", not "desc". On code 0 the "data"
                    // string is the order number, and an empty one makes toOrder show its own
                    // error.
                    String msg = obj.optString("msg");
                    showToast(msg);
                    if (code == 0) {
                        toOrder(obj.optString("data"));
                    }
                    break;
            }
        }

    }

    /**
     * Builds the request for the current type from the fields of the inflated form. It returns
     * null, after a toast, at the first empty required field, so the fields are checked in the
     * order below. It also returns null when no form exists yet. The shared keys item, month, day,
     * remark and sessionId are added after the per-type ones.
     */
    private Map<String, String> getParams_2() {
        if (aqu == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        switch (item) {
            case 0:// 开工吉日
                String nameGroundbreaking = getStr(aqu, R.id.etNameGroundbreaking);
                String birthdayGroundbreaking = getStr(aqu, R.id.tvBirthdayGroundbreaking);
                String addressGroundbreaking = getStr(aqu, R.id.etAddressGroundbreaking);

                if (StringUtil.isEmpty(nameGroundbreaking)) {
                    showToast("业主姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(birthdayGroundbreaking)) {
                    showToast("请先选择业主出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(addressGroundbreaking)) {
                    showToast("动土地址不能为空");
                    return null;
                }

                // owner is sent as a JSON object string such as {"name":…,"birthday":…}, and
                // address as plain text.
                JSONObject ownerGroundbreaking = new JSONObject();
                try {
                    ownerGroundbreaking.put("name", nameGroundbreaking);
                    ownerGroundbreaking.put("birthday", birthdayGroundbreaking);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("owner", ownerGroundbreaking.toString());
                params.put("address", addressGroundbreaking);
                break;

            case 1: // 结婚吉日
                String husbandNameSign = getStr(aqu, R.id.etHusbandNameSign);
                String husbandBirthdaySign = getStr(aqu, R.id.tvHusbandBirthdaySign);
                String wifeNameSign = getStr(aqu, R.id.etWifeNameSign);
                String wifeBirthdaySign = getStr(aqu, R.id.tvWifeBirthdaySign);
                String signAddressSign = getStr(aqu, R.id.etSignAddressSign);

                if (StringUtil.isEmpty(husbandNameSign)) {
                    showToast("丈夫姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(husbandBirthdaySign)) {
                    showToast("请先选择丈夫出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(wifeNameSign)) {
                    showToast("妻子姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(wifeBirthdaySign)) {
                    showToast("请先选择妻子出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(signAddressSign)) {
                    showToast("注册地区不能为空");
                    return null;
                }
                JSONObject hasband = new JSONObject();
                try {
                    hasband.put("name", husbandNameSign);
                    hasband.put("birthday", husbandBirthdaySign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject wife = new JSONObject();
                try {
                    wife.put("name", wifeNameSign);
                    wife.put("birthday", wifeBirthdaySign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // husband and wife are each a JSON object string with name and birthday. address
                // holds the registration region text.
                params.put("husband", hasband.toString());
                params.put("wife", wife.toString());
                params.put("address", signAddressSign);
                break;

            case 2: // 入住定居吉日
                String ownerNameMoveHome = getStr(aqu, R.id.etOwnerNameMoveHome);
                String addressMoveHome = getStr(aqu, R.id.etAddressMoveHome);

                if (StringUtil.isEmpty(ownerNameMoveHome)) {
                    showToast("业主姓名不能为空");
                    return null;
                }

                // Every row must have both a name and a birthday. A single empty row stops the
                // whole request, so rows the user does not want must be deleted first.
                JSONArray memberMoveHome = new JSONArray();
                for (int i = 0; i < listViews.size(); i++) {
                    View view = listViews.get(i);
                    if (view != null) {
                        AQuery aquery = new AQuery(view);
                        String nameItem = getStr(aquery, R.id.etNameItem);
                        String birthdayItem = getStr(aquery, R.id.tvBirthdayItem);
                        if (StringUtil.isEmpty(nameItem)) {
                            showToast("常住成员姓名不能为空");
                            return null;
                        }
                        if (StringUtil.isEmpty(birthdayItem)) {
                            showToast("请先选择常住成员出生日期");
                            return null;
                        }
                        JSONObject people = new JSONObject();
                        try {
                            people.put("name", nameItem);
                            people.put("birthday", birthdayItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        memberMoveHome.put(people);
                    }
                }

                JSONArray ownerMoveHome = new JSONArray();
                try {
                    ownerMoveHome.put(ownerNameMoveHome);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isEmpty(addressMoveHome)) {
                    showToast("搬迁新地址不能为空");
                    return null;
                }

                // Here owner is the plain name, not a JSON object, and member is an array of
                // {name, birthday} objects.
                params.put("member", memberMoveHome.toString());
                params.put("address", addressMoveHome);
                params.put("owner", ownerNameMoveHome);
                break;

            case 3: // 新店开业吉日(公司开业，公司开工)
            case 4: // 开业庆典吉日(公司开业，公司开工)
                String ownerNameMoveStartCompany = getStr(aqu, R.id.etOwnerNameMoveStartCompany);
                String birthdayMoveStartCompany = getStr(aqu, R.id.tvBirthdayMoveStartCompany);
                String addressMoveStartCompany = getStr(aqu, R.id.etAddressMoveStartCompany);
                if (StringUtil.isEmpty(ownerNameMoveStartCompany)) {
                    showToast("法人姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(birthdayMoveStartCompany)) {
                    showToast("请先选择法人出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(addressMoveStartCompany)) {
                    showToast("搬迁新地址不能为空");
                    return null;
                }
                JSONObject ownerMoveStartCompany = new JSONObject();
                try {
                    ownerMoveStartCompany.put("name", ownerNameMoveStartCompany);
                    ownerMoveStartCompany.put("birthday", birthdayMoveStartCompany);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shareholder rows need a name and a zodiac, and are sent as an array of {name,
                // zodiac} objects alongside the owner object.
                JSONArray memberStartCompany = new JSONArray();
                for (int i = 0; i < listViews.size(); i++) {
                    View view = listViews.get(i);
                    if (view != null) {
                        AQuery aquery = new AQuery(view);
                        String nameItem2 = getStr(aquery, R.id.etNameItem2);
                        String zodiacItem2 = getStr(aquery, R.id.tvZodiacItem2);
                        if (StringUtil.isEmpty(nameItem2)) {
                            showToast("股东姓名不能为空");
                            return null;
                        }
                        if (StringUtil.isEmpty(zodiacItem2)) {
                            showToast("请先选择股东生肖");
                            return null;
                        }
                        JSONObject people = new JSONObject();
                        try {
                            people.put("name", nameItem2);
                            people.put("zodiac", zodiacItem2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        memberStartCompany.put(people);
                    }
                }
                params.put("address", addressMoveStartCompany);
                params.put("owner", ownerMoveStartCompany.toString());
                params.put("member", memberStartCompany.toString());
                break;

            case 5: // 喜结良缘吉日
                String husbandNameMarriage = getStr(aqu, R.id.etHusbandNameMarriage);
                String husbandBirthdayMarriage = getStr(aqu, R.id.tvHusbandBirthdayMarriage);
                String husbandFatherZodiacMarriage = getStr(aqu,
                        R.id.tvHusbandFatherZodiacMarriage);
                String husbandMotherZodiacMarriage = getStr(aqu,
                        R.id.tvHusbandMotherZodiacMarriage);
                if (StringUtil.isEmpty(husbandNameMarriage)) {
                    showToast("丈夫姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(husbandBirthdayMarriage)) {
                    showToast("请先选择丈夫出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(husbandFatherZodiacMarriage)) {
                    showToast("请先选择丈夫父亲生肖");
                    return null;
                }
                if (StringUtil.isEmpty(husbandMotherZodiacMarriage)) {
                    showToast("请先选择丈夫母亲生肖");
                    return null;
                }
                String wifeNameMarriage = getStr(aqu, R.id.etWifeNameMarriage);
                String wifeBirthdayMarriage = getStr(aqu, R.id.tvWifeBirthdayMarriage);
                String wifeFatherZodiacMarriage = getStr(aqu, R.id.tvWifeFatherZodiacMarriage);
                String wifeMotherZodiacMarriage = getStr(aqu, R.id.tvWifeMotherZodiacMarriage);
                if (StringUtil.isEmpty(wifeNameMarriage)) {
                    showToast("妻子姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(wifeBirthdayMarriage)) {
                    showToast("请先选择妻子出生日期");
                    return null;
                }
                if (StringUtil.isEmpty(wifeFatherZodiacMarriage)) {
                    showToast("请先选择妻子父亲生肖");
                    return null;
                }
                if (StringUtil.isEmpty(wifeMotherZodiacMarriage)) {
                    showToast("请先选择妻子母亲生肖");
                    return null;
                }
                JSONObject husbandMarriage = new JSONObject();
                try {
                    husbandMarriage.put("name", husbandNameMarriage);
                    husbandMarriage.put("birthday", husbandBirthdayMarriage);
                    husbandMarriage.put("fatherZodiac", husbandFatherZodiacMarriage);
                    husbandMarriage.put("motherZodiac", husbandMotherZodiacMarriage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject wifeMarriage = new JSONObject();
                try {
                    wifeMarriage.put("name", wifeNameMarriage);
                    wifeMarriage.put("birthday", wifeBirthdayMarriage);
                    wifeMarriage.put("fatherZodiac", wifeFatherZodiacMarriage);
                    wifeMarriage.put("motherZodiac", wifeMotherZodiacMarriage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This type sends no address. Each spouse object holds name, birthday and both
                // parents' zodiacs.
                params.put("husband", husbandMarriage.toString());
                params.put("wife", wifeMarriage.toString());

                break;

            case 6:
                String name = getStr(aqu, R.id.etNamePacify);
                String birthday = getStr(aqu, R.id.tvBirthdayPacify);
                if (StringUtil.isEmpty(name)) {
                    showToast("业主姓名不能为空");
                    return null;
                }
                if (StringUtil.isEmpty(birthday)) {
                    showToast("请先选择业主出生日期");
                    return null;
                }
                JSONObject owner = new JSONObject();
                try {
                    owner.put("name", name);
                    owner.put("birthday", birthday);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The birthday is sent twice, inside the owner object and again as a separate key.
                params.put("owner", owner.toString());
                params.put("birthday", birthday);
                break;

            case 7:
                String nameBed = getStr(aqu, R.id.etNameBed);
                if (StringUtil.isEmpty(nameBed)) {
                    showToast("业主姓名不能为空");
                    return null;
                }

                JSONArray ownerBed = new JSONArray();
                try {
                    ownerBed.put(nameBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // member is an array of the rows' date strings, for example ["阳历 1990-03-07 …"].
                // owner is the plain name.
                JSONArray memberBed = new JSONArray();
                for (int i = 0; i < listViews.size(); i++) {
                    View view = listViews.get(i);
                    if (view != null) {
                        AQuery aquery = new AQuery(view);
                        String zodiacItem3 = getStr(aquery, R.id.tvZodiacItem3);
                        if (StringUtil.isEmpty(zodiacItem3)) {
                            showToast("请先选择常住成员生辰");
                            return null;
                        }
                        JSONObject people = new JSONObject();
                        try {
                            people.put("birthday", zodiacItem3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        memberBed.put(zodiacItem3);
                    }
                }
                params.put("owner", nameBed);
                params.put("member", memberBed.toString());
                break;
        }
        // Anything other than the workday button being checked, including nothing checked, sends
        // day 1.
        int day = 0;
        if (rbWorkDay.isChecked()) {
            day = 0;
        } else {
            day = 1;
        }

        String remark = getStr(R.id.etRemark);

        // The remark is optional and may be empty. The month must have been picked so that tvMonth
        // shows text.
        String monthStr = getStr(R.id.tvMonth);
        if (StringUtil.isEmpty(monthStr)) {
            showToast("请先选择月份");
            return null;
        }

        // item is the type from 0 to 7 and month runs from 1 upward, both sent as decimal strings.
        params.put("item", item + "");
        params.put("month", month + "");
        params.put("day", day + "");
        params.put("remark", remark);
        params.put("sessionId", UserData.getInstance().getSessionId());

        return params;
    }

    /**
     * Registers the app with the WeChat SDK so payWx can send requests, then sets up the receiver
     * that reports WeChat results back to this screen.
     */
    private void initWx() {
        wxApi = WXAPIFactory
                .createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(payReceiver, filter);
        }
    }

    /**
     * pay_type is set first so that PayReceiver, which reads the shared Constant.pay_type, acts
     * only on results for this screen. The request fields come from the reply's "data" object, and
     * if that object is missing no request is sent.
     */
    private void payWx(JSONObject obj) {
        Constant.pay_type = Constant.pay_ask_luckydays;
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
            req.extData = "app data";
            showToast("正在调起支付");
            wxApi.sendReq(req);
        } else {
            showToast("返回错误");
        }
    }

    /**
     * The "data" string is passed to the Alipay SDK as the order info.
     */
    private void payAlipay(JSONObject obj) {
        final String orderInfo = obj.optString("data");

        // payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread. Its
        // result map is handed to mHandler under SDK_PAY_FLAG.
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

    private void payError() {
        showToast("支付失败");
    }

    /**
     * Opens the service record screen on its index 2 and closes this screen, so the back button
     * does not return to the paid form.
     */
    private void paySuccess() {
        showToast("支付成功");

        Bundle data = new Bundle();
        data.putInt("index", 2);
        BaseStartActivity(ServiceRecordAct.class, data);
        finish();
    }

    /**
     * Receives WeChat payment results sent with Constant.PAY_ACTION.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The check is skipped when another screen started the payment, because pay_type is
            // shared by all of them.
            if (Constant.pay_type == Constant.pay_ask_luckydays) {
                // A missing extra defaults to -1, which equals PAY_ERROR. Cancel is reported as a
                // failure too, and any other value is ignored.
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    paySuccess();
                } else if (data == PAY_ERROR) {
                    payError();
                } else if (data == PAY_CANCEL) {
                    payError();
                }
            }
        }
    }

    /**
     * Tags the Alipay result message so handleMessage can tell it apart from other messages.
     */
    private final int SDK_PAY_FLAG = 1001;

    /**
     * Created with the no-argument constructor during construction, so it posts to the thread that
     * built the activity, and paySuccess and payError run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        payError();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver. Without it the receiver would stay
        // registered after this screen closes.
        unregisterReceiver(payReceiver);
    }

}
