/*
 * Collects the inputs for one of eight date-selection service forms, checks them, and turns them
 * into a request map that creates a paid order on the server. rg1/rg2 pick a form type, which
 * ChangeType stores in item before addView inflates the matching layout under include.
 * addPeopleView adds repeatable rows, tracked in listViews. btnEnter then runs LoadSend,
 * getParams_2, the PayView choice and save, which posts the order through HttpTool. The response
 * reaches analysis on the UI thread, and payType, set earlier, picks a PayTask thread, a WeChat
 * PayReq answered by the PayReceiver broadcast, or an immediate paySuccess. The forms share state
 * through item, itemId, aqu, listViews, payType and month.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MonthView;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.ZodiacView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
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

/**
 *问选吉日
 */
public class AskLuckyDaysNewAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * title and price come from the launching Bundle; price is later passed to Double.parseDouble
     * when the payment sheet opens, so the caller has to supply a numeric string.
     */
    String title;
    String price;


    /**
     * Both are looked up again inside each newly inflated form and stay null when that form has no
     * such ids, which turns addPeopleView into a no-op.
     */
    LinearLayout llAddItem, llAddPeople;
    /**
     * Delete control of the row currently hidden because it is the only row; addPeopleView shows
     * it again as soon as a second row exists.
     */
    View oneDelView;

    /**
     * The two RadioGroups act as one set of eight choices; rgListener keeps at most one button
     * checked across both.
     */
    RadioGroup rg1,rg2;
    RadioButton rbWorkDay,rbNonWorkDay;
    LinearLayout include;

    /**
     * Checking a button in one group clears the other. The listener is detached around clearCheck
     * because clearing a group that had a checked button fires onCheckedChanged for it with -1,
     * which would re-enter here and clear the button just picked.
     */
    private RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.rg1:
                    rg2.setOnCheckedChangeListener(null);
                    rg2.clearCheck();
                    rg2.setOnCheckedChangeListener(rgListener);
                    // rb1 to rb4 map to types 0 to 3 and rb5 to rb8 to types 4 to 7; a checkedId
                    // of -1 from a cleared group matches no case, so the current form stays.
                    switch (checkedId){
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
                    }
                    break;
                case R.id.rg2:
                    rg1.setOnCheckedChangeListener(null);
                    rg1.clearCheck();
                    rg1.setOnCheckedChangeListener(rgListener);
                    switch (checkedId){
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
                    }
                    break;
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.a_ask_lucky_days;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a Bundle both fields stay null, and the title passed to setTitle is null.
        if(parms != null){
            price = parms.getString("price");
            title = parms.getString("title");
        }
    }

    @Override
    public void initView() {
        // Views are fetched before initRG runs, because ChangeType(0) inflates into include and
        // needs it assigned.
        setTitle(title,"",true);

        // rbWorkDay is only read at submit time, where it decides the day parameter.
        rg1 = (RadioGroup) aq.id(R.id.rg1).getView();
        rg2 = (RadioGroup) aq.id(R.id.rg2).getView();
        rbWorkDay = (RadioButton) aq.id(R.id.rbWorkDay).getView();
        rbNonWorkDay = (RadioButton) aq.id(R.id.rbNonWorkDay).getView();
        include = (LinearLayout) aq.id(R.id.include).getView();

        aq.id(R.id.tvMonth).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.btnService).clicked(this);


        // Creates the WeChat API and registers the payment receiver that onDestroy unregisters.
        initWx();

        initRG();
    }

    /**
     * Attaches one shared listener to both groups, then shows form type 0 directly rather than by
     * checking a button, so the first render does not go through rgListener.
     */
    private void initRG(){
        rg1.setOnCheckedChangeListener(rgListener);
        rg2.setOnCheckedChangeListener(rgListener);

        ChangeType(0);
    }


    /**
     * Holds the password popup from the latest showPayPwd call; each call replaces it.
     */
    PayPwdPopupWindow payPwd;
    /**
     * item is set before addView because initItemView and addPeopleView both switch on it. itemId,
     * the row layout, is only assigned for types 2, 3, 4 and 7 and otherwise keeps its last value;
     * addPeopleView only inflates it when the new form provides llAddItem.
     */
    private void ChangeType(int type){
        item = type;
        switch (type){
            case 0:
                addView(R.layout.include_lucky_days_0);
                break;
            case 1:
                addView(R.layout.include_lucky_days_1);
                break;
            case 2:
                itemId = R.layout.item_add_people_1;
                addView(R.layout.include_lucky_days_2);
                break;
            // Types 3 and 4 share one form and row layout; initItemView tells them apart only by
            // the address label text.
            case 3:
            case 4:
                itemId = R.layout.item_add_people_2;
                addView(R.layout.include_lucky_days_3_4);
                break;
            case 5:
                addView(R.layout.include_lucky_days_5);
                break;
            case 6:
                addView(R.layout.include_lucky_days_6);
                break;
            case 7:
                itemId = R.layout.item_add_people_3;
                addView(R.layout.include_lucky_days_7);
                break;
        }
    }


    /**
     * Removing the old form first keeps exactly one form under include, and initItemView rebinds
     * aqu to the new one, so getParams_2 always reads the visible form.
     */
    private void addView(int layoutId){
        include.removeAllViews();
        View view = View.inflate(act, layoutId, null);
        include.addView(view);
        initItemView(view);
    }

    /**
     * Rows of the previous form are removed and listViews emptied before llAddItem is looked up
     * again, so listViews never mixes rows from two forms.
     */
    private void initItemView(View v){
        if(llAddItem != null){
            llAddItem.removeAllViews();
            listViews.clear();
        }

        // aqu resolves ids inside this form only; getParams_2 reads the same aqu at submit time.
        aqu = new AQuery(v);

        llAddItem = (LinearLayout) aqu.id(R.id.llAddItem).getView();
        llAddPeople = (LinearLayout) aqu.id(R.id.llAddPeople).getView();

        // A tap on the add control goes to onClick, which appends one more row.
        if(llAddPeople != null) llAddPeople.setOnClickListener(this);

        // Every form with a row container therefore starts with one row, whose delete control is
        // hidden.
        addPeopleView();

        // Wires pickers on the fixed fields of each form; types 2 and 7 have only per-row pickers,
        // which addPeopleView wires.
        switch (item){
            case 0://动土仪式
                aqu.id(R.id.tvBirthdayGroundbreaking).clicked(birthdayOnClick);
                break;
            case 1:
                aqu.id(R.id.tvHusbandBirthdaySign).clicked(birthdayOnClick);
                aqu.id(R.id.tvWifeBirthdaySign).clicked(birthdayOnClick);
                break;
            case 2://搬迁入宅
                break;
            case 3://搬迁、开业
                aqu.id(R.id.tvAddressTip).text("搬迁新地址");
                aqu.id(R.id.tvBirthdayMoveStartCompany).clicked(birthdayOnClick);
                break;
            case 4:
                aqu.id(R.id.tvAddressTip).text("新公司地址");
                aqu.id(R.id.tvBirthdayMoveStartCompany).clicked(birthdayOnClick);
                break;
            case 5://结婚择日
                aqu.id(R.id.tvHusbandBirthdayMarriage).clicked(birthdayOnClick);
                aqu.id(R.id.tvHusbandFatherZodiacMarriage).clicked(zodiacOnClick);
                aqu.id(R.id.tvHusbandMotherZodiacMarriage).clicked(zodiacOnClick);

                aqu.id(R.id.tvWifeBirthdayMarriage).clicked(birthdayOnClick);
                aqu.id(R.id.tvWifeFatherZodiacMarriage).clicked(zodiacOnClick);
                aqu.id(R.id.tvWifeMotherZodiacMarriage).clicked(zodiacOnClick);
                break;
            case 6://压惊安魂
                aqu.id(R.id.tvBirthdayPacify).clicked(birthdayOnClick);
                break;
            case 7://孩子床位生肖
                break;
        }
    }

    /**
     * Shared by every birth-date field. The tapped view is captured so the picked value is written
     * back into that same TextView, and getParams_2 reads these ids for its birthday values.
     */
    View.OnClickListener birthdayOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            BirthdayTimeNewView birthday = new BirthdayTimeNewView();
            birthday.setShowHour(true);
            birthday.show(act , v);
            birthday.setListener(new BirthdayTimeNewView.BDResultListener() {
                @Override
                public void onResultListener(String data, int year, int month, int day, int hour, int bt) {
                    // Text is the calendar label (bt 1 gives "阴历", any other value "阳历"), then
                    // year-month-day unpadded and Constant.hours[hour]; for example bt 0, 1990, 5,
                    // 3, hour 2 gives "阳历 1990-5-3 " followed by hours[2].
                    if(v instanceof TextView){
                        TextView tvBirthday = (TextView) v;
                        tvBirthday.setText((bt == 1?"阴历":"阳历")+" "+year+"-"+month+"-"+day+" "+ Constant.hours[hour]);
                    }
                }
            });
        }
    };

    /**
     * Same pattern as birthdayOnClick: the zodiac text picked in ZodiacView is written verbatim
     * into the tapped TextView.
     */
    View.OnClickListener zodiacOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ZodiacView zodiac = new ZodiacView();
            zodiac.show(act);
            zodiac.setListener(new ZodiacView.ResultListener() {
                @Override
                public void onResultListener(String data) {
                    if(v instanceof TextView){
                        TextView tvZodiac = (TextView) v;
                        tvZodiac.setText(data);
                    }
                }
            });
        }
    };


    /**
     * Mirrors the rows inside llAddItem in display order; getParams_2 walks it to build the member
     * array.
     */
    List<View> listViews = new ArrayList<>();
    /**
     * Keeps one rule for delete controls: a sole row hides its llDel and remembers it in
     * oneDelView, and a second row shows both. Example: add A (A hidden, oneDelView = A's), add B
     * (B and A visible), delete B (one left, so A hidden again).
     */
    private void addPeopleView(){
        if(llAddItem != null){
            final View view = View.inflate(act,itemId,null);
            AQuery aquery = new AQuery(view);
            llAddItem.addView(view);
            listViews.add(view);

            // For the first row of a form this hides whatever oneDelView still points to from an
            // earlier form; the lines below then repoint it to this row.
            if(listViews.size() == 1 && oneDelView != null) oneDelView.setVisibility(View.GONE);

            // The handler captures this row's view, so a tap removes exactly that row from both
            // llAddItem and listViews.
            LinearLayout llDel = (LinearLayout) aquery.id(R.id.llDel).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddItem.removeView(view);

                    listViews.remove(view);
                    // Deleting down to one row hides that row's delete control, so the last row
                    // cannot be removed; with three rows, deleting one leaves both remaining
                    // controls visible.
                    if(listViews.size() == 1){
                        View view = listViews.get(0);
                        oneDelView = view.findViewById(R.id.llDel);
                        oneDelView.setVisibility(View.GONE);
                    }
                }
            }).getView();

            // Runs after the row is added to listViews, so a size of 1 means this is the only row.
            if(listViews.size() == 1) {
                llDel.setVisibility(View.GONE);
                oneDelView = llDel;
            }else {
                llDel.setVisibility(View.VISIBLE);
                if(oneDelView != null) oneDelView.setVisibility(View.VISIBLE);
            }

            // Row pickers per type: type 2 rows get a birth-date picker, types 3 and 4 a zodiac
            // picker, and type 7 the birth-date picker on tvZodiacItem3.
            switch (item){
                case 2://搬迁入宅
                    aquery.id(R.id.tvBirthdayItem).clicked(birthdayOnClick);
                    break;
                case 3:
                case 4:
                    aquery.id(R.id.tvZodiacItem2).clicked(zodiacOnClick);
                    break;
                case 7://孩子床位生肖
                    aquery.id(R.id.tvZodiacItem3).clicked(birthdayOnClick);
                    break;
            }
        }
    }

    /**
     * Sent as the month parameter; the MonthView result overwrites it with the picked entry's id
     * plus one, so id 0 gives 1 and id 4 gives 5.
     */
    int month = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvMonth:

                MonthView monthView = new MonthView();
                monthView.show(act);
                monthView.setListener(new MonthView.ResultListener() {
                    @Override
                    public void onResultListener(JSONObject data) {
                        // The title shown in tvMonth is what getParams_2 later tests for emptiness
                        // before it allows a submit.
                        month = data.optInt("id")+1;
                        aq.id(R.id.tvMonth).text(data.optString("title"));
                    }
                });

                break;
            case R.id.btnEnter:
                LoadSend();
                break;
            case R.id.btnService:
                BaseStartActivity(ServiceAct.class);
                break;
            case R.id.llAddPeople:
                addPeopleView();
                break;
        }
    }

    int payType;
    /**
     * Validation runs before any payment UI; a null map means a toast has already explained the
     * problem and nothing more happens.
     */
    private void LoadSend(){

        final Map<String, String> params = getParams_2();


        // The same final map is shared with the selection callback, so payType and, later, payPwd
        // are added to the map that save sends.
        if(params != null){
            PayView payView = new PayView();
            payView.setType(0);
            payView.showPay(act, Double.parseDouble(price));
            payView.setSelectListener(new PayView.SelectListener() {
                @Override
                public void onSelectListener(int type) {
                    payType = type;
                    params.put("payType", ""+type);
                    // Types 2, 3 and 4 need the payment password before the order is sent; any
                    // other type goes to save with an empty password. payType is kept in the field
                    // because analysis needs it after the server replies.
                    if(type == 2 || type == 3 || type == 4){
                        showPayPwd(params);
                    }else {
                        save(params,"");
                    }
                }
            });
        }
    }

    View viewTop;
    /**
     * The popup is anchored to viewTop; its password result goes straight into save, and its
     * second callback does nothing.
     */
    private void showPayPwd(final Map<String,String> params){
        viewTop = aq.id(R.id.viewTop).getView();

        // A user without a payment password set gets a tip and no popup, so no order request is
        // made.
        if(!UserData.getInstance().getPayPwd()){
            showTip("支付密码未设置",3);
            return;
        }

        payPwd = new PayPwdPopupWindow();
        payPwd.show(act,viewTop);
        payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
            @Override
            public void onResult(String pwd) {
                save(params,pwd);
            }

            @Override
            public void onSelectListener(View v, int type) {

            }
        });
    }


    /**
     * For types 2 to 4 an empty password stops here with a toast before any request; otherwise it
     * is added as payPwd.
     */
    private void save(Map<String,String> params,String payPwd){

        if(payType == 2 || payType == 3 || payType == 4){
            if(StringUtil.isEmpty(payPwd)){
                showToast("支付密码异常");
                return;
            }
            params.put("payPwd",payPwd);
        }

        // Request id 0 is the id analysis handles as order creation; the outcome arrives through
        // listener.
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.wantaskJiriCreateOrder,params,listener);
    }

    /**
     * code 2 leads to isLogin for any request id before the id switch is consulted; the remaining
     * codes are handled per request id.
     */
    private void analysis(int id,JSONObject obj){
        int code = obj.optInt("code");
        String desc = obj.optString("desc");

        // For id 0, code 1 means the order was created and payType picks how to pay; codes 5 and 4
        // show a tip with different second arguments, and anything else shows desc.
        if(code == 2){
            isLogin(true,true);
        }else {
            switch (id){
                case 0:
                {
                    if(code == 1){

                        // 0 hands the response to PayTask, 1 to the WeChat SDK, and 2 to 4 count
                        // as already paid; any other payType does nothing here.
                        switch (payType){
                            case 0:
                                payAlipay(obj);
                                break;
                            case 1:
                                payWx(obj);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                showToast(desc);

                                paySuccess();
                                break;
                        }

                    }else if(code == 5){
                        showTip(desc, 3);
                    }else if(code == 4){
                        showTip(desc, -1);
                    }else if(code == 2){
                        isLogin(true,true);
                    }else {
                        showToast(desc);
                    }

                }
                break;
            }
        }
    }






    /**
     * Returns null when no form has been inflated or any required field is empty, showing a toast
     * for the first failure only. Nested data goes in as JSON text because the map holds strings,
     * and common keys are added at the end.
     */
    private Map<String,String> getParams_2(){

        Map<String,String> params = null;
        if (aqu == null) return params;
        params = new HashMap<>();


        switch (item){
            case 0://动土仪式
                {
                    String name = getStr(aqu,R.id.etNameGroundbreaking);
                    String birthday = getStr(aqu,R.id.tvBirthdayGroundbreaking);
                    String address = getStr(aqu,R.id.etAddressGroundbreaking);

                    if(StringUtil.isEmpty(name)){
                        showToast("业主姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(birthday)){
                        showToast("请先选择业主出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(address)){
                        showToast("动土地址不能为空");
                        return null;
                    }

                    // The owner is sent as JSON object text, e.g. {"name":"A","birthday":"阳历
                    // 1990-5-3 …"}.
                    JSONObject owner = new JSONObject();
                    try {
                        owner.put("name",name);
                        owner.put("birthday",birthday);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    params.put("owner",owner.toString());
                    params.put("address",address);
                }
                break;
            case 1:
                {
                    String husbandName = getStr(aqu,R.id.etHusbandNameSign);
                    String husbandBirthday = getStr(aqu,R.id.tvHusbandBirthdaySign);
                    String wifeName = getStr(aqu,R.id.etWifeNameSign);
                    String wifeBirthday = getStr(aqu,R.id.tvWifeBirthdaySign);
                    String signAddress = getStr(aqu,R.id.etSignAddressSign);

                    if(StringUtil.isEmpty(husbandName)){
                        showToast("丈夫姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(husbandBirthday)){
                        showToast("请先选择丈夫出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(wifeName)){
                        showToast("妻子姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(wifeBirthday)){
                        showToast("请先选择妻子出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(signAddress)){
                        showToast("注册地区不能为空");
                        return null;
                    }

                    JSONObject husband = new JSONObject();
                    try {
                        husband.put("name",husbandName);
                        husband.put("birthday",husbandBirthday);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject wife = new JSONObject();
                    try {
                        wife.put("name",wifeName);
                        wife.put("birthday",wifeBirthday);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    params.put("husband",husband.toString());
                    params.put("wife",wife.toString());
                    params.put("address",signAddress);
                }
                break;
            case 2://搬迁入宅
                {

                    String name = getStr(aqu,R.id.etOwnerNameMoveHome);
                    String address = getStr(aqu,R.id.etAddressMoveHome);

                    if(StringUtil.isEmpty(name)){
                        showToast("业主姓名不能为空");
                        return null;
                    }

                    // One object per row in display order, e.g. two rows give
                    // [{"name":…,"birthday":…},{…}]; the first row with an empty name or date
                    // aborts the whole submission.
                    JSONArray members = new JSONArray();
                    for(int i=0;i<listViews.size();i++){
                        View view = listViews.get(i);//{view.id.etNameItem&view.id.tvBirthdayItem}

                        if(view == null) continue;
                        AQuery aquery = new AQuery(view);
                        String nameItem = getStr(aquery,R.id.etNameItem);//姓名
                        String birthdayItem = getStr(aquery,R.id.tvBirthdayItem);//生辰

                        if(StringUtil.isEmpty(nameItem)){
                            showToast("常住成员姓名不能为空");
                            return null;
                        }
                        if(StringUtil.isEmpty(birthdayItem)){
                            showToast("请先选择常住成员出生日期");
                            return null;
                        }

                        JSONObject member = new JSONObject();

                        try {
                            member.put("name",nameItem);
                            member.put("birthday",birthdayItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        members.put(member);
                    }

                    JSONArray owner = new JSONArray();
                    try {
                        owner.put(name);
                    }catch (Exception e){

                        e.printStackTrace();
                    }
                    // The address is checked only after the rows, so row errors are reported
                    // before a missing address.
                    if(StringUtil.isEmpty(address)){
                        showToast("搬迁新地址不能为空");
                        return null;
                    }


                    params.put("member",members.toString());
                    params.put("address",address);
                    // Unlike types 0, 3, 4 and 6, owner here is the plain name text rather than a
                    // JSON object.
                    params.put("owner",name);
                }
                break;
            case 3://搬迁、开业
            case 4:
                {
                    String name = getStr(aqu,R.id.etOwnerNameMoveStartCompany);
                    String birthday = getStr(aqu,R.id.tvBirthdayMoveStartCompany);
                    String address = getStr(aqu,R.id.etAddressMoveStartCompany);

                    if(StringUtil.isEmpty(name)){
                        showToast("法人姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(birthday)){
                        showToast("请先选择法人出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(address)){
                        showToast("搬迁新地址不能为空");
                        return null;
                    }

                    JSONObject owner = new JSONObject();
                    try {
                        owner.put("name",name);
                        owner.put("birthday",birthday);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each shareholder row becomes {"name":…,"zodiac":…}; the first empty field in
                    // any row aborts.
                    JSONArray members = new JSONArray();
                    for(int i=0;i<listViews.size();i++){
                        View view = listViews.get(i);//{view.id.etNameItem2&view.id.tvZodiacItem2}

                        if(view == null) continue;
                        AQuery aquery = new AQuery(view);
                        String nameItem2 = getStr(aquery,R.id.etNameItem2);//姓名
                        String zodiacItem2 = getStr(aquery,R.id.tvZodiacItem2);//生肖

                        if(StringUtil.isEmpty(nameItem2)){
                            showToast("股东姓名不能为空");
                            return null;
                        }
                        if(StringUtil.isEmpty(zodiacItem2)){
                            showToast("请先选择股东生肖");
                            return null;
                        }

                        JSONObject member = new JSONObject();
                        try {
                            member.put("name",nameItem2);
                            member.put("zodiac",zodiacItem2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        members.put(member);
                    }

                    params.put("address",address);
                    params.put("owner",owner.toString());
                    params.put("member",members.toString());

                }
                break;
            // All four husband fields are checked before any wife field is read, so husband errors
            // always show first; each spouse object carries four keys.
            case 5://结婚择日
                {
                    String husbandName = getStr(aqu,R.id.etHusbandNameMarriage);
                    String husbandBirthday = getStr(aqu,R.id.tvHusbandBirthdayMarriage);
                    String husbandFatherZodiac = getStr(aqu,R.id.tvHusbandFatherZodiacMarriage);
                    String husbandMotherZodiac = getStr(aqu,R.id.tvHusbandMotherZodiacMarriage);

                    if(StringUtil.isEmpty(husbandName)){
                        showToast("丈夫姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(husbandBirthday)){
                        showToast("请先选择丈夫出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(husbandFatherZodiac)){
                        showToast("请先选择丈夫父亲生肖");
                        return null;
                    }
                    if(StringUtil.isEmpty(husbandMotherZodiac)){
                        showToast("请先选择丈夫母亲生肖");
                        return null;
                    }

                    String wifeName = getStr(aqu,R.id.etWifeNameMarriage);
                    String wifeBirthday = getStr(aqu,R.id.tvWifeBirthdayMarriage);
                    String wifeFatherZodiac = getStr(aqu,R.id.tvWifeFatherZodiacMarriage);
                    String wifeMotherZodiac = getStr(aqu,R.id.tvWifeMotherZodiacMarriage);

                    if(StringUtil.isEmpty(wifeName)){
                        showToast("妻子姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(wifeBirthday)){
                        showToast("请先选择妻子出生日期");
                        return null;
                    }
                    if(StringUtil.isEmpty(wifeFatherZodiac)){
                        showToast("请先选择妻子父亲生肖");
                        return null;
                    }
                    if(StringUtil.isEmpty(wifeMotherZodiac)){
                        showToast("请先选择妻子母亲生肖");
                        return null;
                    }

                    JSONObject husband = new JSONObject();
                    try {
                        husband.put("name",husbandName);
                        husband.put("birthday",husbandBirthday);
                        husband.put("fatherZodiac",husbandFatherZodiac);
                        husband.put("motherZodiac",husbandMotherZodiac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject wife = new JSONObject();
                    try {
                        wife.put("name",wifeName);
                        wife.put("birthday",wifeBirthday);
                        wife.put("fatherZodiac",wifeFatherZodiac);
                        wife.put("motherZodiac",wifeMotherZodiac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    params.put("husband",husband.toString());
                    params.put("wife",wife.toString());
                }
                break;
            case 6://压惊安魂
                {
                    String name = getStr(aqu,R.id.etNamePacify);
                    String birthday = getStr(aqu,R.id.tvBirthdayPacify);

                    if(StringUtil.isEmpty(name)){
                        showToast("业主姓名不能为空");
                        return null;
                    }
                    if(StringUtil.isEmpty(birthday)){
                        showToast("请先选择业主出生日期");
                        return null;
                    }

                    JSONObject owner = new JSONObject();
                    try {
                        owner.put("name",name);
                        owner.put("birthday",birthday);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Type 6 sends the birthday both inside owner and as its own parameter.
                    params.put("owner",owner.toString());
                    params.put("birthday",birthday);
                }
                break;
            // owner is sent as plain name text, and member is a flat array of each row's
            // birth-time text, e.g. ["阳历 2015-1-2 …"], not an array of objects.
            case 7://孩子床位生肖
                {
                    String name = getStr(aqu,R.id.etNameBed);

                    if(StringUtil.isEmpty(name)){
                        showToast("业主姓名不能为空");
                        return null;
                    }

                    JSONArray owner = new JSONArray();
                    try {
                        owner.put(name);
                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    JSONArray members = new JSONArray();
                    for(int i=0;i<listViews.size();i++){
                        View view = listViews.get(i);

                        if(view == null) continue;
                        AQuery aquery = new AQuery(view);
                        String birthday = getStr(aquery,R.id.tvZodiacItem3);

                        if(StringUtil.isEmpty(birthday)){
                            showToast("请先选择常住成员生辰");
                            return null;
                        }

                        JSONObject member = new JSONObject();

                        try {
                            member.put("birthday",birthday);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        members.put(birthday);
                    }


                    params.put("owner",name);
                    params.put("member",members.toString());
                }
                break;
        }


        // 0 when rbWorkDay is checked, otherwise 1, which covers both rbNonWorkDay checked and
        // neither checked.
        int day;
        if(rbWorkDay.isChecked()){
            day = 0;
        }else {
            day = 1;
        }
        String remark = getStr(R.id.etRemark);
        String monthStr = getStr(R.id.tvMonth);

        // The month check comes after the form checks, so form errors are reported before a
        // missing month; remark has no check and may be empty.
        if(StringUtil.isEmpty(monthStr)){
            showToast("请先选择月份");
            return null;
        }




        // item is the 0 to 7 form index set by ChangeType.
        params.put("item",item+"");
        params.put("month",month+"");
        params.put("day",day+"");
        params.put("remark",remark);
        params.put("sessionId", UserData.getInstance().getSessionId());

        return params;
    }





    /**
     * Every callback is moved onto the UI thread with runOnUiThread before touching views,
     * whatever thread HttpTool calls it from.
     */
    ResultListener listener = new ResultListener() {
        @Override
        public void state(int id, final boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isStartOrEnd){
                        showLoading();
                    }else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id,obj);
                }
            });
        }
    };




    /**
     * item is the form type 0 to 7, itemId the row layout inflated by addPeopleView, and aqu the
     * AQuery bound to the current form.
     */
    private int item;
    int itemId;
    AQuery aqu;

    /**
     * Values of the "data" extra in the payment broadcast; error and cancel both end in payError.
     */
    private static final int PAY_SUCCESS = 0; // 支付成功
    private static final int PAY_ERROR = -1; // 支付异常
    private static final int PAY_CANCEL = -2; // 支付取消
    private IWXAPI wxApi;

    /**
     * wxApi has to exist before payWx sends a request; it is registered with Constant.WX_APP_ID.
     */
    private void initWx(){

        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    /**
     * Listens for Constant.PAY_ACTION on act from initView on; onDestroy unregisters it.
     */
    private void initReceiver(){
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, filter);
    }

    private PayReceiver payReceiver;

    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Constant.pay_type is a static flag that payWx sets to pay_ask_luckydays, so
            // PAY_ACTION broadcasts while it holds another value are ignored here.
            if (Constant.pay_type == Constant.pay_ask_luckydays) {
                // A broadcast without the extra defaults to -1, which equals PAY_ERROR and so
                // leads to payError.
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
     * 微信支付
     */
    private void payWx(JSONObject obj) {
        // Set before sendReq so the result broadcast that arrives later passes the check in
        // PayReceiver.
        Constant.pay_type = Constant.pay_ask_luckydays;

        // Fields of the response's "data" object are copied into PayReq, and a missing field
        // becomes an empty string through optString; without the object no request is sent.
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

    private static final int SDK_PAY_FLAG = 1001;

    /**
     * 支付宝支付
     */
    private void payAlipay(JSONObject obj) {
        // The response's "data" string is the order info passed to payV2.
        final String orderInfo = obj.optString("data");

        // payV2 blocks until the payment ends, so it runs on a new thread, and the result map is
        // posted to mHandler with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(act);
                // 调用支付接口，获取支付结果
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
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread where the toasts and activity start happen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // A resultStatus of "9000" leads to paySuccess; any other value, including
                    // null, leads to payError.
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

    /**
     * 支付成功
     */
    private void paySuccess() {
        // Reached after password payments, the WeChat broadcast and the PayTask result alike; it
        // opens ServiceRecordAct with index 2.
        showToast("支付成功");

        Bundle parms = new Bundle();
        parms.putInt("index", 2);
        BaseStartActivity(ServiceRecordAct.class, parms);

        // Finishing this screen means Back does not return to the form that was just paid for.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the PayReceiver registered in initReceiver.
        unregisterReceiver(payReceiver);
    }
}
