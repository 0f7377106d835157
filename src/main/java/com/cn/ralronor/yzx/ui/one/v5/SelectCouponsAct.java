/*
 * Loads the user's coupons for the order described by the extras, places them between two
 * placeholder rows, and returns the user's choice to the caller. Both requests share one
 * dataConstructor and are told apart by ajaxId: 0 for the coupon list, 1 for checking a typed card
 * code. Tapping a coupon or the first row returns at once. Tapping the last row only reveals the
 * card input, and a successful card check then returns.
 */
package com.cn.ralronor.yzx.ui.one.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SelectCouponsAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠券: my coupons usable on an order (extras "type": 2 service, 3 lucky day, 4 rename, 5 goods;
 * "orderNo" or "goodsId"; "count", the total). The first row is "no discount", the last one a card
 * code checked by the server. Returns RESULT_OK with "data" (the coupon or card JSON) and "type"
 * (0 coupon, 1 card, 2 none).
 */
public class SelectCouponsAct extends QTBaseActivity {

    private int type;
    private String orderNo, goodsId;
    private double count;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    private SelectCouponsAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.a_select_coupons;
    }

    @Override
    public void initParms(Bundle parms) {
        // Without a Bundle, type stays 0, orderNo and goodsId stay null and count stays 0.0. With
        // one, missing string keys fall back to "".
        if (parms != null) {
            type = parms.getInt("type");
            orderNo = parms.getString("orderNo", "");
            goodsId = parms.getString("goodsId", "");
            count = parms.getDouble("count");
        }
    }

    @Override
    public void initView() {
        setTitle("选择优惠券", "", true);
        adapter = new SelectCouponsAdapter(act, listObject, R.layout.item_select_coupons);
        adapter.setViewClick(new SelectCouponsAdapter.ViewClick() {
            @Override
            public void onViewClick(View view, int position) {
                // The list is built as placeholder, coupons, placeholder, so the last index is the
                // card row and index 0 is the no-discount row. For example, three coupons give
                // size 5: position 4 shows llCard, position 0 returns type 2 with {}, and
                // positions 1 to 3 return type 0.
                if (position == listObject.size() - 1) {
                    aq.id(R.id.llCard).visible();
                } else {
                    back(position == 0 ? 2 : 0, listObject.get(position));
                }
            }
        });
        ((ListView) aq.id(R.id.listView).getView()).setAdapter(adapter);
        aq.id(R.id.btnCheck).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String card = getStr(R.id.etCard);
                if (StringUtil.isEmpty(card)) {
                    showToast("请输入优惠券码");
                    return;
                }
                Map<String, Object> params = params();
                params.put("card", card);
                // Type 5 (goods) checks against goodsCheckCard and every other type against
                // centerCheckCard; ajaxId 1 routes the answer to the card branch.
                qtHttpClient.ajaxPost(1, type == 5 ? CloubApi.goodsCheckCard : CloubApi.centerCheckCard, params, dataConstructor);
            }
        });
        qtHttpClient.ajaxPost(0, CloubApi.centerFindUserCardCoupon, params(), dataConstructor);
    }

    /**
     * Builds the same five fields for both the list request and the card check, so each sends the
     * same order context.
     */
    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("type", type);
        params.put("orderNo", orderNo);
        params.put("goodsId", goodsId);
        params.put("count", count);
        return params;
    }

    /**
     * The chosen object travels as its JSON text under data, and its kind under type.
     */
    private void back(int couponType, JSONObject obj) {
        Intent intent = new Intent();
        intent.putExtra("data", obj.toString());
        intent.putExtra("type", couponType);
        setResult(RESULT_OK, intent);
        finish();
    }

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
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            if (ajaxId == 0) {
                // Any answer to the list request rebuilds the list from scratch. With no data
                // array it still holds the two placeholder rows, so position 0 means no discount
                // and position 1 is the card row.
                listObject.clear();
                listObject.add(new JSONObject());
                JSONArray ja = data.optJSONArray("data");
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    if (ja.optJSONObject(i) != null) {
                        listObject.add(ja.optJSONObject(i));
                    }
                }
                listObject.add(new JSONObject());
                adapter.notifyDataSetChanged();
            } else if (data.optInt("code") == 0 && data.optJSONObject("data") != null) {
                JSONObject card = data.optJSONObject("data");
                try {
                    // Keeps the server's card value when present and otherwise stores the code the
                    // user typed, so the caller always gets a card field.
                    card.put("card", card.optString("card", getStr(R.id.etCard)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                back(1, card);
            } else {
                showToast(data.optString("msg"));
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }
    };
}
