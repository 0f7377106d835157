/*
 * Detail of one ask: the list row passed as JSON fills the header (master nick, time, portrait) at
 * once, then askDetail is posted with the row's id and the reply fills the question, the answer
 * and the recommended goods. listObject is shared with AskTotalDescAdapter, refilled in place and
 * then the adapter is notified.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AskTotalDescAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问事详情: one ask of the list (extra "data", the row as JSON; "state", the list's state): the
 * master, my question, the reply and the goods the master recommended.
 */
public class AskTotalDescAct extends QTBaseActivity {

    /**
     * Starts as an empty object so the header still builds, with empty text, when the extra is
     * missing or not JSON.
     */
    private JSONObject item = new JSONObject();
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    private AskTotalDescAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.a_ask_total_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        try {
            // A null bundle or a bad string throws here and is caught, leaving item empty.
            item = new JSONObject(parms.getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        setTitle("问事详情", "", true);
        aq.id(R.id.tvName).text(getStr(item.optString("masterNick"), ""));
        aq.id(R.id.tvTime).text("问事时间: " + item.optString("createTime"));
        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + item.optString("masterHead"),
                (ImageView) aq.id(R.id.ivImage).getView(), R.drawable.a39);
        adapter = new AskTotalDescAdapter(act, listObject, R.layout.item_ask_total_desc);
        ((ListView) aq.id(R.id.listView).getView()).setAdapter(adapter);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // With an empty item the id sent is an empty string.
        params.put("orderAskId", item.optString("id"));
        qtHttpClient.ajaxPost(0, CloubApi.askDetail, params, new IDataConstructor() {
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
                JSONObject obj = data.optJSONObject("data");
                // Both code 1 and a data object are needed; otherwise the server's desc is toasted
                // and only the header stays filled.
                if (data.optInt("code") == 1 && obj != null) {
                    showData(obj);
                } else {
                    showToast(data.optString("desc"));
                }
            }

            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
                isLogin(true, true);
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }

    private void showData(JSONObject obj) {
        aq.id(R.id.tvMessage).text(getStr(obj.optString("message"), ""));
        // isReply 0, or missing since optInt then gives 0, shows the waiting text; any other value
        // shows the reply with its time on a second line.
        aq.id(R.id.tvReply).text(obj.optInt("isReply") == 0 ? "等待老师回复"
                : getStr(obj.optString("replyMessage"), "") + "\n" + obj.optString("replyTime"));
        // Cleared first so a later reply replaces the goods instead of appending to them.
        listObject.clear();
        JSONArray ja = obj.optJSONArray("askGoodsList");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject askGoods = ja.optJSONObject(i);
            // Each entry is read as a goods object plus a num; entries without goods are skipped.
            JSONObject goods = askGoods == null ? null : askGoods.optJSONObject("goods");
            if (goods != null) {
                try {
                    // The quantity is copied into the goods object so the adapter row can read it;
                    // putOpt skips a null value, so an entry without num leaves its goods
                    // unchanged.
                    goods.putOpt("num", askGoods.opt("num"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listObject.add(goods);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
