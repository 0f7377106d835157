/*
 * Drives third-party sign-in from LoginAct against the local test server. Every test starts logged
 * out. bindScreen taps a platform icon, expects BindLoginAct, asks for an SMS code, reads the code
 * the server recorded for that mobile and submits it. A mobile that already has an account binds,
 * logs in and finishes both screens, after which the same platform signs in with no binding. A new
 * mobile continues to BindPwdAct, where a too-short password is refused and a valid one creates an
 * account that then works for an ordinary password log-in.
 */
package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.login.two.BindLoginAct;
import com.cn.ralronor.yzx.ui.login.two.BindPwdAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Third-party log-in from the log-in screen: the Umeng stand-in answers with its own identity for each
 * platform; an id that no account holds goes to the binding screens (accountAuthorize code 3).
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends Users {

    @Before
    public void loggedOut() {
        // Both the flag and the session are cleared because UserData is one shared instance that
        // would otherwise keep an earlier log-in.
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
    }

    /** Taps the platform on the log-in screen and fills the binding screen it opens with the mobile and its code. */
    private static Activity bindScreen(Activity login, int platform, String mobile) {
        click(login, platform);
        Activity act = follow(BindLoginAct.class);
        type(act, R.id.etMobile, mobile);
        click(act, R.id.btnCode);
        // The code comes from the server's own record for the mobile; the wait is needed because
        // the request completes off the main thread.
        waitFor(() -> StubServer.lastCode(mobile) != null);
        type(act, R.id.etCode, StubServer.lastCode(mobile));
        click(act, R.id.btnEnter);
        return act;
    }

    @Test
    public void weChatBindsAnAccountOnceThenSignsInDirectly() {
        bindsOnceThenSignsInDirectly(R.id.ivWX);
    }

    /** QQ's sign-in goes on through its unionid lookup (the stand-in's /oauth2.0/me). */
    @Test
    public void qqBindsAnAccountOnceThenSignsInDirectly() {
        bindsOnceThenSignsInDirectly(R.id.ivQQ);
    }

    private void bindsOnceThenSignsInDirectly(int platform) {
        // The mobile returned belongs to an account that now exists, so the bind below matches
        // that account instead of asking for a password.
        String mobile = logIn();
        loggedOut();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        Activity act = bindScreen(login, platform, mobile);
        // The bind screen finishing marks the bind as done.
        waitFor(act::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
        // Robolectric does not pass results between activities built on their own, so LoginAct is
        // handed the bind screen's result by hand and must then finish itself.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(act).getResultIntent());
        assertTrue(login.isFinishing());

        loggedOut();
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        // The platform identity is now tied to the account, so tapping the icon alone has to
        // finish LoginAct, with no bind screen.
        click(again, platform);
        waitFor(again::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
    }

    @Test
    public void aNewMobileSetsAPasswordToCreateTheAccount() {
        String mobile = newMobile();
        Activity act = bindScreen(open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class)), R.id.ivSINA, mobile);
        Activity pwd = follow(BindPwdAct.class);
        // "abc" has three characters, under the six the toast asks for, so the screen refuses it
        // before sending anything.
        type(pwd, R.id.etPwd, "abc");
        click(pwd, R.id.btnEnter);
        assertEquals("密码长度在6~16位之间", lastToast());
        type(pwd, R.id.etPwd, "bindpass1");
        click(pwd, R.id.btnEnter);
        waitFor(pwd::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
        // The password screen's result is delivered by hand to the bind screen, which must then
        // finish.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(pwd).getResultIntent());
        assertTrue(act.isFinishing());
        loggedOut();
        // A normal log-in with the password chosen while binding proves the account was created
        // with it.
        logIn(mobile, "bindpass1");
    }
}
