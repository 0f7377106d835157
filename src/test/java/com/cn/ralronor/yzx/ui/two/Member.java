package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * What the media tests share: a user registered on the stand-in server (with a pay password and
 * wallet money when asked) and logged in through LoginAct, and the pay dialogs' moves.
 */
abstract class Member extends AppTestBase {
    static final String PAY_PWD = "123456";
    private static int next = 0;

    /** Registers a new mobile on the server (password secret1) and returns it. */
    static String registered() throws Exception {
        String mobile = String.format("137%04d%04d", System.currentTimeMillis() % 10000, next++);
        api("account/code", "mobile", "86-" + mobile, "type", "1");
        api("account/register", "mobile", "86-" + mobile, "code", StubServer.lastCode(mobile), "password", "secret1");
        return mobile;
    }

    /** Registers a new mobile, optionally sets the pay password and credits 缘分, and logs in. */
    static String loggedIn(boolean payPwd, double balance) throws Exception {
        String mobile = registered();
        if (balance > 0) {
            StubServer.credit(mobile, balance, 0);
        }
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(act, R.id.etMobile, mobile);
        type(act, R.id.etPwd, "secret1");
        click(act, R.id.btnLogin);
        waitFor(() -> UserData.getInstance().isLogin());
        if (payPwd) {
            api("account/code", "mobile", "86-" + mobile, "type", "3");
            JSONObject r = api("user/setPayPwd", "sessionId", UserData.getInstance().getSessionId(),
                    "code", StubServer.lastCode(mobile), "newPwd", PAY_PWD);
            assertTrue(r.toString(), r.optInt("code") == 1);
            UserData.getInstance().setPayPwd(true);
        }
        return mobile;
    }

    /** Calls the stand-in server as the app does (form POST) and returns the envelope. */
    static JSONObject api(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("stub.port", 18080)
                + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The view of the dialog shown last. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Types the pay password on the keypad of the pay-password popup shown last. */
    static void enterPayPwd() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup keys = pop.getContentView().findViewById(R.id.llBtnNum);
        for (char ch : PAY_PWD.toCharArray()) {
            key(keys, String.valueOf(ch)).performClick();
        }
    }

    private static Button key(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                return (Button) v;
            }
            if (v instanceof ViewGroup) {
                Button b = key((ViewGroup) v, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Whether some TextView under v shows text. */
    static boolean shows(View v, String text) {
        return textView(v, text) != null;
    }
}
