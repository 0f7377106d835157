package com.cn.ralronor.yzx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cn.ralronor.yzx.utils.ShowLogin;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the app's tests share: the stand-in server on this machine (CloubApi points at it through
 * -Dyzx.host / -Dyzx.im, set in the pom), and the few moves a user makes.
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws IOException {
        if (StubServer.current() == null) {
            StubServer.start(Integer.getInteger("stub.port", 18080), 8083, 8088);
        }
    }

    /** The log-in dialog is one for the app; a screen left open by a test would keep it (onPause closes it). */
    @After
    public void closeLoginDialog() {
        ShowLogin.getInstance().dismiss();
    }

    /** Runs the main looper until the condition holds: the server answers on okhttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen of the intent as the system would. */
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View v = toast.getView() == null ? null : toast.getView().findViewById(com.cn.qt.R.id.tvText);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    protected static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    /** The first TextView under v whose text holds text, or null. */
    protected static TextView textView(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView in = textView(((ViewGroup) v).getChildAt(i), text);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Taps v as a finger does: the tap goes to v or, where v takes no clicks, to the nearest parent that does. */
    protected static void tap(View v) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        assertTrue("nothing takes a tap on " + v, target.isClickable());
        target.performClick();
    }
}
