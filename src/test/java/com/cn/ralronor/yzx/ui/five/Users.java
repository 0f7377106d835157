package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.login.RegisterAct;
import com.cn.ralronor.yzx.url.CloubApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

/** What the personal-centre tests share: a new user registered and logged in through the app's screens. */
public abstract class Users extends AppTestBase {
    public static final String PWD = "secret1";
    private static int next = 0;

    public static String newMobile() {
        return String.format("137%04d%04d", System.currentTimeMillis() % 10000, next++);
    }

    /** Registers a new mobile with the server's code (RegisterAct) and logs in with it (LoginAct). */
    public static String logIn() {
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
        UserData.getInstance().setUserObj(null);
        String mobile = newMobile();
        Activity reg = open(new Intent(RuntimeEnvironment.getApplication(), RegisterAct.class).putExtra("Type", "Register"));
        type(reg, R.id.etMobile, mobile);
        click(reg, R.id.btnCode);
        waitFor(() -> StubServer.lastCode(mobile) != null);
        type(reg, R.id.etCode, StubServer.lastCode(mobile));
        type(reg, R.id.etPwd, PWD);
        click(reg, R.id.btnSubmit);
        waitFor(reg::isFinishing);
        logIn(mobile, PWD);
        return mobile;
    }

    public static void logIn(String mobile, String pwd) {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(act, R.id.etMobile, mobile);
        type(act, R.id.etPwd, pwd);
        click(act, R.id.btnLogin);
        waitFor(act::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
        while (nextStarted() != null) {
            // drop what the log-in started (profile completion)
        }
    }

    /** Opens the intent the screen started next (checking its class), waiting for a start after a request. */
    public static Activity follow(Class<?> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        Intent next = started[0];
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return open(next);
    }

    /** Clicks a view of the dialog shown last. */
    public static void clickDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    /**
     * Calls the server as another screen of the app would (setup the tested screens don't make,
     * e.g. following a master); the current session is sent. Returns the envelope.
     */
    public static JSONObject api(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder().add("sessionId", UserData.getInstance().getSessionId());
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try {
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url(CloubApi.SERVLET_URL + path).post(form.build()).build())
                    .execute().body().string();
            return new JSONObject(body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the main screen's tab of that class. */
    public static View tab(android.support.v4.app.FragmentActivity main, Class<?> fgm) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fgm.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + fgm.getSimpleName());
    }

    /** The app's own adapter of a list (without the load-more footer). */
    public static android.widget.ListAdapter items(android.widget.AbsListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i of a list, as its adapter makes it. */
    public static View row(android.widget.AbsListView list, int i) {
        return items(list).getView(i, null, list);
    }

    public static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Whether some TextView under v shows the text. */
    public static boolean shows(View v, String text) {
        return textView(v, text) != null;
    }

    public static boolean shows(Activity act, String text) {
        return shows(act.getWindow().getDecorView(), text);
    }
}
