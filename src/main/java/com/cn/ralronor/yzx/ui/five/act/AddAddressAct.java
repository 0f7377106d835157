/*
 * Form for creating or editing a shipping address. initParms reads type and, for Edit, parses the
 * "data" string into addressObj. initView then prefills the form from it, loads area data on a
 * separate thread and shows the dialing code held by DescriptionTool. Province, city and district
 * return from SelectAddressAct under RES into sheng, shi and qu; the area-code screen returns
 * under DescriptionAct.CODE. save validates the fields in order and shows the first failing
 * message, then posts addressAdd as request 0 or addressEdit as request 1; the callback toasts
 * desc and finishes on code 1.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.AreaUtils;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressAct extends QTBaseActivity implements View.OnClickListener {
    public static final int Add = 1;//新增
    public static final int Edit = 0;//编辑
    /**
     * Defaults to 0, which equals Edit, when no bundle arrives. save still posts an add in that
     * case, because addressObj stays null.
     */
    private int type;
    /**
     * Null in add mode and also when the "data" string fails to parse.
     */
    private JSONObject addressObj;
    private String sheng;
    private String shi;
    private String qu;
    /**
     * Holds the last picked area. showAddress copies its fields into sheng, shi and qu, and save
     * reads only those three.
     */
    private JSONObject selAddressObj;

    @Override
    public int bindLayout() {
        return R.layout.a_add_address;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            type = parms.getInt("type");
            if (type == Edit) {
                String str = parms.getString("data");
                try {
                    // A JSONException leaves addressObj null. showData then prefills nothing, and
                    // save treats the form as a new address.
                    addressObj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("新增收货地址", "", true);
        aq.id(R.id.tvSSQ).clicked(this);
        aq.id(R.id.btnSave).clicked(this);
        showData();

        // Area loading runs on its own thread so initView returns without waiting for it.
        new Thread() {
            public void run() {
                AreaUtils.getInstance().loadAreaData(act);
            }
        }.start();

        initDescription();
    }

    private void initDescription() {
        aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
        aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Request code DescriptionAct.CODE comes back to the area-code branch of
                // onActivityResult.
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
    }

    private void showData() {
        if (addressObj != null) {
            aq.id(R.id.etName).text(getStr(addressObj.optString("name"), ""));
            aq.id(R.id.etMobile).text(getStr(addressObj.optString("mobile"), ""));
            aq.id(R.id.etCode).text(getStr(addressObj.optString("code"), ""));
            aq.id(R.id.etAddress).text(getStr(addressObj.optString("address"), ""));
            // In edit mode these keep the saved region, so save passes its region check without a
            // new pick from SelectAddressAct.
            sheng = getStr(addressObj.optString("sheng"), "");
            shi = getStr(addressObj.optString("shi"), "");
            qu = getStr(addressObj.optString("qu"), "");
            aq.id(R.id.tvSSQ).text(sheng + " " + shi + " " + qu);

            // Hands the saved areaCode to the shared DescriptionTool. save later reads its code
            // there for the phone check and the mobile parameter.
            DescriptionTool.getInstance().setDescriptionObj("", addressObj.optString("areaCode"));
        }
    }


    @Override
    public void onClick(View v) {
        Bundle data;
        switch (v.getId()) {
            case R.id.tvSSQ://收货省市区
                data = new Bundle();
                // The pick comes back in onActivityResult under RES.
                BaseStartActivity(SelectAddressAct.class, data, RES);
                break;
            case R.id.btnSave://保存
                save();
                break;
        }
    }


    private void save() {

        String name = getStr(R.id.etName);
        String mobile = getStr(R.id.etMobile);
        String code = getStr(R.id.etCode);
        String address = getStr(R.id.etAddress);

        // Checks run in this fixed order and stop at the first failure, so only one toast is shown
        // per tap.
        if (StringUtils.isEmpty(name)) {
            showToast("收货人姓名不能为空");

        } else if (StringUtils.isEmpty(mobile)) {
            showToast("电话号码不能为空");

        } else if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
            showToast("电话号码格式不正确");

        } else if (StringUtils.isEmpty(code)) {
            showToast("邮政编码不能为空");

        } else if (StringUtil.isEmpty(sheng)) {
            showToast("请选择地区");

        } else if (StringUtils.isEmpty(address) || address.contains("请选择")) {
            showToast("详细地址不能为空");

        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put("name", name);
            // The mobile parameter is built by getCodeAndMobile from the current dialing code and
            // the typed number, not the bare number.
            params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
            params.put("code", code);
            params.put("sheng", sheng);
            // When no district is set, the values shift down one level and overwrite the fields
            // themselves. Example: sheng "A", shi "B", qu "" is sent as sheng "A", shi "A", qu
            // "B". Because qu is no longer empty afterwards, a second save does not shift again.
            if (StringUtil.isEmpty(qu)) {
                qu = shi;
                shi = sheng;
            }
            params.put("shi", shi);
            params.put("qu", qu);
            params.put("address", address);


            // An Edit without a parsed addressObj falls back to adding, with isChoice 0.
            if (type == Add || (type == Edit && addressObj == null)) {
                params.put("isChoice", 0);
                qtHttpClient.ajaxPost(0, CloubApi.addressAdd, params, dataConstructor);

            } else if (type == Edit) {
                // An edit keeps the stored isChoice flag and sends the address id so the existing
                // record is targeted.
                params.put("isChoice", addressObj.optInt("isChoice"));
                params.put("id", addressObj.optInt("id"));
                qtHttpClient.ajaxPost(1, CloubApi.addressEdit, params, dataConstructor);
            }
        }
    }


    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // Both request ids are handled the same way: the desc toast always shows, but the
            // screen closes only on code 1.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0:
                    showToast(desc);
                    if (code == 1) {
                        finish();
                    }
                    break;
                case 1:
                    showToast(desc);
                    if (code == 1) {
                        finish();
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
            isLogin(true, true);
        }
    };


    /**
     * Request code for SelectAddressAct. DescriptionAct.CODE is used for the area-code screen.
     */
    private final int RES = 103;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RES://住址
                    if (data != null) {
                        String str = data.getStringExtra("data");
                        System.out.println("hello:" + str);
                        // An empty result is ignored, and the earlier selection stays in sheng,
                        // shi and qu.
                        if (!StringUtils.isEmpty(str)) {
                            try {
                                selAddressObj = new JSONObject(str);
                                showAddress(selAddressObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case DescriptionAct.CODE://区域编码
                    if (data != null) {
                        String str = data.getStringExtra("data");//区域id
                        if (!StringUtil.isEmpty(str)) {
                            // The return value is not used; the label is refreshed from getCode
                            // right after the call.
                            DescriptionTool.getInstance().getDescriptionStr(str);
                            aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                        }

                    }
                    break;
            }
        }
    }

    private void showAddress(JSONObject obj) {
        // optString gives "" for a missing key, so a result without "qu" triggers the district
        // shift in save.
        sheng = obj.optString("sheng");
        shi = obj.optString("shi");
        qu = obj.optString("qu");
        aq.id(R.id.tvSSQ).text(getStr(sheng, "") + " " + getStr(shi, "") + " " + getStr(qu, ""));
    }
}
