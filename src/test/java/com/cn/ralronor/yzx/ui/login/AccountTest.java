/*
 * Runs the log-in, register and password-reset screens against the stub server the way a user
 * would, reading SMS codes back from StubServer.lastCode. codeForm drives RegisterAct for both
 * sign-up and reset. login fills LoginAct and clicks without waiting, and each test then waits for
 * its own outcome: the screen finishing, a toast, or the login flag in UserData. Before each test
 * loggedOut clears the login and sets the +86 area code, and tests that register use a fresh
 * number from newMobile so that registrations do not clash.
 */
package com.cn.ralronor.yzx.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Log in, register with the code the server made, pick the area code, and reset the password, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /**
     * Counter appended to each number, so two numbers made in the same millisecond still differ.
     */
    private static int next = 0;

    @Before
    public void loggedOut() {
        // UserData and DescriptionTool are reached through getInstance, so their state can outlive
        // a test; both are reset here before each one.
        UserData.getInstance().setLogin(false);
        UserData.getInstance().setSessionId("");
        DescriptionTool.getInstance().setDescriptionObj("中国", "+86");
    }

    private static String newMobile() {
        // Gives 11 digits: 139, the clock's last four digits, then the counter padded to four.
        // With a clock ending 4321 and next 7 it gives 13943210007.
        return String.format("139%04d%04d", System.currentTimeMillis() % 10000, next++);
    }

    /** Fills RegisterAct (Type Register or Forget) with the code the server sent, and submits. */
    private static Activity codeForm(String type, String mobile, String pwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAct.class).putExtra("Type", type);
        Activity act = open(intent);
        type(act, R.id.etMobile, mobile);
        // The code from before the click is kept so that the wait ends only on a newly sent one; a
        // number that registers and then resets receives two codes.
        String before = StubServer.lastCode(mobile);
        click(act, R.id.btnCode);
        waitFor(() -> StubServer.lastCode(mobile) != null && !StubServer.lastCode(mobile).equals(before));
        type(act, R.id.etCode, StubServer.lastCode(mobile));
        type(act, R.id.etPwd, pwd);
        click(act, R.id.btnSubmit);
        waitFor(act::isFinishing);
        // A successful form finishes with RESULT_OK, and the register result also carries the
        // mobile.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return act;
    }

    private static Activity login(String mobile, String pwd) {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        type(act, R.id.etMobile, mobile);
        type(act, R.id.etPwd, pwd);
        // Does not wait: callers wait for the result they expect.
        click(act, R.id.btnLogin);
        return act;
    }

    @Test
    public void registerThenLogIn() {
        String mobile = newMobile();
        Activity reg = codeForm("Register", mobile, "secret1");
        assertEquals(mobile, shadowOf(reg).getResultIntent().getStringExtra("mobile"));

        Activity act = login(mobile, "secret1");
        waitFor(act::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
        assertFalse(UserData.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        String mobile = newMobile();
        codeForm("Register", mobile, "secret1");
        Activity act = login(mobile, "secret2");
        // Any non-empty toast marks the refusal; the login page stays open and the user stays
        // logged out.
        waitFor(() -> lastToast() != null && !lastToast().isEmpty());
        assertFalse(act.isFinishing());
        assertFalse(UserData.getInstance().isLogin());
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnyRequest() {
        Activity act = login("", "secret1");
        // The toasts are read right after each click with no wait, so both empty-field checks
        // happen before any request.
        assertEquals("手机号码不能为空", lastToast());
        type(act, R.id.etMobile, "13900000000");
        type(act, R.id.etPwd, "");
        click(act, R.id.btnLogin);
        assertEquals("密码不能为空", lastToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void resetPasswordWithTheCode() {
        String mobile = newMobile();
        codeForm("Register", mobile, "secret1");
        codeForm("Forget", mobile, "newpass1");
        // The old password stops working once the reset is done.
        login(mobile, "secret1");
        waitFor(() -> lastToast() != null && !lastToast().isEmpty());
        assertFalse(UserData.getInstance().isLogin());
        Activity act = login(mobile, "newpass1");
        waitFor(act::isFinishing);
        assertTrue(UserData.getInstance().isLogin());
    }

    @Test
    public void areaCodeIsPickedByItsCountry() {
        Activity reg = open(new Intent(RuntimeEnvironment.getApplication(), RegisterAct.class).putExtra("Type", "Register"));
        click(reg, R.id.llDescription);
        // The area code page is opened by hand from the started intent, and its result is returned
        // with receiveResult.
        Intent pick = nextStarted();
        assertEquals(DescriptionAct.class.getName(), pick.getComponent().getClassName());
        Activity codes = open(pick);
        tap(textView(codes.getWindow().getDecorView(), "新加坡"));
        // title_sub confirms the picked country.
        click(codes, R.id.title_sub);
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(codes).getResultIntent());
        assertEquals("+65", ((TextView) reg.findViewById(R.id.tvDescription)).getText().toString());
        // An eight-digit number passes only as a Singapore number.
        String mobile = String.format("9%07d", System.currentTimeMillis() % 10000000);
        // 9 followed by seven clock digits gives eight digits, for example 91234567 for a clock
        // ending 1234567. A code arriving for it shows the +65 choice was used.
        type(reg, R.id.etMobile, mobile);
        click(reg, R.id.btnCode);
        waitFor(() -> StubServer.lastCode(mobile) != null);
        // The shared area code goes back to +86, so nothing after this test runs with +65.
        DescriptionTool.getInstance().setDescriptionObj("中国", "+86");
    }
}
