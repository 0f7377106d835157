package com.cn.ralronor.yzx.ui.one.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** What this package's tests share: a user made on the server and logged in, dialogs and the pay-password pad. */
final class MasterSetup {
    static final String PAY_PWD = "123456";
    private static int next = 0;

    private MasterSetup() {
    }

    /** A form POST to the stand-in server; the parsed envelope. */
    static JSONObject api(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("stub.port", 18080)
                    + "/api/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a user with a complete profile, optionally a pay password and a 缘分 balance, and puts
     * the session in UserData as the log-in screen does. Returns the session id.
     */
    static String loggedIn(boolean payPwd, double balance) {
        String mobile = String.format("137%04d%04d", System.currentTimeMillis() % 10000, next++);
        api("account/code", "mobile", "86-" + mobile, "type", "1");
        api("account/register", "mobile", "86-" + mobile, "code", StubServer.lastCode(mobile), "password", "secret1");
        JSONObject login = api("account/login", "mobile", mobile, "password", "secret1").optJSONObject("data");
        String sid = login.optString("sessionId");
        api("user/update", "sessionId", sid, "name", "张三");
        api("user/update", "sessionId", sid, "birthDate", "1990-03-05", "birthType", "0");
        api("user/update", "sessionId", sid, "birthHour", "3");
        if (payPwd) {
            api("account/code", "mobile", "86-" + mobile);
            api("user/setPayPwd", "sessionId", sid, "code", StubServer.lastCode(mobile), "newPwd", PAY_PWD);
        }
        if (balance > 0) StubServer.credit(mobile, balance, 0);
        UserData d = UserData.getInstance();
        d.setLogin(true);
        d.setSessionId(sid);
        d.setPayPwd(payPwd);
        d.setUserObj(api("user/get", "sessionId", sid).optJSONObject("data"));
        return sid;
    }

    static double balance(String sid) {
        return api("user/amount", "sessionId", sid).optJSONObject("data").optDouble("balance");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest shown dialog that holds the view (a loading spinner may have come after it). */
    static View inDialog(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) return v;
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** Clicks the button of the latest dialog that has it (btnSubmit, btnCancel...). */
    static void dialogClick(int id) {
        inDialog(id).performClick();
    }

    /**
     * Pays at the cashier (PayGoodsAct) the app started last: 缘分, confirmed, with the pay
     * password. Returns what the cashier starts once it is done.
     */
    static Intent payFromWallet() {
        Intent cashier = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(PayGoodsAct.class.getName(), cashier.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(PayGoodsAct.class, cashier).setup().get();
        pay.findViewById(R.id.llLuck).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        dialogClick(R.id.btnSubmit);
        enterPayPwd();
        AppTestBase.waitFor(pay::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the pay password on the keypad of the open popup. */
    static void enterPayPwd() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char ch : PAY_PWD.toCharArray()) findButton(p.getContentView(), String.valueOf(ch)).performClick();
    }

    private static Button findButton(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }
}
