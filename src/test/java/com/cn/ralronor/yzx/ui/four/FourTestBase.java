package com.cn.ralronor.yzx.ui.four;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/**
 * What the shop, order and wallet tests share: a new user logged in through LoginAct, setup calls
 * straight to the stand-in server, and the app's dialogs, pop-ups and pay-password keypad.
 */
public abstract class FourTestBase extends AppTestBase {
    private static int next = 0;
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
    protected String mobile;

    @Before
    public void loggedOut() {
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
        UserData.getInstance().setPayPwd(false);
        UserData.getInstance().setUserObj(null);
    }

    /** Registers a new mobile (setup, straight to the server) and logs in through LoginAct. */
    protected void logIn() throws Exception {
        mobile = String.format("137%04d%04d", System.currentTimeMillis() % 10000, next++);
        api("account/code", "mobile", mobile, "type", "1");
        assertEquals(1, api("account/register", "mobile", mobile, "code", StubServer.lastCode(mobile),
                "password", "secret1").optInt("code"));
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(act, R.id.etMobile, mobile);
        type(act, R.id.etPwd, "secret1");
        click(act, R.id.btnLogin);
        waitFor(act::isFinishing);
        // The mine tab loads the profile into UserData; the pay-password forms read the mobile from it.
        UserData.getInstance().setUserObj(api("user/get").optJSONObject("data"));
    }

    /** Posts a form to the stand-in server with the session, for setup and for reading stored state. */
    protected static JSONObject api(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder().add("sessionId", String.valueOf(UserData.getInstance().getSessionId()));
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(CloubApi.SERVLET_URL + path).post(form.build()).build();
        try (okhttp3.Response r = HTTP.newCall(req).execute()) {
            return new JSONObject(r.body().string());
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    protected static void addAddress() throws Exception {
        assertEquals(1, api("address/add", "name", "张三", "mobile", "86-13800138000", "sheng", "广东省", "shi", "广州市",
                "qu", "天河区", "address", "天河路1号").optInt("code"));
    }

    /** Sets the pay password with an SMS code (setup) and tells UserData, as a fresh log-in would. */
    protected void setPayPwd(String pwd) throws Exception {
        api("account/code", "mobile", mobile);
        assertEquals(1, api("user/setPayPwd", "code", StubServer.lastCode(mobile), "newPwd", pwd).optInt("code"));
        UserData.getInstance().setPayPwd(true);
    }

    /** The screen of that class that the app starts next (waiting for it), opened; screens of other classes are passed over. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        return cls.cast(open(started(cls)));
    }

    protected static Intent started(Class<? extends Activity> cls) {
        Intent[] got = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted())
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    got[0] = i;
                    return true;
                }
            return false;
        });
        return got[0];
    }

    /** The content of the dialog shown last (MyDialog, TipTitleToView). */
    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    protected static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.tvTip)).getText().toString();
    }

    /** Waits for a dialog with a tip text to show up and returns that text. */
    protected static String awaitDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tvTip) != null);
        return dialogText();
    }

    /** The content of the pop-up window shown last (SKU picker, pay-password keypad). */
    protected static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", p);
        return p.getContentView();
    }

    /** Types digits on the pay-password keypad of the last pop-up. */
    protected static void keyIn(String digits) {
        View keypad = popup().findViewById(R.id.llBtnNum);
        for (char c : digits.toCharArray()) {
            Button key = find((ViewGroup) keypad, String.valueOf(c));
            assertNotNull("no key " + c, key);
            key.performClick();
        }
    }

    private static Button find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
            if (v instanceof ViewGroup) {
                Button b = find((ViewGroup) v, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the last toast reads the text. */
    protected static void awaitToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
