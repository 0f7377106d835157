package com.cn.ralronor.yzx.ui.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.main.main2.EveryDayFortune1Fgm;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * What the home, daily, almanac and article tests share: a logged-out start, a member made on the
 * stand-in server (registered, and with birth data or a pay password when asked) who then logs in
 * through LoginAct, and a look for a text anywhere on a screen.
 */
abstract class OneTestBase extends AppTestBase {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static int next = 0;

    @Before
    public void loggedOut() {
        UserData user = UserData.getInstance();
        user.setLogin(false);
        user.setSessionId("");
        user.setPayPwd(false);
        user.setUserObj(null);
        MainAct.loadAct = false;
        EveryDayFortune1Fgm.adObj = null;
    }

    /** Posts a form to the stand-in server's API, as setup outside the screens under test. */
    static JSONObject api(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url(CloubApi.SERVLET_URL + path).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        } catch (IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The page that the screen's WebView loads, fetched from its address (a WebView loads nothing here). */
    static String page(Activity act) {
        String url = shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a new mobile (password secret1), gives it birth data when profile is set and the pay
     * password when payPwd is not null, then logs it in through LoginAct. Returns the mobile.
     */
    static String member(boolean profile, String payPwd) {
        String mobile = String.format("137%04d%04d", System.currentTimeMillis() % 10000, next++);
        api("account/code", "mobile", mobile, "type", "1");
        api("account/register", "mobile", mobile, "code", StubServer.lastCode(mobile), "password", "secret1");
        String sid = api("account/login", "mobile", mobile, "password", "secret1").optJSONObject("data").optString("sessionId");
        if (profile) {
            api("user/update", "sessionId", sid, "name", "李明");
            api("user/update", "sessionId", sid, "birthDate", "1990-5-6", "birthType", "0");
            api("user/update", "sessionId", sid, "birthHour", "3");
        }
        if (payPwd != null) {
            api("account/code", "mobile", mobile);
            api("user/setPayPwd", "sessionId", sid, "code", StubServer.lastCode(mobile), "newPwd", payPwd);
        }
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPwd, "secret1");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        while (nextStarted() != null) {
            // what the log-in opened (e.g. the profile) is not under test here
        }
        return mobile;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity act, String text) {
        return shows(act.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the app's "please log in" dialog (d_no_login) shows. */
    static boolean loginDialogShows() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.btnNoLogin) != null;
    }

    /** Clicks the nearest clickable view that holds the shown text (a list row, a grid cell). */
    static void clickText(View root, String text) {
        View v = find(root, text);
        org.junit.Assert.assertNotNull("not shown: " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view of the latest shown dialog that has it. */
    static void dialogClick(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** Types a password on the keypad of the pay-password popup. */
    static void enterPayPwd(String pwd) {
        android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char ch : pwd.toCharArray()) {
            clickText(p.getContentView(), String.valueOf(ch));
        }
    }

    /** The screen the app started last, checked to be of the class (failing when none was started). */
    static Intent started(Class<?> cls) {
        Intent i = nextStarted();
        org.junit.Assert.assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
        org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
