/*
 * Shows the immortal passed in, takes the wish the user types, and posts it with the immortal's id
 * to CloubApi.immortalSave. The JSON extra is parsed once in initParms into obj. initView reads
 * obj for the picture and name, and the button reads it for the id. The shared dataConstructor
 * turns the answer's code into a toast, a tip, or a result for the caller.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请仙许愿: invites the immortal of the extra "data" (JSON with id, name, image) to my altar with a
 * wish; on success the caller gets RESULT_OK.
 */
public class MyWishBuddhismAct extends QTBaseActivity {

    /**
     * Starts as an empty object, so a missing or malformed extra makes optString return "" and
     * optInt("id") return 0 instead of failing later.
     */
    private JSONObject obj = new JSONObject();

    @Override
    public int bindLayout() {
        return R.layout.a_my_wish_buddhism;
    }

    @Override
    public void initParms(Bundle parms) {
        try {
            // A null Bundle or an absent extra throws here and is caught, which keeps the empty
            // obj.
            obj = new JSONObject(parms.getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        setTitle("我的心愿", "", true);
        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"),
                (ImageView) aq.id(R.id.ivImage).getView(), R.drawable.a39);
        aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
        aq.id(R.id.btnEnter).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wish = getStr(R.id.etWish);
                // An empty wish stops before any request is sent and only shows a toast.
                if (StringUtil.isEmpty(wish)) {
                    showToast("请先输入我的心愿");
                    return;
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("sessionId", UserData.getInstance().getSessionId());
                params.put("immortalId", obj.optInt("id"));
                params.put("desire", wish);
                qtHttpClient.ajaxPost(0, CloubApi.immortalSave, params, dataConstructor);
            }
        });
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
            int code = data.optInt("code");
            String desc = data.optString("desc");
            // Code 1 is the only success: its desc is toasted, RESULT_OK is set and the screen
            // closes. Codes 4 and 5 go to showTip with -1 and 3 as the second argument, and any
            // other code only toasts desc.
            if (code == 1) {
                showToast(desc);
                setResult(RESULT_OK);
                finish();
            } else if (code == 4) {
                showTip(desc, -1);
            } else if (code == 5) {
                showTip(desc, 3);
            } else {
                showToast(desc);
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
