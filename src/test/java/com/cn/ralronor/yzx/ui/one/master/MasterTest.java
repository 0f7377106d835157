/*
 * Covers masters and their bookable services against the stub server, through the real screens and
 * direct API calls. One test follows and unfollows a master from a service's list. Another books a
 * service with master 1002 through terms, project picker, schedule dialog and wallet payment. The
 * booking helper creates and pays orders straight through the API, and row finds an order in the
 * user's order page. The cancel and result tests both use these two helpers. Balances are checked
 * in wallet units after each payment or refund.
 */
package com.cn.ralronor.yzx.ui.one.master;

import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.api;
import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.dialog;
import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.dialogClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.one.act.BuyServicePayAct;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceOrderDescAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceResultDescAct;
import com.cn.ralronor.yzx.ui.one.act.YYProjectSelectListAct;
import com.cn.ralronor.yzx.ui.one.act.YYServiceApplyAct;
import com.cn.ralronor.yzx.ui.one.act.YYServiceApplyTermsAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;

import stubserver.StubServer;

/**
 * Masters and their bookable services: follow a master, book a service with a master and pay it,
 * cancel a booking, read the master's result and rate it (the rating shows on the master's page).
 */
@RunWith(RobolectricTestRunner.class)
public class MasterTest extends AppTestBase {

    /**
     * Casts without checking, so the id must belong to a TextView or a subclass.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The day's slots that the schedule's pager shows (the page at its scroll position). */
    private static GridView shownPage(ViewPager pager) {
        // A ViewPager keeps pages on either side of the current one as children. The page shown is
        // the GridView child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof GridView && pager.getChildAt(i).getLeft() == pager.getScrollX())
                return (GridView) pager.getChildAt(i);
        // Null before the pages are laid out, so callers poll it in waitFor.
        return null;
    }

    @Test
    public void followAMasterOfAService() {
        String sid = MasterSetup.loggedIn(false, 0);
        // Service "2" lists exactly one master, master 1002.
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), ServiceDescAct.class).putExtra("id", "2"));
        ListView list = act.findViewById(R.id.listView);
        // The list is filled after a server reply, so the test waits until the adapter has the one
        // master.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.llFollow).performClick();
        JSONObject item = (JSONObject) list.getAdapter().getItem(0);
        // The follow click updates the adapter's JSONObject in place, so polling isCare on that
        // object sees the change.
        waitFor(() -> item.optInt("isCare") == 1);
        // The server's list of followed masters now starts with user 1002.
        assertEquals(1002, api("fans/pageMaster", "sessionId", sid, "pageNumber", "1", "pageSize", "10")
                .optJSONObject("data").optJSONArray("list").optJSONObject(0).optInt("userId"));
        // A second click on the same row unfollows, and the followed list comes back empty.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llFollow).performClick();
        waitFor(() -> item.optInt("isCare") == 0);
        assertEquals(0, api("fans/pageMaster", "sessionId", sid, "pageNumber", "1", "pageSize", "10")
                .optJSONObject("data").optJSONArray("list").length());
    }

    @Test
    public void bookAServiceWithAMasterAndPay() {
        // A pay password and a balance of 500 let the 168 booking be paid from the wallet.
        String sid = MasterSetup.loggedIn(true, 500);
        Activity master = open(new Intent(RuntimeEnvironment.getApplication(), MasterDesc1Act.class).putExtra("mUid", "1002"));
        waitFor(() -> text(master, R.id.tvName).equals("周明德"));
        click(master, R.id.btnYYService);

        Activity terms = open(nextStarted());
        assertEquals(YYServiceApplyTermsAct.class, terms.getClass());
        click(terms, R.id.btnStartApply);
        // Starting without ticking the checkbox is refused with a toast.
        assertEquals("请先同意以上条款", lastToast());
        click(terms, R.id.cbAgree);
        click(terms, R.id.btnStartApply);

        Activity apply = open(nextStarted());
        assertEquals(YYServiceApplyAct.class, apply.getClass());
        assertEquals("周明德", text(apply, R.id.tvYYObject));
        click(apply, R.id.llYYProject);
        // The picker intent is kept, because its result must be delivered to the apply screen by
        // hand at receiveResult below.
        Intent pick = nextStarted();
        Activity project = open(pick);
        assertEquals(YYProjectSelectListAct.class, project.getClass());
        ListView projects = project.findViewById(R.id.listView);
        waitFor(() -> projects.getAdapter().getCount() == 2);
        // Item 0 is selected, and title_sub confirms the choice, setting the picker's result
        // intent.
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        click(project, R.id.title_sub);
        // The picker's result is not sent back to the apply screen automatically here, so it is
        // fed to the apply screen against the intent that started the picker.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(project).getResultIntent());
        assertEquals("紫微斗数", text(apply, R.id.tvYYProject));
        // The chosen project sets the price, shown as a double.
        assertEquals("168.0", text(apply, R.id.tvPrice));

        click(apply, R.id.llDQ);
        // inDialog looks for the pager in the newest shown dialog that holds it, skipping a
        // loading dialog that may have opened after.
        ViewPager days = (ViewPager) MasterSetup.inDialog(R.id.viewPager);
        waitFor(() -> shownPage(days) != null && shownPage(days).getAdapter().getCount() == 3);
        // Today's slots that have begun show no tick; the booking takes tomorrow's morning.
        GridView today = shownPage(days);
        // Each of today's three slots is checked. Any slot whose start time is already past must
        // not show its tick, so a past slot looks unselected.
        for (int i = 0; i < 3; i++)
            if (LocalTime.parse(((JSONObject) today.getAdapter().getItem(i)).optString("startTime")).isBefore(LocalTime.now()))
                assertNotEquals(View.VISIBLE, today.getAdapter().getView(i, null, today).findViewById(R.id.ivSelect).getVisibility());
        // Page 1 is tomorrow. Its slots load separately, so the test waits for a page other than
        // today's that has its three slots.
        days.setCurrentItem(1);
        waitFor(() -> shownPage(days) != null && shownPage(days) != today && shownPage(days).getAdapter().getCount() == 3);
        // The day after loads its slots; back on tomorrow, whose slots are already in, tomorrow is booked.
        days.setCurrentItem(2);
        // Scrolling to page 2 and back to 1 exercises a return to a day whose slots are already
        // loaded. The checks on getCurrentItem keep a stale page from satisfying the wait.
        waitFor(() -> shownPage(days) != null && days.getCurrentItem() == 2 && shownPage(days).getAdapter().getCount() == 3);
        days.setCurrentItem(1);
        waitFor(() -> shownPage(days) != null && days.getCurrentItem() == 1 && shownPage(days).getAdapter().getCount() == 3);
        GridView slots = shownPage(days);
        // Tomorrow's first slot is clicked, then the dialog is confirmed. The chosen time is read
        // back from the apply screen to compare with the confirm screen.
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.btnTitle).performClick();
        dialogClick(R.id.btnSubmit);
        String booked = text(apply, R.id.tvSchedule);
        click(apply, R.id.btnSave);
        waitFor(apply::isFinishing);

        Activity confirm = open(nextStarted());
        assertEquals(BuyServicePayAct.class, confirm.getClass());
        assertEquals(booked, text(confirm, R.id.tvServiceTime));
        assertEquals("周明德", text(confirm, R.id.tvMaster));
        assertEquals("紫微斗数", text(confirm, R.id.tvProject));
        String orderNo = text(confirm, R.id.tvOrderNo);
        click(confirm, R.id.btnPay);

        // After the wallet payment the cashier starts the orders screen.
        assertEquals(MyOrderAct.class.getName(), MasterSetup.payFromWallet().getComponent().getClassName());
        // 500 − 168 = 332.
        assertEquals(332.0, MasterSetup.balance(sid), 0.001);

        JSONObject row = api("os/page", "sessionId", sid).optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertEquals(orderNo, row.optString("orderNo"));
        // A paid booking has state 2 in the order page.
        assertEquals(2, row.optInt("state"));
        assertEquals("周明德", row.optString("osMasterName"));
        // The booking is for tomorrow, because the first slot was taken on page 1.
        assertEquals(LocalDate.now().plusDays(1).toString(), row.optString("day"));
        // The slot is now taken for everyone.
        assertEquals(1, api("service/getTrip", "umId", "1002", "day", row.optString("day"))
                .optJSONArray("data").optJSONObject(0).optInt("islocked"));
    }
    /**
     * A booking of 紫微斗数 (168) with 周明德 in the first free slot from the day on, paid from the
     * wallet: its order row.
     */
    private static JSONObject booking(String sid, LocalDate from) {
        // Tries up to 10 days from the given day, with trips "1" and "2" on each day, so at most
        // 20 create calls. The first create that answers code 1 wins, so slots taken by earlier
        // tests are skipped.
        for (int d = 0; d < 10; d++)
            for (String trip : new String[]{"1", "2"}) {
                JSONObject made = api("service/createOrder", "sessionId", sid, "name", "张三", "sex", "0", "birthType", "0",
                        "birthDate", "1990-03-05", "birthHour", "3", "mobile", "86-13712345678", "mUid", "1002",
                        "day", from.plusDays(d).toString(), "tripId", trip, "serviceId", "2");
                if (made.optInt("code") == 1) {
                    // payType "2" with the pay password pays the order from the wallet, taking 168
                    // from the balance.
                    api("service/payWay", "sessionId", sid, "orderNo", made.optString("data"), "payType", "2",
                            "payPwd", MasterSetup.PAY_PWD);
                    return row(sid, made.optString("data"));
                }
            }
        // Reached only when all 20 attempts were refused.
        throw new AssertionError("no free slot");
    }

    /**
     * Linear search of the user's first order page by order number; it fails the test if the order
     * is absent.
     */
    private static JSONObject row(String sid, String orderNo) {
        org.json.JSONArray rows = api("os/page", "sessionId", sid).optJSONObject("data").optJSONArray("list");
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i).optString("orderNo").equals(orderNo)) return rows.optJSONObject(i);
        throw new AssertionError("no order " + orderNo);
    }

    @Test
    public void cancellingAPaidBookingRefundsItLessAFifthWithinTwoDaysOfItsStart() {
        // Worked trace: 500 − 168 for the near booking gives 332. The cancel then refunds 168 ×
        // 0.8 = 134.4, giving 466.4.
        String sid = MasterSetup.loggedIn(true, 500);
        JSONObject near = booking(sid, LocalDate.now().plusDays(1));
        Activity desc = open(new Intent(RuntimeEnvironment.getApplication(), ServiceOrderDescAct.class)
                .putExtra("data", near.toString()));
        // btn1 on a paid order's detail asks to cancel; the dialog's submit confirms.
        click(desc, R.id.btn1);
        dialogClick(R.id.btnSubmit);
        // State 8 is what the server reports for the cancelled order.
        waitFor(() -> row(sid, near.optString("orderNo")).optInt("state") == 8);
        assertEquals(332 + 134.4, MasterSetup.balance(sid), 0.001);

        // The far booking starts five days out and costs another 168, leaving 298.4. A full refund
        // on cancel restores 466.4, so no fifth is kept outside the two-day window.
        JSONObject far = booking(sid, LocalDate.now().plusDays(5));
        assertEquals(1, api("os/cancel", "sessionId", sid, "orderId", far.optString("id")).optInt("code"));
        assertEquals(466.4, MasterSetup.balance(sid), 0.001);
    }

    @Test
    public void theMastersResultIsReadThenRated() {
        String sid = MasterSetup.loggedIn(true, 500);
        String orderNo = booking(sid, LocalDate.now().plusDays(3)).optString("orderNo");
        // Before the master serves the order, asking for its result gives code 0.
        assertEquals(0, api("os/result", "sessionId", sid, "orderId", row(sid, orderNo).optString("id")).optInt("code"));
        // StubServer.serve records a result text for this order number on the server side.
        StubServer.serve(orderNo, "命宫紫微坐守，明年宜静守待时。", 1);

        // The row is read again after serving, so the detail screen gets the order as it stands
        // now.
        Activity desc = open(new Intent(RuntimeEnvironment.getApplication(), ServiceOrderDescAct.class)
                .putExtra("data", row(sid, orderNo).toString()));
        click(desc, R.id.btn2);
        Activity result = open(nextStarted());
        assertEquals(ServiceResultDescAct.class, result.getClass());
        waitFor(() -> text(result, R.id.tvResult).equals("命宫紫微坐守，明年宜静守待时。"));

        // For this served order the same desc screen's btn1 opens the rating screen. In the
        // cancellation test it opened the cancel dialog instead.
        click(desc, R.id.btn1);
        Activity eva = open(nextStarted());
        assertEquals(EvaAct.class, eva.getClass());
        type(eva, R.id.etSuggest, "分析透彻");
        click(eva, R.id.btnSubmit);
        // Rating without touching the stars stores a star value of 5, and the order's serviceState
        // becomes 5 once the rating is saved.
        waitFor(() -> row(sid, orderNo).optInt("serviceState") == 5);
        assertEquals(5, row(sid, orderNo).optJSONObject("evaluate").optInt("star"));

        // The rating shows on the master's page, opened from the service as a user does.
        Activity service = open(new Intent(RuntimeEnvironment.getApplication(), ServiceDescAct.class).putExtra("id", "2"));
        ListView masters = service.findViewById(R.id.listView);
        waitFor(() -> masters.getAdapter().getCount() == 1);
        // Clicking the master's row in the service list opens the master's page.
        masters.getAdapter().getView(0, null, masters).performClick();
        Activity master = open(nextStarted());
        assertEquals(MasterDesc1Act.class, master.getClass());
        // The master's rating list loads later, so the test polls for a row with the submitted
        // comment.
        waitFor(() -> textView(master.findViewById(R.id.listView_eva), "分析透彻") != null);
    }
}
