/*
 * Shows the shipping details of one order. initParms reads the order id, then initView binds the
 * views and calls Load, which sends two POST requests through the shared dataConstructor. The
 * callback routes each reply by its ajaxId: 1 fills the tracking list that backs the adapter, and
 * 0 fills the address, order-number and goods header. The two replies may arrive in either order,
 * and each handler touches only its own views.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LogisticsAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsAct extends QTBaseActivity{
    
    private ListView listView;
    private LogisticsAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so Logistics only appends to it and
     * notifies; assigning a new list would detach it from the adapter.
     */
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    private int orderId;
    private JSONObject obj;
    private ImageView ivImage;
    @Override
    public int bindLayout() {
        return R.layout.a_logistics;
    }

    @Override
    public void initParms(Bundle parms) {
        if(parms != null){
            // Bundle.getInt returns 0 when the key is absent, so both requests would then be sent
            // with orderId 0.
            orderId = parms.getInt("orderId");
            String str = parms.getString("data");
            // A parse failure is only logged, and obj then stays null.
            if(!StringUtils.isEmpty(str)){
                try {
                    obj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("物流信息", "", true);
        aq.id(R.id.ivRight).gone();
        listView = (ListView) aq.id(R.id.listView).getView();
        ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        // initListView must run before Load so that adapter is non-null when a tracking reply
        // reaches notifyDataSetChanged.
        initListView();
        Load();
    }
    
    private void initListView(){
        if(adapter == null){
            adapter = new LogisticsAdapter(act, listObject, R.layout.item_logistics);
        }
        listView.setAdapter(adapter);
        
    }

    @Override
    public void doBusiness(Context mContext) {
    }
    
    private void Load(){
        LoadLogistics();
        LoadData();
    }
    
    private void LoadData(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderId", orderId);
        qtHttpClient.ajaxPost(0, CloubApi.ogDetail, params, dataConstructor);
    }
    
    private void LoadLogistics(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("orderId", orderId);
        qtHttpClient.ajaxPost(1, CloubApi.ogLogistics, params, dataConstructor);
    }
    
    /**
     * Handles the ajaxId 0 reply, expected as {"data":{address, order, list}}; nothing is drawn
     * when "data" is missing or not an object.
     */
    protected void showData(JSONObject data){
        JSONObject obj = data.optJSONObject("data");
        if(obj != null){
            JSONObject address = obj.optJSONObject("address");
            showAddress(address);
            JSONObject order = obj.optJSONObject("order");
            showOrder(order);
            JSONArray ja = obj.optJSONArray("list");
            showGoods(ja);
        }
    }

    /**
     * Sums "num" over every entry, and the first entry also supplies the thumbnail. Example: nums
     * [2,3,1] give 3+1=4 in the loop, then the first entry adds 2, so 6 is shown. A null or empty
     * array shows 0, and a missing "num" counts as 0 through optInt.
     */
    private void showGoods(JSONArray ja) {
        int count = 0;
        if(ja != null && ja.length() > 0){
            JSONObject obj = ja.optJSONObject(0);
            for(int i = 1; i < ja.length(); i++){
                JSONObject item = ja.optJSONObject(i);
                if(item != null){
                    count += item.optInt("num");
                }
            }
            if(obj != null){
                int num = obj.optInt("num");
                count += num;
                final String image = obj.optString("image");
                // The relative image path is appended to the image base URL, and a39_6 serves as
                // both the placeholder and the error drawable.
                ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + image, ivImage, new ImageHelper.Callback() {
                    @Override
                    public void onSuccess(GlideDrawable resource) {
                        ivImage.setImageDrawable(resource);
                    }
                    
                    @Override
                    public void onError() {
                    }
                }, true, R.drawable.a39_6, R.drawable.a39_6);
            }
        }
        aq.id(R.id.tvCount).text(count+"件商品");
    }
    
    /**
     * Handles the ajaxId 1 reply by appending the non-null entries of the "data" array in order;
     * with an empty or missing array the list stays as it was.
     */
    protected void Logistics(JSONObject data){
        JSONArray ja = data.optJSONArray("data");
        if(ja == null || ja.length() == 0){
        }else{
            for(int i=0;i < ja.length();i++){
                JSONObject obj = ja.optJSONObject(i);
                if(obj != null){
                    listObject.add(obj);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    private void showAddress(JSONObject address){
        if(address != null){
            aq.id(R.id.tvAddressName).text("收货人："+getStr(address.optString("name"), ""));
            aq.id(R.id.tvAddressMobile).text(getStr(address.optString("mobile"), ""));
            String sheng = getStr(address.optString("sheng"),"");
            String shi = getStr(address.optString("shi"),"");
            String qu = getStr(address.optString("qu"),"");
            String address01 = getStr(address.optString("address"),"");
            // The four parts are joined with no separator, in the order sheng, shi, qu, address.
            aq.id(R.id.tvAddress).text("地址："+sheng+shi+qu+address01);
        }
    }
    
    private void showOrder(JSONObject order){
        aq.id(R.id.tvLogisticsNo).text("物流单号:"+getStr(order.optString("expressNo"),""));
        aq.id(R.id.tvOrderNo).text("订单:"+getStr(order.optString("orderNo"),""));
    }

    /**
     * One callback serves both requests; the ajaxId given in ajaxPost (0 for detail, 1 for
     * tracking) selects the handler.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {
        
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            switch (ajaxId) {
            case 0:
                showData(data);
                break;
            case 1:
                Logistics(data);
                break;

            default:
                break;
            }
        }
        
        @Override
        public void start(int ajaxId) {
            showLoading();
        }
        
        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }
        
        // Failures are not reported, and the screen keeps whatever it already showed.
        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }
        
        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            
        }
    };
}
