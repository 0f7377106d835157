/*
 * Covers the daily-fortune tab on the main screen, its ad slot, the daily speech and the daily
 * sign-in. fortuneTab builds the main screen and switches to the fortune tab. fortuneTabWithAd
 * restarts the main screen until the static EveryDayFortune1Fgm.adObj holds an ad of the wanted
 * type, and only then completes the lifecycle and opens the tab. The tests compare what the
 * screens show with what api returns for the same session, and they use started() to check which
 * screen and extras each tap opens.
 */
package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.main.main2.EveryDayFortune1Fgm;
import com.cn.ralronor.yzx.ui.one.act.EveryDaySignAct;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.PypyAct;
import com.cn.ralronor.yzx.ui.one.act.SignListAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.one.v4.EditCouponsAct;
import com.cn.ralronor.yzx.ui.one.v5.AdvertisingAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The daily-fortune tab, its ad, the daily speech, and the sign-in with its ranking. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest extends OneTestBase {

    private static MainAct fortuneTab() {
        // setup() runs the full lifecycle up to a visible screen before the fortune tab is
        // clicked.
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        click(act, R.id.rbFortune);
        return act;
    }

    /**
     * The daily tab with the ad of the type: the ad slot shows the catalogue's daily ads in turn, the
     * next one at each start of the app (MainAct fetches it).
     */
    private static MainAct fortuneTabWithAd(int type) {
        // At most 12 starts are tried; if none yields an ad of the type, an AssertionError ends
        // the test instead of looping on.
        for (int i = 0; i < 12; i++) {
            // Cleared before each start so the wait below sees this start's ad and not the
            // previous one's.
            EveryDayFortune1Fgm.adObj = null;
            // Only create() runs here; the rest of the lifecycle is run just for the start whose
            // ad matches.
            ActivityController<MainAct> start = Robolectric.buildActivity(MainAct.class).create();
            waitFor(() -> EveryDayFortune1Fgm.adObj != null);
            if (EveryDayFortune1Fgm.adObj.optInt("type") == type) {
                // Completes the lifecycle in its usual order (start, postCreate, resume, visible)
                // for the chosen start.
                MainAct act = start.start().postCreate(null).resume().visible().get();
                click(act, R.id.rbFortune);
                return act;
            }
        }
        throw new AssertionError("no daily ad of type " + type);
    }

    @Test
    public void fortuneOfTheDayAndALampForTheWeakestAspect() {
        member(true, null);
        // The day's fortune is fetched directly so the tab's lucky number and direction can be
        // compared with the server's values.
        JSONObject day = api("user/everyDay", "sessionId", UserData.getInstance().getSessionId()).optJSONObject("data");
        MainAct act = fortuneTab();
        waitFor(() -> text(act, R.id.tvSZ).equals("行运数字：" + day.optString("shuzi")));
        assertEquals("行运方位：" + day.optString("fangwei"), text(act, R.id.tvFW));
        waitFor(() -> shows(act, "姓名：李明"));
        assertTrue(shows(act, "生日：阳历 1990-05-06"));

        // the rows 感情, 事业, 财运, 健康 and the lamp aspect each one leads to
        String[] keys = {"ganqing", "shiye", "caiyun", "jiankang"};
        int[] rows = {R.id.llGQD, R.id.llSYD, R.id.llCYD, R.id.llJKD};
        // keys, rows and lamps are parallel: for example, if caiyun (index 2) is lowest, row llCYD
        // is tapped, text caiyunR is expected and lamp id 1 must be requested.
        int[] lamps = {4, 3, 1, 2};
        int weakest = 0;
        // Strictly less, so on a tie the earlier aspect wins: with ganqing 3 and shiye 3, weakest
        // stays 0.
        for (int i = 1; i < 4; i++) {
            if (day.optInt(keys[i]) < day.optInt(keys[weakest])) {
                weakest = i;
            }
        }
        click(act, rows[weakest]);
        // The shown description is the reply's field named by the key plus "R".
        assertEquals(day.optString(keys[weakest] + "R"), text(act, R.id.tvDesc));
        click(act, R.id.btnTo);
        // The lamp screen must receive the aspect's lamp as its "id" extra; 0 is the default when
        // the extra is absent.
        assertEquals(lamps[weakest], started(LightOnWishAct.class).getIntExtra("id", 0));
    }

    @Test
    public void withoutLoginOrBirthDataThePanelLeadsToTheFix() {
        MainAct act = fortuneTab();
        // Logged out, the tab shows the "no" panel, and its button must lead to login.
        waitFor(() -> act.findViewById(R.id.no).isShown());
        click(act, R.id.btnLogin);
        started(LoginAct.class);

        member(false, null);
        // Reset again before the second main screen, as loggedOut() does before each test.
        MainAct.loadAct = false;
        MainAct again = fortuneTab();
        // the panel shows in state 2 only (a late user-details reply passes through state 0 first)
        waitFor(() -> again.findViewById(R.id.no).isShown() && text(again, R.id.btnLogin).equals("前往完善信息"));
        click(again, R.id.btnLogin);
        started(MyDataAct.class);
    }

    @Test
    public void adAsksForLoginThenOpensItsTarget() throws Exception {
        // the ad of catalog.json for master 1001 (type 6)
        MainAct act = fortuneTabWithAd(6);
        // Before any login, tapping the ad must bring up the login dialog.
        click(act, R.id.back_key_iv);
        assertTrue(loginDialogShows());

        member(true, null);
        click(act, R.id.back_key_iv);
        // After login, the same ad must open master 1001's page.
        assertEquals("1001", started(MasterDesc1Act.class).getStringExtra("mUid"));

        // an activity ad (type 2) opens the H5 page of the activity server with the session
        EveryDayFortune1Fgm.adObj = new JSONObject().put("type", 2).put("super_url_id", "7").put("ad_img", "/a.png");
        // The test replaces the static ad directly with a type-2 ad, so the next tap uses it
        // without another restart.
        click(act, R.id.back_key_iv);
        Activity ad = open(started(AdvertisingAct.class));
        String url = shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl();
        // For an http address the scheme's colon is at index 4, so searching from 5 finds the
        // port's colon; only the port and query are compared, such as ":8088?id=7&sessionId=…".
        assertEquals(":8088?id=7&sessionId=" + UserData.getInstance().getSessionId(), url.substring(url.indexOf(':', 5)));
    }

    @Test
    public void theLinkAdShowsThePageAtItsAddress() {
        member(true, null);
        click(fortuneTabWithAd(1), R.id.back_key_iv);
        // The link ad's page is checked by its content, fetched from the address the
        // AdvertisingAct WebView was given.
        assertTrue(page(open(started(AdvertisingAct.class))).contains("<h1>新人专享：命理风水咨询一折起</h1>"));
    }

    @Test
    public void theTrialCardAdOpensTheCardScreen() {
        member(true, null);
        MainAct act = fortuneTabWithAd(10);
        click(act, R.id.back_key_iv);
        // Only the started class is checked: the trial-card ad must open the coupon-editing
        // screen.
        started(EditCouponsAct.class);
    }

    @Test
    public void dailySpeechFromTheHomePage() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        click(act, R.id.llPYPY);
        Activity speech = open(started(PypyAct.class));
        // The expected speech is read from speech/get, so the test follows whatever the server
        // serves that day.
        String today = api("speech/get").optJSONObject("data").optString("content");
        waitFor(() -> text(speech, R.id.tvContent).equals(today));
    }

    @Test
    public void signInThenFindMyselfInTheRanking() {
        // A member with a profile, so the ranking below has a name to mask.
        member(true, null);
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), EveryDaySignAct.class));
        // Waits until the button shows the not-yet-signed state before tapping it.
        waitFor(() -> text(act, R.id.btnSign).equals("签到"));
        click(act, R.id.btnSign);
        waitFor(() -> text(act, R.id.btnSign).equals("今日已签到"));
        // The sign-in toast must name the 2-coin prize.
        assertEquals("签到成功，获得2青龙币", lastToast());
        // After signing in, the button is disabled as well as relabelled.
        assertFalse(act.findViewById(R.id.btnSign).isEnabled());
        assertEquals("累计签到1天", text(act, R.id.tvSignAll));

        click(act, R.id.title_sub);
        Activity list = open(started(SignListAct.class));
        // the ranking shows the first character of the name only
        waitFor(() -> shows(list, "李* (善男)"));
        // The ranking row must also count this member's single day.
        assertTrue(shows(list, "已签到1天"));
    }
}
