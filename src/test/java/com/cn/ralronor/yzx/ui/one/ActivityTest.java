/*
 * Drives the activity screens end to end under Robolectric, checking each step both on screen and
 * against the server that the api helper posts to. The first test logs a fresh member in and picks
 * an activity from the list. It collects the activity and fills the sign-up form, then checks the
 * sign-up count, the enter button and the member's own list, including after that list screen is
 * recreated. The second test opens the check-in screen with scanned payloads that name an activity
 * id. It checks that the coin prize is paid once and that ids 2 and 3 are refused for their times.
 */
package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.actsign.ActivitySignAct;
import com.cn.ralronor.yzx.ui.five.act.two.MyActivityAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ActivityDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ApplyInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Activities: sign up for one and find it in my activities and collection; check in by its QR. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest extends OneTestBase {

    @Test
    public void signUpForAnOpenActivityThenFindItInMyActivities() {
        member(false, null);
        // Read after member() has logged in through LoginAct, so the api checks below look at the
        // same account the screens use.
        String sid = UserData.getInstance().getSessionId();
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), ActivityAct.class));
        waitFor(() -> shows(list, "新春书法笔会"));
        clickText(list.getWindow().getDecorView(), "春季祈福法会");
        // started() takes the intent the list fired on the tap and fails unless it targets the
        // description screen; opening that same intent gives the screen whatever extras the list
        // put in.
        Activity desc = open(started(ActivityDescAct.class));
        waitFor(() -> text(desc, R.id.tvApplyNum).equals("报名：0"));

        click(desc, R.id.ivCollect);
        // The collection is checked on the server rather than on screen: a list of exactly one for
        // this new member shows the tap reached the server.
        waitFor(() -> api("collect/pageAct", "sessionId", sid).optJSONObject("data").optJSONArray("list").length() == 1);

        click(desc, R.id.btnEnter);
        // Kept so the form's result can be handed back to the description screen with the same
        // intent.
        Intent applyIntent = started(ApplyInfoAct.class);
        Activity apply = open(applyIntent);
        type(apply, R.id.etName, "");
        click(apply, R.id.btnEnter);
        assertEquals("姓名不能为空", lastToast());
        type(apply, R.id.etName, "李明");
        type(apply, R.id.etMobile, "13712345678");
        click(apply, R.id.btnEnter);
        // The form screen finishing is taken as the sign-up having been accepted.
        waitFor(apply::isFinishing);
        // The form's result is delivered to the description screen by hand, and the refreshed
        // count is awaited after it.
        shadowOf(desc).receiveResult(applyIntent, Activity.RESULT_OK, null);
        waitFor(() -> text(desc, R.id.tvApplyNum).equals("报名：1"));
        // Once signed up, the enter button must no longer be shown.
        assertTrue(!desc.findViewById(R.id.btnEnter).isShown());

        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyActivityAct.class));
        waitFor(() -> shows(mine, "春季祈福法会"));
        // Turned (the system builds the screen again), it still lists it.
        Activity turned = Robolectric.buildActivity(MyActivityAct.class).setup().recreate().get();
        waitFor(() -> shows(turned, "春季祈福法会"));
    }

    @Test
    public void checkInByTheScannedCodePaysThePrizeOnceWhileTheActivityRuns() {
        member(false, null);
        String sid = UserData.getInstance().getSessionId();
        // The scanned payload is JSON text under the "data" extra; only its id changes in the
        // later scans.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ActivitySignAct.class).putExtra("data", "{\"id\":1}");
        Activity sign = open(scan);
        waitFor(() -> text(sign, R.id.tvState).equals("签到成功"));
        assertTrue(text(sign, R.id.tvStateTip).contains("10青龙币"));
        // The 10 coins named in the tip must also be on the account: the server reports a yiCoin
        // of 10.
        assertEquals(10, api("user/amount", "sessionId", sid).optJSONObject("data").optInt("yiCoin"));

        // A second scan with the same id must give the already-checked-in toast and leave the
        // coins at 10, so the prize is paid once.
        open(scan);
        waitFor(() -> "您已签到过了".equals(lastToast()));
        assertEquals(10, api("user/amount", "sessionId", sid).optJSONObject("data").optInt("yiCoin"));

        // new Intent(scan) copies the extras and putExtra then replaces "data", so only the id
        // differs; id 2 is expected to be past its check-in time and id 3 not yet open.
        Activity ended = open(new Intent(scan).putExtra("data", "{\"id\":2}"));
        waitFor(() -> text(ended, R.id.tvState).equals("签到时间已过,无法签到"));
        Activity early = open(new Intent(scan).putExtra("data", "{\"id\":3}"));
        waitFor(() -> text(early, R.id.tvState).equals("尚未开始签到,无法签到"));
    }
}
