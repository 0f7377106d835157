/*
 * Tests the personal centre's profile against the local test server. Most tests log in, open
 * MyDataAct through myData, which waits until the profile reply has filled the mobile, and change
 * a field through EditDataAct or a dialog. A fresh MyDataAct is then opened, so the value checked
 * is the one the server returns. The cases are nick (reached from the mine tab), avatar
 * permissions and the photo picker, birthday and hour wheels, sex, contact-number check, password
 * change by old password and by SMS code, the QR screen's name, and log-out.
 */
package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.EditDataAct;
import com.cn.ralronor.yzx.ui.five.act.EditPwdAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.five.act.MyQrCodeAct;
import com.cn.ralronor.yzx.ui.five.act.RealMsgAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.main.FiveFgm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.addapp.pickers.widget.WheelListView;
import stubserver.StubServer;

/** The personal centre's profile: see it, edit nick and sex, change the password, show the QR code, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Users {

    private static Activity myData() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), MyDataAct.class));
        // An empty mobile label means the profile reply has not arrived yet.
        waitFor(() -> !text(act, R.id.tvMobile).isEmpty());
        return act;
    }

    @Test
    public void mineTabOpensTheProfileWhereTheNickIsEdited() {
        String mobile = logIn();
        MainAct.loadAct = false;
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.rbMine);
        android.view.View mine = tab(main, FiveFgm.class);
        waitFor(() -> "个人资料".equals(((android.widget.TextView) mine.findViewById(R.id.tvName)).getText().toString()));
        mine.findViewById(R.id.llMyData).performClick();
        Activity data = follow(MyDataAct.class);
        // contains, not equals, lets other text around the number pass.
        waitFor(() -> text(data, R.id.tvMobile).contains(mobile));

        click(data, R.id.llNick);
        Activity edit = follow(EditDataAct.class);
        type(edit, R.id.etMsg, "云中客");
        // title_sub is the header action that saves the edit.
        click(edit, R.id.title_sub);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", lastToast());
        // A new MyDataAct reloads the profile, so the nick shown is what the server kept.
        Activity again = myData();
        assertEquals("云中客", text(again, R.id.tvNick));
    }

    @Test
    public void headOpensThePhotoPickerOnceThePermissionsAreGranted() throws Exception {
        logIn();
        Activity act = myData();
        click(act, R.id.llHead);
        // The user allows what the screen asks; the system refuses a permission the manifest doesn't declare.
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        List<String> declared = Arrays.asList(act.getPackageManager()
                .getPackageInfo(act.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = declared.contains(asked.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Robolectric does not answer permission requests by itself, so the callback is called
        // here directly.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        clickDialog(R.id.btnPhoto);
        // ACTION_PICK shows the gallery picker was started once the photo option was chosen.
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction());
    }

    /** 真实信息: the date wheels open on this year and keep a picked year through the solar switch; 亥时 (the last hour) shows once saved. */
    @Test
    public void realInfoDateWheelsKeepTheYearAndTheLastHourShows() {
        logIn();
        click(myData(), R.id.llRealMsg1);
        Activity real = follow(RealMsgAct.class);
        click(real, R.id.tvBirthday);
        WheelListView years = ShadowDialog.getLatestDialog().findViewById(R.id.wheelListView_l);
        // The date dialog moves its wheels after delays, so they are let settle before the wheel
        // is read.
        settle();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", years.getItemAtPosition(years.getCurrentPosition()));
        // Index 72 maps to 1990 in the test's expectation, so the year list begins 72 years
        // earlier, at 1918.
        years.setSelectedIndex(72);
        // Switching the calendar mode must keep the picked year.
        clickDialog(R.id.btnSolar);
        settle();
        assertEquals("1990年", years.getItemAtPosition(years.getCurrentPosition()));
        clickDialog(R.id.btnCancel);

        click(real, R.id.tvHour);
        ((WheelListView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelListView)).setSelectedIndex(11);
        clickDialog(R.id.btnSubmit);
        waitFor(() -> "亥时".equals(text(real, R.id.tvHour)));
    }

    /** Lets the date dialog's delayed wheel moves (two 300 ms pauses) happen. */
    private static void settle() {
        // One second covers both 300 ms pauses with room to spare; waitFor keeps the looper
        // running meanwhile.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void sexIsChosenInTheDialog() {
        logIn();
        Activity act = myData();
        // A fresh account's sex reads 男 (male) before any change.
        assertEquals("男", text(act, R.id.tvSex));
        click(act, R.id.ll_sex);
        clickDialog(R.id.rbWoMan);
        clickDialog(R.id.btnSubmit);
        waitFor(() -> "女".equals(text(act, R.id.tvSex)));
    }

    @Test
    public void contactPhoneMustBeAMobileNumber() {
        logIn();
        Activity act = myData();
        click(act, R.id.llContact);
        Activity edit = follow(EditDataAct.class);
        // "12345" fails the mobile-number format check on the device, so no request is made.
        type(edit, R.id.etMsg, "12345");
        click(edit, R.id.title_sub);
        assertEquals("手机号码格式不正确", lastToast());
        type(edit, R.id.etMsg, "13912345678");
        click(edit, R.id.title_sub);
        waitFor(edit::isFinishing);
        Activity again = myData();
        // endsWith allows any prefix the label puts before the number.
        assertTrue(text(again, R.id.tvContact).endsWith("13912345678"));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() {
        String mobile = logIn();
        click(myData(), R.id.llPwd);
        Activity act = follow(EditPwdAct.class);
        type(act, R.id.etOldPwd, PWD);
        type(act, R.id.etNewPwd, "newpass1");
        // Mismatched new passwords are caught on the device before any request.
        type(act, R.id.etNewPwd1, "newpass2");
        click(act, R.id.btnSubmit);
        assertEquals("两次密码不一致", lastToast());
        // A wrong old password is refused by the server, and the screen stays open.
        type(act, R.id.etOldPwd, "wrongold");
        type(act, R.id.etNewPwd1, "newpass1");
        click(act, R.id.btnSubmit);
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertFalse(act.isFinishing());
        // The third try has the right old password and matching new ones.
        type(act, R.id.etOldPwd, PWD);
        click(act, R.id.btnSubmit);
        waitFor(act::isFinishing);
        // Logging in with the new password proves the server stored the change.
        logIn(mobile, "newpass1");
    }

    @Test
    public void passwordIsResetWithTheSmsCode() {
        String mobile = logIn();
        click(myData(), R.id.llPwd);
        Activity act = follow(EditPwdAct.class);
        // Switches the screen to the SMS-code way of setting a new password.
        click(act, R.id.tvPhoneVerify);
        click(act, R.id.tvCode);
        // The code comes from the server's record for this mobile.
        waitFor(() -> StubServer.lastCode(mobile) != null);
        type(act, R.id.etCode, StubServer.lastCode(mobile));
        type(act, R.id.etNewPwd2, "smspass1");
        type(act, R.id.etNewPwd3, "smspass1");
        click(act, R.id.btnSubmit1);
        waitFor(act::isFinishing);
        logIn(mobile, "smspass1");
    }

    @Test
    public void qrCodeShowsTheUser() {
        logIn();
        Activity data = myData();
        click(data, R.id.llNick);
        Activity edit = follow(EditDataAct.class);
        type(edit, R.id.etMsg, "二维码");
        click(edit, R.id.title_sub);
        waitFor(edit::isFinishing);
        click(data, R.id.llRealMsg);
        Activity name = follow(EditDataAct.class);
        type(name, R.id.etMsg, "赵云");
        click(name, R.id.title_sub);
        waitFor(name::isFinishing);
        Activity again = myData();
        // The QR screen shows the real name set through llRealMsg, not the nick set before it.
        click(again, R.id.llMyQrCode);
        Activity qr = follow(MyQrCodeAct.class);
        assertEquals("赵云", text(qr, R.id.tvName));
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogIn() {
        logIn();
        // The session id is kept so the server can be asked about it after log-out.
        String session = UserData.getInstance().getSessionId();
        Activity act = myData();
        click(act, R.id.btnLogout);
        clickDialog(R.id.btnSubmit);
        waitFor(act::isFinishing);
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserData.getInstance().isLogin());
        // Asks the server with the session saved before log-out and expects code 2, so the check
        // covers the server side and not only UserData.
        assertEquals(2, api("user/get", "sessionId", session).optInt("code"));
    }
}
