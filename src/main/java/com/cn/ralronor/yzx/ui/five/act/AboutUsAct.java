/*
 * Shows the about screen with the installed version, a feedback link and an update check. initView
 * parses the version name into appVersion and shows it. LoadUpdate posts request 0 to
 * CloubApi.appversionGet, and the shared dataConstructor shows loading from start to end. On code
 * 1 it hands the response "data" object to UpdateData; otherwise it toasts desc. UpdateData
 * compares the server version with appVersion, so initView must have run first, and passes newer
 * versions to UpdateVersion.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.AppInfoTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.UpdateVersion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutUsAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Version name read as a double, e.g. "1.5" gives 1.5. It stays 0 when the package lookup
     * throws NameNotFoundException, so any positive server version then counts as newer.
     */
    private double appVersion;//app当前版本

    @Override
    public int bindLayout() {
        return R.layout.a_about_us;
    }

    @Override
    public void initView() {
        setTitle("关于我们", "", true);
        aq.id(R.id.llFeedBack).clicked(this);
        aq.id(R.id.llVersion).clicked(this);

        try {
            appVersion = Double.parseDouble(AppInfoTool.getAppVersionName(act));
            aq.id(R.id.tvVersion).text("版本" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFeedBack://意见反馈
                BaseStartActivity(FeedBackAct.class);
                break;
            case R.id.llVersion://检查更新
                LoadUpdate();
                break;
        }
    }

    private void LoadUpdate() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        qtHttpClient.ajaxPost(0, CloubApi.appversionGet, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // optInt gives 0 when "code" is absent, so a response without it falls into the toast
            // branch.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    if (code == 1) {
                        UpdateData(data.optJSONObject("data"));
                    } else {
                        showToast(desc);
                    }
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
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }
    };

    /**
     * 更新版本
     */
    protected void UpdateData(JSONObject obj) {
        // A missing "data" object does nothing at all, with no toast.
        if (obj != null) {
            // optDouble gives NaN for a missing or non-numeric "version", and NaN > appVersion is
            // false, so that case shows the up-to-date toast. Example: 1.6 against 1.5 relabels
            // tvVersion as "新版本(1.6)" and opens the dialog.
            double version = obj.optDouble("version");
            if (version > appVersion) {//升级
                aq.id(R.id.tvVersion).text("新版本(" + version + ")");
                showUpdate(version, obj);
            } else {
                showToast("已是最新版本");
            }
        }
    }

    public void showUpdate(double version, JSONObject obj) {
        UpdateVersion updateVersion = new UpdateVersion();
        updateVersion.showUpdate(act, version, obj);
    }
}
