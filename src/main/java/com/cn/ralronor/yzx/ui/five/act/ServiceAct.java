/*
 * Customer service screen: it places the common problems fragment in flContent, then fetches the
 * kf_lxfs dictionary entry and renders its HTML into tvContact.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.text.Html;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.five.five2.fgm.CommonProblemFgm;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;

/**
 * 客服中心: the service contact text (dictionary key kf_lxfs, HTML) above the common problems list.
 */
public class ServiceAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_service;
    }

    @Override
    public void initView() {
        setTitle("客服中心", "", true);
        // replace rather than add, so flContent holds a single problems list even if this runs
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new CommonProblemFgm()).commit();
        qtHttpClient.ajaxGet(0, CloubApi.dictonaryGet + "?name=kf_lxfs", new IDataConstructor() {
            @Override
            public void start(int ajaxId) {
            }

            @Override
            public void end(int ajaxId) {
            }

            @Override
            public void success(int ajaxId, JSONObject data, AjaxStatus status) {
                // Only code 1 fills the text; any other reply or a failure leaves tvContact as the
                // layout set it, with no toast and no loading indicator.
                if (data.optInt("code") == 1) {
                    aq.id(R.id.tvContact).text(Html.fromHtml(data.optString("data")));
                }
            }

            @Override
            public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            }

            @Override
            public void fail(int ajaxId, JSONObject data, String desc) {
            }
        });
    }
}
