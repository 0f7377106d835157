package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Third-party log-in: here no WeChat/QQ app answers, so the log-in stops at the authorisation; the
 * binding screens that follow an authorisation (accountAuthorize code 3) are driven with the extras
 * LoginAct gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends Users {

    @Before
    public void loggedOut() {
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
    }

    /** BindLoginAct as LoginAct opens it for an unbound WeChat id (authorize 0). */
    private static Activity bindScreen(String openId, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindLoginAct.class)
                .putExtra("authorize", 0).putExtra("ids", openId);
        Activity act = open(intent);
        type(act, R.id.etMobile, mobile);
        click(act, R.id.btnCode);
        waitFor(() -> StubServer.lastCode(mobile) != null);
        type(act, R.id.etCode, StubServer.lastCode(mobile));
        click(act, R.id.btnEnter);
        return act;
    }

    @Test
    public void weChatLogInStopsWithoutTheWeChatApp() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        click(act, R.id.ivWX);
        assertEquals("授权错误", lastToast());
        click(act, R.id.ivQQ);
        assertEquals("授权错误", lastToast());
        assertFalse(act.isFinishing());
        assertFalse(UserData.getInstance().isLogin());
    }

    @Test
    public void aWeChatIdIsBoundToAnExistingAccount() {
        String mobile = logIn();
        loggedOut();
        Activity act = bindScreen("wx-open-1", mobile);
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(UserData.getInstance().isLogin());
        loggedOut();
        assertEquals(1, api("account/authorize", "authorize", "0", "ids", "wx-open-1").optInt("code"));
    }

    @Test
    public void aNewMobileSetsAPasswordToCreateTheAccount() {
        String mobile = newMobile();
        Activity act = bindScreen("wx-open-2", mobile);
        Activity pwd = follow(BindPwdAct.class);
        type(pwd, R.id.etPwd, "abc");
        click(pwd, R.id.btnEnter);
        assertEquals("密码长度在6~16位之间", lastToast());
        type(pwd, R.id.etPwd, "bindpass1");
        click(pwd, R.id.btnEnter);
        waitFor(pwd::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(pwd).getResultIntent());
        assertTrue(act.isFinishing());
        loggedOut();
        logIn(mobile, "bindpass1");
    }
}
