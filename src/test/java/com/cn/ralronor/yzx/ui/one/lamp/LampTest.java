/*
 * Drives the lamp-and-wish screens end to end under Robolectric, checking toasts, started intents,
 * and the server's own view of balances and lists. Each test makes a fresh user through the base
 * class and posts set-up steps straight to the server. It then clicks through the activities.
 * carousel, wishForm, confirm and pay chain together. carousel opens the lamp pager, wishForm
 * fills EditLightOnWishAct and picks a term, and confirm presses the two purchase buttons; pay
 * adds the password. A test can therefore stop after confirm to see what the app asks next.
 * Screens the app starts are read with nextStarted and then opened by the test itself.
 */
package com.cn.ralronor.yzx.ui.one.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.one.act.EditLightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.LightOnWishAct;
import com.cn.ralronor.yzx.ui.one.act.MyWishAct;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.one.act.ApplyLightOnAct;
import com.cn.ralronor.yzx.ui.one.act.WishDescAct;
import com.cn.ralronor.yzx.ui.one.fgm.CompleteWishFgm;
import com.cn.ralronor.yzx.ui.one.fgm.EveryOneWishFgm;
import com.cn.ralronor.yzx.ui.one.fgm.NowWishFgm;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;

import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Lamp lighting and wishes (点灯许愿), driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LampTest extends LampTestBase {

    /** LightOnWishAct with the aspect as the home page passes it; the lamp page shown is that lamp's. */
    private static Activity carousel(int aspect) {
        // The lamp's id goes in as the "id" extra, the same value the pager is later expected to
        // select.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LightOnWishAct.class).putExtra("id", aspect);
        Activity act = open(in);
        ViewPager pager = act.findViewById(R.id.vp_indiana);
        // The pager's pages arrive after the screen opens, so without this wait the current-item
        // check below would run against an empty adapter.
        waitFor(() -> pager.getAdapter().getCount() > 0);
        // Lamp ids are 1-based and pager positions 0-based, so aspect 2 must land on page 1.
        assertEquals(aspect - 1, pager.getCurrentItem());
        return act;
    }

    /** From the carousel page of the lamp to EditLightOnWishAct, filled and with the term picked. */
    private static Activity wishForm(int aspect, String audience, String wish, int term) {
        Activity lamps = carousel(aspect);
        // page scans only the pager's laid-out children, so the lamp with this audience text must
        // be on or beside the selected page, or an AssertionError is thrown.
        View page = page(lamps, R.id.vp_indiana, R.id.tvAudience, audience);
        page.findViewById(R.id.btnLightOnWish).performClick();
        Intent edit = nextStarted();
        assertEquals(EditLightOnWishAct.class.getName(), edit.getComponent().getClassName());
        Activity act = open(edit);
        type(act, R.id.etName, "张三");
        type(act, R.id.etWish, wish);
        // The term row opens a dialog whose list fills from a request, hence the wait for its
        // three rows before tapping one.
        click(act, R.id.llLightOnLimit);
        Dialog terms = dialog();
        ListView list = terms.findViewById(R.id.listView);
        waitFor(() -> count(list) == 3);
        // term indexes that list, so 1 is the second row; the first test shows it gives "30天".
        tap(textView(row(list, term), "天"));
        clickIn(terms, R.id.btnSubmit);
        return act;
    }

    /** Pays on the confirm dialog with the pay password popup. */
    private static void pay(Activity act) {
        // Needs a user with a pay password set, or the password popup enterPayPwd looks for is
        // never shown.
        confirm(act);
        enterPayPwd(PAY_PWD);
    }

    /**
     * Stops before the password so a test can see the tip shown instead when no pay password is
     * set.
     */
    private static void confirm(Activity act) {
        click(act, R.id.btnLightOn);
        clickIn(dialog(), R.id.btnPay);
    }

    @Test
    public void lightALampWithAWishAndPayFromTheWallet() {
        // A new user with a pay password, a balance of 100 and no coins, logged in through
        // LoginAct.
        String mobile = loggedIn(100, 0);
        Activity act = wishForm(2, "求健康、病中之人", "家人身体健康", 1);
        assertEquals("30天", text(act, R.id.tvLp));
        pay(act);
        waitFor(act::isFinishing);
        assertEquals("点灯成功", lastToast());
        assertEquals(MyWishAct.class.getName(), nextStarted().getComponent().getClassName());
        // The balance is read back from the server: 100 minus 70 means the 30-day term cost 30.
        assertEquals(70.0, balance(mobile), 0.001);
    }

    @Test
    public void payingAsksForAPayPasswordAndEnoughMoney() {
        // newUser(null) sets no pay password, which is what makes confirm show the setup tip
        // instead of the password popup.
        logIn(newUser(null));
        Activity act = wishForm(1, "求财、经商之人", "生意兴隆", 1);
        confirm(act);
        Dialog tip = dialog();
        assertEquals("支付密码未设置,请先设置支付密码", text(tip, R.id.tvTip));
        clickIn(tip, R.id.btnSubmit);
        assertEquals(PayPwdAct.class.getName(), nextStarted().getComponent().getClassName());

        // A second new user with only 10 replaces the first in UserData, since logIn logs out
        // before logging in; the third part below still runs as this user.
        loggedIn(10, 0);
        act = wishForm(1, "求财、经商之人", "生意兴隆", 1);
        pay(act);
        // The tip arrives after the server answers the payment, so the test polls for it rather
        // than reading dialog() at once.
        waitFor(() -> tip("您的"));
        assertEquals("您的缘分不足,请先去充值", text(dialog(), R.id.tvTip));
        clickIn(dialog(), R.id.btnSubmit);
        Intent recharge = nextStarted();
        assertEquals(RechargeAct.class.getName(), recharge.getComponent().getClassName());
        // Recharge type 0 belongs to the 缘分 shortfall; the third part expects type 1 with a 青龙币
        // tip.
        assertEquals(0, recharge.getIntExtra("type", -1));

        // Same user and lamp, but the third term row leads to a 青龙币 tip instead.
        act = wishForm(1, "求财、经商之人", "生意兴隆", 2);
        pay(act);
        waitFor(() -> tip("您的青龙币"));
        clickIn(dialog(), R.id.btnSubmit);
        assertEquals(1, nextStarted().getIntExtra("type", -1));
        // After a failed payment the form must stay open so the user can come back from
        // recharging.
        assertTrue(!act.isFinishing());
    }

    /** Lights a lamp for the logged-in user straight at the server (set-up, not the job). */
    private static void lit(int lampId, String wish, int io) {
        // Uses the session the app keeps, so the lamp belongs to whoever the test last logged in;
        // the wish owner name is always 李四.
        post(CloubApi.lampBuy, "sessionId", UserData.getInstance().getSessionId(), "lampId", "" + lampId,
                "wish", wish, "name", "李四", "io", "" + io, "lp", "1", "payPwd", PAY_PWD);
    }

    @Test
    public void myWishFulfilledThenDeleted() {
        loggedIn(0, 0);
        lit(3, "考试顺利", 0);
        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyWishAct.class));
        // listOf waits until the pager has made the fragment's view; with two such fragments it
        // prefers the visible one.
        ListView now = listOf(mine, NowWishFgm.class);
        waitFor(() -> count(now) > 0);
        View item = row(now, 0);
        // Lamp id 3 is lit above, and its row is expected to read "文殊灯".
        assertEquals("文殊灯", ((TextView) item.findViewById(R.id.tvName)).getText().toString());
        item.findViewById(R.id.flItem).performClick();
        Activity desc = open(nextStarted());
        waitFor(() -> text(desc, R.id.tvWish).equals("考试顺利"));
        // Name and owner label come from the lampBuy post above (name 李四, io 0).
        assertEquals("李四(善男)", text(desc, R.id.tvPName));
        click(desc, R.id.btnWishOk);
        clickIn(dialog(), R.id.btnSubmit);
        waitFor(desc::isFinishing);
        assertEquals("恭喜您心愿达成", lastToast());

        // MyWishAct is opened afresh so both tabs reload from the server rather than showing the
        // lists from before the wish was fulfilled.
        mine = open(new Intent(RuntimeEnvironment.getApplication(), MyWishAct.class));
        ListView now2 = listOf(mine, NowWishFgm.class), done = listOf(mine, CompleteWishFgm.class);
        waitFor(() -> count(done) > 0);
        assertEquals(0, count(now2));
        // Deleting is reached by a long click, which opens a popup window rather than a dialog.
        row(done, 0).findViewById(R.id.flItem).performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btnDel).performClick();
        waitFor(() -> count(done) == 0);
        assertEquals("删除成功", lastToast());
        // Asks the server for the ir 1 list, the tab the fulfilled wish moved to, so the deletion
        // is checked beyond the adapter. The response is passed as the assert message to show what
        // came back on failure.
        JSONObject page = post(CloubApi.lampMyLampOn, "sessionId", UserData.getInstance().getSessionId(), "ir", "1");
        assertEquals(page.toString(), 0, page.optJSONObject("data").optJSONArray("list").length());
    }

    @Test
    public void renewMyLampFromItsDetail() {
        String mobile = loggedIn(50, 0);
        lit(1, "财源广进", 0);
        // ir 0 gives the user's current lamps; the first one is handed to WishDescAct as JSON
        // under "data", as the list screen would.
        JSONObject mine = post(CloubApi.lampMyLampOn, "sessionId", UserData.getInstance().getSessionId(), "ir", "0")
                .optJSONObject("data").optJSONArray("list").optJSONObject(0);
        Activity desc = open(new Intent(RuntimeEnvironment.getApplication(), WishDescAct.class)
                .putExtra("data", mine.toString()));
        waitFor(() -> text(desc, R.id.tvWish).equals("财源广进"));
        // The end time is read from the server before renewing so the extension can be measured.
        String before = lampGet(mine).optString("endTime");
        click(desc, R.id.btnAddLight);
        Dialog terms = dialog();
        ListView list = terms.findViewById(R.id.listView);
        // The terms come with their own request (lampPayType), beside the detail's.
        waitFor(() -> count(list) > 1);
        // Row 1 is the 30-day term here too; the 50 to 20 balance drop below shows its price of
        // 30.
        tap(textView(row(list, 1), "天"));
        clickIn(terms, R.id.btnSubmit);
        clickIn(dialog(), R.id.btnPay);
        enterPayPwd(PAY_PWD);
        waitFor(desc::isFinishing);
        assertEquals("续灯成功", lastToast());
        assertEquals(20.0, balance(mobile), 0.001);
        // Only the first ten characters, the yyyy-MM-dd part, are compared. The renewal must move
        // that date by exactly 30 days.
        assertEquals(LocalDate.parse(before.substring(0, 10)).plusDays(30).toString(),
                lampGet(mine).optString("endTime").substring(0, 10));
    }

    /**
     * Looks up one lamp's detail by the lampOnId of a list item and returns its "data" object.
     */
    private static JSONObject lampGet(JSONObject item) {
        return post(CloubApi.lampGet, "sessionId", UserData.getInstance().getSessionId(),
                "lampOnId", item.optString("lampOnId")).optJSONObject("data");
    }

    @Test
    public void blessAPublicWishOnTheSquareAndLightTheSameLamp() {
        // The wish owner is another user, logged in straight at the server, so the logged-in
        // viewer can bless a wish that is not theirs.
        String other = newUser(PAY_PWD);
        String s = session(other);
        // The nanoTime suffix keeps the wish unique, so row 0 can be matched even when earlier
        // tests left wishes on the same lamp.
        String wish = "姻缘美满" + System.nanoTime();
        post(CloubApi.lampBuy, "sessionId", s, "lampId", "4", "wish", wish, "name", "王五", "io", "0", "lp", "1");
        // Posted after the public wish, with io 1; the loop below checks it never appears on the
        // square, while the older public wish is still row 0.
        post(CloubApi.lampBuy, "sessionId", s, "lampId", "4", "wish", "秘密" + wish, "name", "王五", "io", "1", "lp", "1");
        loggedIn(0, 0);

        ListView list = listOf(square(4), EveryOneWishFgm.class);
        // The owner's name is shown masked, first character then "*".
        assertEquals("王*的心愿:" + wish, ((TextView) row(list, 0).findViewById(R.id.tvWish)).getText().toString());
        for (int i = 0; i < count(list); i++) {
            assertTrue(!((TextView) row(list, i).findViewById(R.id.tvWish)).getText().toString().contains("秘密"));
        }
        row(list, 0).findViewById(R.id.btnByWish).performClick();
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.btnByWish)).getText().toString().equals("已为他祈福"));
        waitFor(() -> tip("为他祈福成功"));
        // Waits for the success tip to close so later dialog() calls do not pick it up.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The blessing count is read from the adapter's own item; items skips any load-more
        // wrapper.
        JSONObject item = (JSONObject) items(list).getItem(0);
        assertEquals(1, item.optInt("blessNum"));

        row(list, 0).performClick();
        Activity desc = open(nextStarted());
        // The detail of another user's wish hides btnWishTo but still offers applying for the same
        // lamp.
        assertEquals(View.GONE, desc.findViewById(R.id.btnWishTo).getVisibility());
        assertEquals("1人", text(desc, R.id.tvBlessNum));
        click(desc, R.id.tvApply);
        Intent same = nextStarted();
        assertEquals(EditLightOnWishAct.class.getName(), same.getComponent().getClassName());
        // The lamp id travels as a String extra, not an int.
        assertEquals("4", same.getStringExtra("lampId"));
    }

    /** Opens the wish square from the carousel's lamp and waits for its wishes. */
    private static Activity square(int lampId) {
        // The carousel is opened with the lamp id as its "id" extra.
        Activity lamps = carousel(lampId);
        // Frames are paused before WishSquareAct opens, since its tab bar would otherwise lay out
        // without end; @After lifts the pause.
        framesOnlyAsTimePasses();
        click(lamps, R.id.btnWishSquare);
        Activity square = open(nextStarted());
        waitFor(() -> count(listOf(square, EveryOneWishFgm.class)) > 0);
        return square;
    }

    /** Opens my first current wish from 我的心愿 and waits for its detail. */
    private static Activity myFirstWish(String wish) {
        // Opening MyWishAct afresh each call makes the detail reflect the server's current state,
        // which the apply test relies on after blessings arrive.
        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyWishAct.class));
        ListView now = listOf(mine, NowWishFgm.class);
        waitFor(() -> count(now) > 0);
        row(now, 0).findViewById(R.id.flItem).performClick();
        Activity desc = open(nextStarted());
        waitFor(() -> text(desc, R.id.tvWish).equals(wish));
        return desc;
    }

    @Test
    public void searchTheSquareByTheWishIdARowShows() {
        String s = session(newUser(PAY_PWD));
        String wish = "学业有成" + System.nanoTime();
        // This first wish contains the searched wish as a substring. The exact-one result below
        // shows the search matches the id, not the wish text.
        post(CloubApi.lampBuy, "sessionId", s, "lampId", "3", "wish", "事业" + wish, "name", "王五", "io", "0", "lp", "1");
        post(CloubApi.lampBuy, "sessionId", s, "lampId", "3", "wish", wish, "name", "王五", "io", "0", "lp", "1");
        loggedIn(0, 0);

        Activity square = square(3);
        ListView list = listOf(square, EveryOneWishFgm.class);
        // the newest wish: "许愿id: <id>"
        String id = ((TextView) row(list, 0).findViewById(R.id.tvId)).getText().toString().replaceAll("\\D", "");
        click(square, R.id.iv_right);
        Activity search = open(nextStarted());
        EditText box = search.findViewById(R.id.etText);
        shadowOf(search).setCurrentFocus(box);   // the user taps into the box
        box.setText(id);
        // The search starts from the keyboard's search action, not a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        waitFor(() -> count(found) > 0);
        assertEquals(1, count(found));
        assertEquals("王*的心愿:" + wish, ((TextView) row(found, 0).findViewById(R.id.tvWish)).getText().toString());
    }

    @Test
    public void applyForAFreeHallLampOnceBlessedEnoughAndSeeItInTheHistory() {
        loggedIn(0, 0);
        lit(2, "父母安康", 0);
        Activity desc = myFirstWish("父母安康");
        // Below 10 blessings the detail shows the shortfall text and hides the apply entry.
        assertTrue(desc.findViewById(R.id.tvNot).isShown());
        assertTrue(text(desc, R.id.tvNot).startsWith("为您祈福的人数未达到10"));
        assertTrue(!desc.findViewById(R.id.tvApply).isShown());

        JSONObject mine = post(CloubApi.lampMyLampOn, "sessionId", UserData.getInstance().getSessionId(), "ir", "0")
                .optJSONObject("data").optJSONArray("list").optJSONObject(0);
        // Ten different new users bless once each, taking the count to exactly the threshold.
        for (int i = 0; i < 10; i++) {
            post(CloubApi.lampClifford, "sessionId", session(newUser(null)), "lampOnId", mine.optString("lampOnId"));
        }
        Activity blessed = myFirstWish("父母安康");
        assertEquals("您已有10人或10人以上为您祈福, 可", text(blessed, R.id.tvCourse));
        assertTrue(!blessed.findViewById(R.id.tvNot).isShown());
        tap(textView(blessed.findViewById(R.id.llHaveNotApply), "申请"));
        Intent apply = nextStarted();
        Activity act = open(apply);
        type(act, R.id.etMyWish, "求佛堂供灯");
        type(act, R.id.etName, "李四");
        type(act, R.id.etMobile, "13800138000");
        click(act, R.id.btnLightOn);
        // Submitting without a birth date must be refused with a toast before any request.
        assertEquals("请选择出生日期", lastToast());
        click(act, R.id.llDateBirth);
        // Submitting the date popup unchanged accepts its preselected date.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnSubmit).performClick();
        click(act, R.id.btnLightOn);
        waitFor(act::isFinishing);
        assertEquals("申请成功，请等待佛堂点灯", lastToast());
        // The wish detail now shows the hall-lamp application as waiting.
        assertEquals("待上传", text(myFirstWish("父母安康"), R.id.tvState));

        // The same apply intent is reopened just to reach the history screen from its title bar.
        act = open(apply);
        click(act, R.id.title_sub);
        Activity history = open(nextStarted());
        ListView list = history.findViewById(R.id.listView);
        // Exactly one application, the one just made by this fresh user.
        waitFor(() -> count(list) == 1);
        row(list, 0).performClick();
        Activity light = open(nextStarted());
        assertEquals("李四", text(light, R.id.tvPName));
        assertEquals("求佛堂供灯", text(light, R.id.tvWish));
    }

    @Test
    public void lightingAndMyWishesAskALoggedOutUserToLogIn() {
        UserData.getInstance().setLogin(false);
        Activity lamps = carousel(1);
        page(lamps, R.id.vp_indiana, R.id.tvAudience, "求财、经商之人").findViewById(R.id.btnLightOnWish).performClick();
        // While logged out, nothing starts; a login dialog is shown instead.
        assertEquals(null, nextStarted());
        clickIn(dialog(), R.id.btnLogin);
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());

        click(lamps, R.id.btnMyWish);
        assertEquals(null, nextStarted());
        // My wishes is gated too; its dialog is recognised by the btnNoLogin button.
        assertTrue(dialog().findViewById(R.id.btnNoLogin) != null);
    }
}
