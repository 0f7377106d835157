/*
 * Confirmation screen for a naming or renaming order: it shows the order details passed in the
 * launch bundle, lets the user pick a coupon and then starts payment. initParms reads item, genre,
 * orderNo, price and the order JSON. If that JSON is missing, initView closes the screen;
 * otherwise it calls showInit to inflate a personal (genre 0) or company (genre 1) layout and fill
 * it. priceTmp holds the amount still due and is rewritten by every coupon path. ToPay reads it:
 * zero goes to in-app password payment, and any other amount goes to PayGoodsAct. Replies to the
 * coupon check (request id 0) and to the payment (id 2) share one listener and reach analysis on
 * the UI thread.
 */
package com.cn.ralronor.yzx.ui.one.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.AppMgr;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.one2.act.AskNameAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskNameOrderAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Order details parsed from the "data" extra. initView finishes the screen when this is null.
     */
    private JSONObject obj;
    /**
     * 0 means a new name; any other value means a rename, which shows the old-name row.
     */
    private int item=0;
    /**
     * 0 is a personal name and 1 a company name. Other values fall back to the personal layout
     * with an empty project label and no details filled in.
     */
    private int genre=0;
    private String orderNo;
    private LinearLayout llItemType;
    /**
     * Member row layout. It is set only for genre 1 and read only in that branch of showInitData.
     */
    private int layoutItemId;

    /**
     * Amount due after any coupon. It starts from price, and ToPay compares it with zero to choose
     * the payment path.
     */
    private double priceTmp;
    /**
     * Listed price as text. It must parse as a double in showInit and in showCouponsCard.
     */
    private String price;
    private PayPwdPopupWindow payPwd;

    /**
     * Request code for the coupon picker, matched in onActivityResult.
     */
    private final int SELECTCOUPON=1;
    private JSONObject couponsObj;
    /**
     * With 0, the coupon's id field is sent as couponId; with any other value, its card field is
     * sent instead.
     */
    private int couponType=0;
    private LinearLayout llItemView;

    @Override
    public int bindLayout() {
        return R.layout.a_ask_name_order;
    }

    @Override
    public void initParms(Bundle parms) {
        super.initParms(parms);
        if (parms != null) {
            item=parms.getInt("item");
            genre=parms.getInt("genre");
            orderNo=parms.getString("orderNo");
            price=parms.getString("price");

            String data=parms.getString("data");
            // Missing data finishes the screen before obj is set, and initView then returns early
            // because obj is still null.
            if(StringUtil.isEmpty(data)){
                showToast("订单信息异常");
                finish();
            }else {
                try {
                    obj=new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("确认订单", "", true);

        llItemType = (LinearLayout)aq.id(R.id.llItemType).getView();
        aq.id(R.id.llSelectCoupon).clicked(this);
        aq.id(R.id.tvSubmit).clicked(this);

        if(obj==null){
            finish();
            return;
        }
        showInit();
    }

    private void showInit(){
        int layoutId=R.layout.include_name_order_0;
        String genreStr="";
        switch (genre){
            case 0:
                layoutId=R.layout.include_name_order_0;
                genreStr="个人命名";
                break;
            case 1:
                layoutId=R.layout.include_name_order_1;
                layoutItemId=R.layout.include_name_order_item_1;
                genreStr="公司命名";
                break;
        }
        // Clearing first stops a repeated call from stacking a second copy of the layout.
        llItemType.removeAllViews();
        // The ids filled in below belong to this inflated layout, so it must be added before
        // showInitData runs.
        View view= View.inflate(act,layoutId,null);
        llItemType.addView(view);
        String itemStr="";
        if(item==0){
            itemStr="命名";
            aq.id(R.id.tvOldName).gone();
        }else{
            itemStr="改名";
            aq.id(R.id.tvOldName).visible();
        }

        // For example, genre 1 with item 2 gives "购买项目：公司命名-改名".
        aq.id(R.id.tvItem).text("购买项目："+genreStr+"-"+itemStr);

        aq.id(R.id.tvRemark).text("备注："+getStr(obj.optString("remark"),""));

        //加载数据
        showInitData();

        UserData userData=UserData.getInstance();
        if(userData!=null){
            String name=userData.getName();
            int sex=userData.getSex();
            String areaCode=userData.getAreaCode();
            String mobile=userData.getMobile();

            aq.id(R.id.tvUserMobile).text("+"+areaCode+"-"+mobile);
            // sex 0 shows the first label; any other value shows the second.
            aq.id(R.id.tvUserData).text(name+"("+(sex==0?"善男":"信女")+")");
        }

        aq.id(R.id.tvOrderNo).text("订单："+orderNo);
        aq.id(R.id.tvPrice).text("¥"+price);
        aq.id(R.id.tvConfirmPrice).text(price);

        // priceTmp starts equal to the listed price until a coupon changes it; for example, price
        // "99.00" gives 99.0.
        priceTmp=Double.parseDouble(price);
    }

    private void showInitData() {
        switch (genre){
            case 0:
                if(obj!=null){
                    if(item==0){
                        aq.id(R.id.tvOldName).gone();
                    }else{
                        aq.id(R.id.tvOldName).visible().text("原　　名："+getStr(obj.optString("oldName"),""));
                    }

                    // A missing sex key reads as 0 and so shows 男.
                    aq.id(R.id.tvSex).text("性　　别："+(obj.optInt("sex")==0?"男":"女"));
                    aq.id(R.id.tvBirthday).text("出生日期："+getStr(obj.optString("birthday"),""));
                    aq.id(R.id.tvOrigin).text("籍　　贯："+getStr(obj.optString("origin"),""));
                    aq.id(R.id.tvFatherName).text("父亲姓名："+getStr(obj.optString("fatherName"),""));
                    aq.id(R.id.tvFatherZodiac).text("父亲生肖："+getStr(obj.optString("fatherZodiac"),""));
                    aq.id(R.id.tvMotherName).text("母亲姓名："+getStr(obj.optString("motherName"),""));
                    aq.id(R.id.tvMotherZodiac).text("母亲生肖："+getStr(obj.optString("motherZodiac"),""));
                    aq.id(R.id.tvLikeName).text("喜　用字："+getStr(obj.optString("likeName"),""));
                    aq.id(R.id.tvAvoidName).text("忌　用字："+getStr(obj.optString("avoidName"),""));
                    aq.id(R.id.tvGenealogyName).text("族谱用字："+getStr(obj.optString("genealogyName"),""));
                    aq.id(R.id.tvOtherName).text("家族其他成员名字："+getStr(obj.optString("otherName"),""));
                }
                break;
            case 1:
                if(obj!=null){
                    if(item==0){
                        aq.id(R.id.tvOldName).gone();
                    }else{
                        aq.id(R.id.tvOldName).visible().text("原　　名："+getStr(obj.optString("oldName"),""));
                    }
                    aq.id(R.id.tvBusinessHead).text("名称行头："+getStr(obj.optString("businessHead"),""));
                    aq.id(R.id.tvOperation).text("经营范围："+getStr(obj.optString("operation"),""));
                    aq.id(R.id.tvLikeName).text("喜　用字："+getStr(obj.optString("likeName"),""));
                    aq.id(R.id.tvAvoidName).text("忌　用字："+getStr(obj.optString("avoidName"),""));
                    aq.id(R.id.tvLegalName).text("法人姓名："+getStr(obj.optString("legalName"),""));

                    aq.id(R.id.tvSex).text("性　　别："+(obj.optInt("sex")==0?"男":"女"));
                    aq.id(R.id.tvBirthday).text("出生日期："+getStr(obj.optString("birthday"),""));

                    llItemView=(LinearLayout)aq.id(R.id.llItemView).getView();
                    llItemView.removeAllViews();
                    String memberStr=obj.optString("member");
                    // The member list arrives as a JSON array in string form. A string that fails
                    // to parse leaves member null, and no rows are added.
                    if(!StringUtil.isEmpty(memberStr)){
                        JSONArray member=null;
                        try {
                            member=new JSONArray(memberStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(member!=null){
                            for(int i=0;i<member.length();i++){
                                // This local item shadows the field item; inside the loop it is
                                // one member object.
                                JSONObject item=member.optJSONObject(i);
                                if(item!=null){
                                    View itemView=View.inflate(act,layoutItemId,null);
                                    AQuery itemQuery=new AQuery(itemView);

                                    itemQuery.id(R.id.tvItemName).text("成员姓名："+getStr(item.optString("name"),""));
                                    itemQuery.id(R.id.tvItemRelation).text("成员职务："+getStr(item.optString("relation"),""));
                                    itemQuery.id(R.id.tvItemBirthday).text("出生日期："+getStr(item.optString("birthday"),""));

                                    llItemView.addView(itemView);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llSelectCoupon:
                toSelectCoupons();
                break;
            case R.id.tvSubmit:
                ToPay();
                break;
        }
    }

    private void ToPay() {
        // A zero amount, for example after a card whose count is 0, is paid here with the pay
        // password instead of through PayGoodsAct.
        if(priceTmp==0){
            showPayPwd();
        }else{
            Bundle data = new Bundle();
            data.putDouble("price",priceTmp);
            data.putString("orderId",orderNo);
            data.putInt("type",21);
            // The coupon id is chosen the same way as in LoadPay: the id field for couponType 0,
            // the card field otherwise.
            if (couponsObj != null) {
                if (couponType == 0) {
                    data.putString("couponId" , couponsObj.optString("id"));
                }else {
                    data.putString("couponId" , couponsObj.optString("card"));
                }
            }
            BaseStartActivity(PayGoodsAct.class,data);
            // AskNameAct and this screen are both closed once PayGoodsAct has been started.
            AppMgr.getInstance().finishActivity(AskNameAct.class);
            finish();
        }
    }

    private void showPayPwd(){
        //验证是否已设置支付密码
        boolean isPayPwd=UserData.getInstance().getPayPwd();
        // Without a pay password no popup opens; only a tip is shown.
        if(!isPayPwd){
            showTip("支付密码未设置,",3);
        }else{
            payPwd=new PayPwdPopupWindow();
            payPwd.show(act,llItemType);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int type) {

                }

                @Override
                public void onResult(String text) {
                    // The text entered in the popup is sent as payPwd in the order request.
                    LoadPay(text);
                }
            });
        }
    }

    private void toSelectCoupons() {
        Bundle data = new Bundle();
        data.putInt("type",4);
        data.putString("orderNo",orderNo);
        BaseStartActivity(SelectCouponsAct.class,data, SELECTCOUPON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case SELECTCOUPON:
                    if(data != null){
                        String couponString = data.getStringExtra("data");
                        int type = data.getIntExtra("type" , 0);
                        // couponType is stored even when no coupon text came back, and ToPay and
                        // LoadPay read it later.
                        couponType = type;
                        if(!StringUtil.isEmpty(couponString)){
                            try {
                                // This local obj is the coupon and shadows the order field obj.
                                JSONObject obj= new JSONObject(couponString);
                                // Type 2 clears the selection and restores the full price. Type 0
                                // is checked with the server through showCoupons. Any other type
                                // is applied locally from its count and discount.
                                if(type == 2){
                                    showCouponsCard(null);
                                }else if(type == 0){
                                    showCoupons(obj);
                                }else {
                                    showCouponsCard(obj);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Applies a card locally: couponsObj takes the card, the label shows its discount, and count
     * becomes the amount due. A null card resets couponsObj, the label and the price. For example,
     * discount "20" with count 79.0 shows "-20元" and 79.0, while a discount containing 免费 is shown
     * unchanged.
     */
    private void showCouponsCard(JSONObject obj) {
        couponsObj=obj;
        if(obj!=null){
            double count=obj.optDouble("count");
            String discount=obj.optString("discount");
            if(discount.contains("免费")){
                aq.id(R.id.tvCoupons).text(discount);
            }else {
                aq.id(R.id.tvCoupons).text("-"+discount+"元");

            }
            aq.id(R.id.tvConfirmPrice).text(""+count);
            priceTmp=count;
        }else{
            aq.id(R.id.tvCoupons).text("");
            aq.id(R.id.tvConfirmPrice).text(price);
            priceTmp=Double.parseDouble(price);
        }
    }

    /**
     * The price after this coupon is not worked out here. LoadUseCoupon asks the server, and
     * analysis updates priceTmp when the reply arrives.
     */
    private void showCoupons(JSONObject obj) {
        couponsObj=obj;
        LoadUseCoupon();
    }

    /**
     * Runs after the server price is in priceTmp, so tvPrice1 shows that price. ticket_type 1
     * shows proportion as a discount, so 8.5 gives "8.5折". Types 2 and 3 show money as a
     * deduction, so 10 gives "-10.0元"; type 2 leaves tvPrice1 unchanged. Type 4 shows free and
     * 0.0. Other values set an empty label.
     */
    private void showCouponsData(JSONObject obj){
        double proportion=obj.optDouble("proportion");
        double money=obj.optDouble("money");
        String tipStr="";

        int ticket_type=obj.optInt("ticket_type");
        switch (ticket_type){
            case 1:
                tipStr=proportion+"折";
                aq.id(R.id.tvPrice1).text(""+priceTmp);
                break;
            case 2:
                tipStr="-"+money+"元";
                break;
            case 3:
                tipStr="-"+money+"元";
                aq.id(R.id.tvPrice1).text(""+priceTmp);
                break;
            case 4:
                tipStr="免费";
                aq.id(R.id.tvPrice1).text("0.0");
                break;
        }
        aq.id(R.id.tvCoupons).text(tipStr);
    }

    private void LoadUseCoupon() {
        String sessionId= UserData.getInstance().getSessionId();
        // Without a session the screen is closed instead of sending the request.
        if(StringUtil.isEmpty(sessionId)){
            showToast("");
            finish();
        }else{
            Map<String,String> params=new HashMap<String,String>();
            params.put("sessionId", sessionId);
            params.put("orderNo",orderNo);
            // couponId and serviceType are sent only when a coupon is set.
            if(couponsObj!=null){
                params.put("couponId",""+couponsObj.optString("id"));
                params.put("serviceType","4");
            }

            // Request id 0 sends the reply to the coupon branch of analysis.
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.centerUseCoupon,params,listener);
        }
    }

    private void LoadPay(String payPwd){
        Map<String,String> params=new HashMap<String,String>();
        params.put("sessionId",UserData.getInstance().getSessionId());
        params.put("orderNo",orderNo);
        params.put("payType","2");
        if(couponsObj!=null){
            if(couponType==0){
                params.put("couponId",couponsObj.optString("id"));
            }else {
                params.put("couponId",couponsObj.optString("card"));
            }

        }

        params.put("payPwd",payPwd);
        // Request id 2 sends the reply to the payment branch of analysis.
        HttpTool.getInstance(act).HttpLoad(2,CloubApi.renameCreateOrder,params,listener);
    }

    /**
     * Shared by both requests. Each callback posts to the UI thread before touching views. state
     * shows the loading indicator at the start of a request and hides it at the end.
     */
    ResultListener listener=new ResultListener(){
        @Override
        public void state(int id,boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isStartOrEnd){
                        showLoading();
                    }else{
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A network failure on either request gives the same toast and leaves the
                    // price and coupon as they were.
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response arg1, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id,obj);
                }
            });
        }
    };

    private void analysis(int id,JSONObject obj){
        int  code = obj.optInt("code");
        String desc=obj.optString("msg");
        // Code 2 goes to isLogin before the request id is checked.
        if(code==2){
            isLogin(true,true);
        }else{
            switch (id){
                case 0:
                    if(code==0){
                        // On success, the server's price after the coupon replaces priceTmp and
                        // the confirm label.
                        priceTmp=obj.optDouble("data");
                        aq.id(R.id.tvConfirmPrice).text(""+priceTmp);
                        showCouponsData(couponsObj);
                    }else{
                        // A rejected coupon clears couponsObj, restores the full price and then
                        // shows the server's msg.
                        showCouponsCard(null);
                        showToast(desc);
                    }
                    break;
                case 2:
                    // The payment reply's message is read from desc, not msg.
                    desc=obj.optString("desc");
                    showToast(desc);
                    // Only code 1 moves on to the service record screen; any other code just shows
                    // the message.
                    if(code==1){
                        ResultToReName();
                    }
                    break;
            }
        }
    }

    private void ResultToReName() {
        Bundle data=new Bundle();
        data.putInt("index",1);
        BaseStartActivity(ServiceRecordAct.class,data);
        AppMgr.getInstance().finishActivity(AskNameAct.class);
        finish();
    }
}
