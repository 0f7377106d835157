/*
 * Lets the user edit one profile field (nickname, contact phone or name), chosen by the TYPE
 * extra, and posts it to the user-update endpoint. initView reads the type, sets the labels and
 * prefills the stored value. For phone, it also splits an area-code prefix into the shared
 * DescriptionTool singleton. The area-code row opens DescriptionAct, and onActivityResult writes
 * the pick back into DescriptionTool. The title's right action runs HttpUpdate, and
 * dataConstructor toasts the server's desc and closes the screen on code 1.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurNameFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditDataAct extends QTBaseActivity {
    /**
     * The caller puts one of nick, phone or name under this key; initView matches it with equals,
     * so any other value skips all three setup branches.
     */
    public static String KEY = "TYPE";
    public static String nick = "nick";
    public static String phone = "phone";
    public static String name = "name";

    private EditText etMsg;
    private TextView msgTxt;
    private TextView tvTip;
    /**
     * HttpUpdate also uses this as the request parameter name, so the server receives nick, phone
     * or name as the key.
     */
    private String type;

    /**
     * The stored value passed in under "value"; for phone it is cut down to the number part before
     * it is shown.
     */
    private String value;

    @Override
    public int bindLayout() {
        return R.layout.a_edit_data;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            value = parms.getString("value");
        }
    }

    @Override
    public void initView() {
        aq.id(R.id.includeDescription).gone();

        msgTxt = aq.id(R.id.edit_message_msg).getTextView();//提示的文本
        tvTip = aq.id(R.id.tvTip).getTextView();
        etMsg = (EditText) aq.id(R.id.etMsg).getView();

        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        type = bundle.getString(KEY);
        if (type.equals(nick)) {
            setTitle("修改昵称", "保存", true);
            msgTxt.setText("(可使用中英文、数字和下划线，字数在1-10字内)");
            tvTip.setText("昵称:");
            etMsg.setHint("请输入昵称");
        } else if (type.equals(phone)) {
            setTitle("编辑联系方式", "保存", true);
            msgTxt.setText("");
            tvTip.setText("联系方式:");
            etMsg.setHint("请输入手机号码");
            aq.id(R.id.includeDescription).visible();
            etMsg.setInputType(InputType.TYPE_CLASS_PHONE);

            // A phone value is expected as prefix and number joined by a space. For "+1 5550100",
            // values[0] "+1" goes to DescriptionTool and "5550100" fills the field. With no space
            // the whole value stays and DescriptionTool keeps its earlier code.
            String[] values = value.split(" ");
            if (values.length >= 2) {
                value = values[1];
                DescriptionTool.getInstance().setDescriptionObj("", values[0]);
            }
        } else if (type.equals(name)) {
            setTitle("修改姓名", "保存", false);
            msgTxt.setText("");
            tvTip.setText("姓名:");
            etMsg.setHint("请输入姓名");
        }

        if (!StringUtils.isEmpty(value)) {
            etMsg.setText(value);
        }

        // Runs after the type branch so the area-code label shows any prefix just parsed from
        // value.
        initDescription();
    }

    /**
     * Shows the area code held by DescriptionTool. Tapping opens DescriptionAct, whose result
     * returns under request code DescriptionAct.CODE.
     */
    private void initDescription() {
        String str = DescriptionTool.getInstance().getCode();
        aq.id(R.id.tvDescription).text(getStr(str, ""));
        aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        HttpUpdate();
    }

    private void HttpUpdate() {
        String content = getStr(R.id.etMsg);
        // Checks stop at the first failure: empty text, then, for phone only, a format check
        // against the current area code; only when both pass is a request sent under ajax id 0.
        if (StringUtils.isEmpty(content)) {
            showToast("修改的内容不能为空");
        } else if (type.equals(phone) && !StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), content)) {
            showToast("手机号码格式不正确");
        } else {
            // The server receives getCodeAndMobile's result for the typed number rather than the
            // bare input.
            if (type.equals(phone)) {
                content = DescriptionTool.getInstance().getCodeAndMobile(content);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put(type, content);
            qtHttpClient.ajaxPost(0, CloubApi.userUpdate, params, dataConstructor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply changes anything; a cancelled pick leaves the previous area code
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DescriptionAct.CODE:
                    if (data != null) {
                        String str = data.getStringExtra("data");
                        if (!StringUtil.isEmpty(str)) {
                            // DescriptionTool is updated first, so the label and HttpUpdate's
                            // later format check both use the new area code.
                            DescriptionTool.getInstance().getDescriptionStr(str);
                            aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                        }
                    }
                    break;
            }
        }
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // Every reply's desc is toasted; any code other than 1 leaves the screen open for
            // another try.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            showToast(desc);
            switch (ajaxId) {
                case 0:
                    if (code == 1) {
                        // A successful name change clears SurNameFgm's static login flag before
                        // the screen closes.
                        if (type.equals(name)) {
                            SurNameFgm.login = false;
                        }
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }
    };

}
