package com.cn.ralronor.yzx.ui.one.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import stubserver.StubServer;

/** What the lamp and altar tests share: a user logged in through LoginAct, and the dialogs' buttons. */
public abstract class LampTestBase extends AppTestBase {
    static final String PAY_PWD = "123456";
    private static int next = 0;

    /** A form post to the stand-in server, for setting a user up (not the job under test). */
    static JSONObject post(String url, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new mobile with the server's SMS code; with payPwd, sets that pay password too. */
    static String newUser(String payPwd) {
        String mobile = String.format("136%04d%04d", System.currentTimeMillis() % 10000, next++);
        post(CloubApi.accountCode, "mobile", "86-" + mobile, "type", "1");
        post(CloubApi.accountRegister, "mobile", "86-" + mobile, "code", StubServer.lastCode(mobile), "password", "secret1");
        if (payPwd != null) {
            String session = session(mobile);
            post(CloubApi.accountCode, "mobile", "86-" + mobile, "type", "3");
            post(CloubApi.userSetPayPwd, "sessionId", session, "code", StubServer.lastCode(mobile), "newPwd", payPwd);
        }
        return mobile;
    }

    /** A session of the mobile, logged in straight at the server (for another user's moves). */
    static String session(String mobile) {
        return post(CloubApi.accountLogin, "mobile", mobile, "password", "secret1").optJSONObject("data").optString("sessionId");
    }

    /** Logs the mobile in through LoginAct, as the app keeps the session. */
    static void logIn(String mobile) {
        UserData.getInstance().setLogin(false);
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(act, R.id.etMobile, mobile);
        type(act, R.id.etPwd, "secret1");
        click(act, R.id.btnLogin);
        waitFor(act::isFinishing);
        nextStarted();
    }

    /** A new user with a pay password and a wallet, logged in. */
    static String loggedIn(double balance, int coin) {
        String mobile = newUser(PAY_PWD);
        StubServer.credit(mobile, balance, coin);
        logIn(mobile);
        return mobile;
    }

    static double balance(String mobile) {
        return post(CloubApi.userAmount, "sessionId", session(mobile)).optJSONObject("data").optDouble("balance");
    }

    /** The dialog shown last (MyDialog or a tip). */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return d;
    }

    static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Types the password on the pay-password popup's keypad. */
    static void enterPayPwd(String pwd) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            throw new AssertionError("no pay-password popup");
        }
        ViewGroup keys = p.getContentView().findViewById(R.id.llBtnNum);
        for (char ch : pwd.toCharArray()) {
            key(keys, String.valueOf(ch)).performClick();
        }
    }

    private static View key(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View k = key((ViewGroup) v, label);
                if (k != null) {
                    return k;
                }
            }
        }
        return null;
    }

    /** The list of the shown fragment of that class in the screen's pager, once the pager has made it. */
    static ListView listOf(Activity host, Class<?> fgm) {
        return (ListView) listOf(host, fgm, R.id.listView);
    }

    static AdapterView<?> listOf(Activity host, Class<?> fgm, int id) {
        View[] v = new View[1];
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
                if (fgm.isInstance(f) && f.getView() != null) {
                    if (v[0] == null || f.getUserVisibleHint()) {
                        v[0] = f.getView().findViewById(id);
                    }
                }
            }
            return v[0] != null;
        });
        return (AdapterView<?>) v[0];
    }

    /** Row i of a list as its adapter draws it (the list itself is not laid out here). */
    static View row(AdapterView<?> list, int i) {
        return items(list).getView(i, null, list);
    }

    /** The list's own adapter, without the load-more footer. */
    static Adapter items(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(AdapterView<?> list) {
        return items(list).getCount();
    }

    /**
     * Frames only as the clock moves: screens whose tab bar resizes itself in every pre-draw
     * (WishSquareAct, TributeShopAct) would otherwise lay out for ever when the looper idles.
     */
    static void framesOnlyAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Lets the frames still due run, then frames run on idle again as in the other tests; and logs
     * out, since the session is kept in a static that outlives the test.
     */
    @After
    public void framesAsBeforeAndLoggedOut() {
        if (ShadowChoreographer.isPaused()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowChoreographer.setPaused(false);
        }
        UserData user = UserData.getInstance();
        user.setLogin(false);
        user.setSessionId("");
        user.setPayPwd(false);
        user.setUserObj(null);
    }

    /** Whether a tip dialog with a text starting so is showing. */
    static boolean tip(String start) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvTip);
        return tv != null && tv.getText().toString().startsWith(start);
    }

    /** The page of a lamp or altar carousel that shows the text in the view of that id. */
    static View page(Activity act, int pagerId, int id, String text) {
        ViewGroup pager = act.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (text.contentEquals(((TextView) p.findViewById(id)).getText())) {
                return p;
            }
        }
        throw new AssertionError("no page showing " + text);
    }

    /** The page a carousel shows now (laid out where the pager has scrolled to). */
    static View currentPage(Activity act, int pagerId) {
        ViewGroup pager = act.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    /** Waits for the screen the app starts next. */
    static Intent started() {
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = nextStarted()) != null);
        return in[0];
    }

    static String text(Activity act, int id) {
        return ((android.widget.TextView) act.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}
