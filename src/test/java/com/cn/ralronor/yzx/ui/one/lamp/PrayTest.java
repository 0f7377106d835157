/*
 * Exercises the prayer altar end to end under Robolectric: inviting an immortal, buying and
 * placing offerings, and sending an immortal back, both from the altar and from the history. Each
 * test logs in a fresh user through the base class and often saves an immortal straight at the
 * server so only the step under test runs through the screens. altar reopens PrayAct and waits for
 * one page per immortal plus the invite slot, which is how the tests see an invite or a send-back
 * take effect. Results are checked against the server through mine, the balance and the paged
 * history.
 */
package com.cn.ralronor.yzx.ui.one.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.one.act.BuddhismDescAct;
import com.cn.ralronor.yzx.ui.one.act.MyWishBuddhismAct;
import com.cn.ralronor.yzx.ui.one.act.PleaseFairyAct;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.PrayCourseAct;
import com.cn.ralronor.yzx.ui.one.act.TributeShopAct;
import com.cn.ralronor.yzx.ui.one.fgm.PFBuddhismFgm;
import com.cn.ralronor.yzx.ui.one.fgm.PrayCourseFgm;
import com.cn.ralronor.yzx.ui.one.fgm.TributeShopFgm;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The prayer altar (祈福台): invite an immortal, make offerings, send it back. */
@RunWith(RobolectricTestRunner.class)
public class PrayTest extends LampTestBase {

    /** PrayAct as the home grid opens it, once its altar list has come in (immortals + the 请仙 slot). */
    private static Activity altar(int pages) {
        // Both counts are awaited: the adapter's, for the data, and the pager's children, so
        // currentPage and clicks find laid-out pages.
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), PrayAct.class));
        ViewPager pager = act.findViewById(R.id.vp_indiana);
        waitFor(() -> pager.getAdapter().getCount() == pages && pager.getChildCount() == pages);
        return act;
    }

    /**
     * The user's current immortals as the server lists them; empty once every one is sent back.
     */
    private static JSONArray mine() {
        return post(CloubApi.immortalListMy, "sessionId", UserData.getInstance().getSessionId()).optJSONArray("data");
    }

    private static String name(Intent in) {
        return in.getComponent().getClassName();
    }

    @Test
    public void inviteAnImmortalWithAWish() {
        String mobile = loggedIn(20, 0);
        // One page means no immortal yet, only the invite slot.
        Activity pray = altar(1);
        // Frames are paused before the next screens open; @After lets due frames run and lifts the
        // pause.
        framesOnlyAsTimePasses();
        click(pray, R.id.btnPleaseFairy);
        Intent in = nextStarted();
        assertEquals(PleaseFairyAct.class.getName(), name(in));
        Activity fairies = open(in);
        AdapterView<?> grid = listOf(fairies, PFBuddhismFgm.class, R.id.gridView);
        waitFor(() -> count(grid) == 2);
        // Row 1 of the two-entry grid is the immortal later shown as 文殊菩萨.
        row(grid, 1).performClick();
        in = nextStarted();
        assertEquals(BuddhismDescAct.class.getName(), name(in));
        Activity desc = open(in);
        waitFor(() -> text(desc, R.id.tvDetails).equals("智慧第一，护佑学业。"));
        click(desc, R.id.btnTo);
        in = nextStarted();
        assertEquals(MyWishBuddhismAct.class.getName(), name(in));
        Activity wish = open(in);
        assertEquals("文殊菩萨", text(wish, R.id.tvName));
        type(wish, R.id.etWish, "学业进步");
        click(wish, R.id.btnEnter);
        waitFor(wish::isFinishing);
        // PrayAct learns of the invite through this result.
        assertEquals(Activity.RESULT_OK, shadowOf(wish).getResultCode());
        assertEquals("请仙成功", lastToast());
        // Inviting took 10 from the balance of 20.
        assertEquals(10.0, balance(mobile), 0.001);
        JSONObject mine = mine().optJSONObject(0);
        assertEquals("文殊菩萨", mine.optString("name"));
        assertEquals("学业进步", mine.optString("desire"));
        // The altar now has two pages: the invited immortal and the invite slot.
        altar(2);
    }

    @Test
    public void buyAnOfferingAndPlaceItThenSendTheImmortalBack() {
        String mobile = loggedIn(20, 0);
        // Immortal 1 is saved straight at the server with a wish, so the altar opens with a page
        // to place offerings on.
        post(CloubApi.immortalSave, "sessionId", UserData.getInstance().getSessionId(), "immortalId", "1", "desire", "平安");
        Activity pray = altar(2);
        // The vase belongs to the page the pager shows now, the saved immortal's.
        currentPage(pray, R.id.vp_indiana).findViewById(R.id.ivVase_l).performClick();
        Intent in = nextStarted();
        assertEquals(TributeShopAct.class.getName(), name(in));
        // TributeShopAct's tab bar resizes on every pre-draw, so frames are paused before it
        // opens.
        framesOnlyAsTimePasses();
        Activity shop = open(in);
        AdapterView<?> grid = listOf(shop, TributeShopFgm.class, R.id.gridView);
        waitFor(() -> count(grid) == 2);
        row(grid, 1).performClick();
        assertEquals("富贵牡丹", text(dialog(), R.id.tvTitle));
        clickIn(dialog(), R.id.btnSubmit);
        // Two dialogs in turn: the offering's own, then the price confirmation.
        assertEquals("是否确认支付6.0缘分?", text(dialog(), R.id.tvTip));
        clickIn(dialog(), R.id.btnSubmit);
        enterPayPwd(PAY_PWD);
        waitFor(shop::isFinishing);
        assertEquals("供奉成功", lastToast());
        assertEquals(1, shadowOf(shop).getResultIntent().getIntExtra("type", 0));
        // 20 minus the 6.0 shown in the confirmation.
        assertEquals(14.0, balance(mobile), 0.001);
        JSONObject use = mine().optJSONObject(0).optJSONArray("offeringUses").optJSONObject(0);
        assertEquals("富贵牡丹", use.optString("name"));
        // The offering is recorded on the immortal itself, with the same type the shop returned in
        // its result.
        assertEquals(1, use.optInt("offeringType"));

        pray = altar(2);
        currentPage(pray, R.id.vp_indiana).findViewById(R.id.ivJoss).performClick();
        assertEquals("平安", text(dialog(), R.id.tvWish));
        clickIn(dialog(), R.id.btnSend);
        clickIn(dialog(), R.id.btnSubmit);
        // The send-back answer comes asynchronously, so the tip is polled for.
        waitFor(() -> tip("已成功将观音菩萨仙送回"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, mine().length());
        // state 1 lists immortals already sent back; the one just sent must head it.
        JSONObject past = post(CloubApi.immortalPageMy, "sessionId", UserData.getInstance().getSessionId(), "state", "1")
                .optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertEquals("观音菩萨", past.optString("name"));
    }

    @Test
    public void offeringsNeedAnImmortalAndEnoughMoney() {
        // With no immortal saved, the shop refuses to place an offering.
        loggedIn(0, 0);
        Activity pray = altar(1);
        click(pray, R.id.btnShop);
        // Paused after the click but before open, which is when the shop activity is created.
        framesOnlyAsTimePasses();
        Activity shop = open(nextStarted());
        AdapterView<?> grid = listOf(shop, TributeShopFgm.class, R.id.gridView);
        waitFor(() -> count(grid) == 2);
        row(grid, 0).performClick();
        clickIn(dialog(), R.id.btnSubmit);
        assertEquals("请前往请仙才来供奉噢!", lastToast());

        // With an immortal saved, the same purchase now reaches payment, and the empty wallet
        // fails it.
        post(CloubApi.immortalSave, "sessionId", UserData.getInstance().getSessionId(), "immortalId", "4", "desire", "良缘");
        pray = altar(2);
        click(pray, R.id.btnShop);
        // No new pause is needed; the one set above lasts until @After.
        Activity shop2 = open(nextStarted());
        AdapterView<?> grid2 = listOf(shop2, TributeShopFgm.class, R.id.gridView);
        waitFor(() -> count(grid2) == 2);
        // Row 1 costs 6.0, as the previous test confirmed, more than the balance of 0.
        row(grid2, 1).performClick();
        clickIn(dialog(), R.id.btnSubmit);
        clickIn(dialog(), R.id.btnSubmit);
        enterPayPwd(PAY_PWD);
        waitFor(() -> tip("您的缘分不足"));
        clickIn(dialog(), R.id.btnSubmit);
        assertEquals(RechargeAct.class.getName(), name(nextStarted()));
        // After the shortfall the shop stays open for the user to come back from recharging.
        assertFalse(shop2.isFinishing());
    }

    @Test
    public void readThePrayerHistoryAndSendAnImmortalBackFromIt() {
        loggedIn(0, 0);
        post(CloubApi.immortalSave, "sessionId", UserData.getInstance().getSessionId(), "immortalId", "4", "desire", "良缘早至");
        Activity pray = altar(2);
        framesOnlyAsTimePasses();
        click(pray, R.id.btnPrayCourse);
        Intent in = nextStarted();
        assertEquals(PrayCourseAct.class.getName(), name(in));
        Activity course = open(in);
        AdapterView<?> list = listOf(course, PrayCourseFgm.class, R.id.listView);
        // Exactly one record: the immortal saved above for this new user.
        waitFor(() -> count(list) == 1);
        row(list, 0).performClick();
        Activity desc = open(nextStarted());
        assertEquals("良缘早至", text(desc, R.id.tvWish));
        assertEquals("月老", text(desc, R.id.tvName));
        click(desc, R.id.btnSendFairyGod);
        clickIn(dialog(), R.id.btnSubmit);
        waitFor(desc::isFinishing);
        // The detail reports the send-back through its result, and the server list is then empty.
        assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());
        assertEquals(0, mine().length());
    }
}
