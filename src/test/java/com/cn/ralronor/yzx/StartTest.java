/*
 * Checks the app's start. On a first start, the splash opens WelcomeAct and its enter button opens
 * MainAct. Once SharedAccount has recorded a start, the splash starts nothing at once and opens
 * MainAct after three seconds of looper time. On MainAct, each tab leaves exactly one fragment
 * visible and the home tab fills from the server. MainAct still loads after an earlier instance
 * was backed out of and destroyed. Started activities are read one at a time through nextStarted,
 * so each read consumes the intent it returns.
 */
package com.cn.ralronor.yzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.ui.login.SplashAct;
import com.cn.ralronor.yzx.ui.login.WelcomeAct;
import com.cn.ralronor.yzx.utils.SharedAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start: the splash on a first and on a later start, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsWelcomeThenMain() {
        // No extra looper time is given, so the WelcomeAct start must happen during setup itself.
        Robolectric.buildActivity(SplashAct.class).setup();
        Intent welcome = nextStarted();
        assertEquals(WelcomeAct.class.getName(), welcome.getComponent().getClassName());
        Activity act = open(welcome);
        click(act, R.id.btnEnter);
        assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesToMainAfterTheSplash() {
        // Storing true here is what makes the splash take the later-start path below.
        SharedAccount.getInstance(RuntimeEnvironment.getApplication()).save(true);
        Robolectric.buildActivity(SplashAct.class).setup();
        // Null right after setup shows the start of MainAct is delayed, not immediate.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainShowsEachTabAndTheServersHome() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        RadioGroup tabs = act.findViewById(R.id.rgTab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Counting visible fragments after each click checks that switching tabs hides the
            // other tabs' fragments, so the count is exactly one.
            int visible = 0;
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible++;
                }
            }
            assertEquals(1, visible);
        }
        // Returns to the first tab before waiting, since the home list is what carries the
        // master's name.
        tabs.getChildAt(0).performClick();
        // 林清远 is a master in stubs/server/catalog.json; the home tab lists the masters it gets.
        waitFor(() -> shows(act.getWindow().getDecorView(), "林清远"));
        assertTrue(shows(act.getWindow().getDecorView(), "林清远"));
    }

    @Test
    public void mainOpenedAgainAfterBackShowsItsTabs() {
        ActivityController<MainAct> first = Robolectric.buildActivity(MainAct.class).setup();
        // Back press, then full teardown of the first instance, so the second is built only after
        // the first has been destroyed.
        first.get().onBackPressed();
        first.pause().stop().destroy();
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        // The wait is the check here: it throws an AssertionError if the list has not loaded
        // within ten seconds.
        waitFor(() -> shows(again.getWindow().getDecorView(), "林清远"));
    }

    private static boolean shows(View v, String text) {
        return textView(v, text) != null;
    }
}
