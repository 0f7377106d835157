/*
 * Tests the live session of a booked service. paidBooking books and pays a service through the API
 * and returns its row from os/page. session starts the live via os/startZb and opens
 * LivePlayServiceAct with that row passed as the JSON "data" extra. Tests then act on the screen
 * and verify through the API. The order-list tests find the visible SOrderFgm inside
 * ServiceOrderFgm of MyOrderAct. One test swaps QTHttpClient's static OkHttpClient by reflection
 * to fail a single page load, then restores it in a finally block.
 */
package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.qt.common.util.http.QTHttpClient;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.fgm.SOrderFgm;
import com.cn.ralronor.yzx.ui.five.fgm.ServiceOrderFgm;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayServiceAct;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;

import okhttp3.OkHttpClient;

import stubserver.StubServer;

/** The one-to-one live session of a booked, paid service: join, follow the master, send a gift, buy a recommended goods, leave. */
@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest extends Member {

    /** Books 林清远's 风水堪舆 for the morning in days and pays it with 缘分; the order row as the order list has it. */
    private static JSONObject paidBooking(int days) throws Exception {
        String sid = UserData.getInstance().getSessionId();
        // The day is today plus days, written as an ISO date by LocalDate.toString; for example,
        // days 1 gives tomorrow's date. createOrder returns the order number as data.
        String orderNo = api("service/createOrder", "sessionId", sid, "mUid", "1001", "serviceId", "1", "tripId", "1",
                "day", LocalDate.now().plusDays(days).toString(), "name", "张三", "mobile", "86-13800138000").optString("data");
        // payType 2 pays from the balance with the pay password, and code 1 is the success the
        // test requires.
        assertEquals(1, api("service/payWay", "sessionId", sid, "orderNo", orderNo, "payType", "2", "payPwd", PAY_PWD).optInt("code"));
        // Row 0 of the order page is taken to be the booking just paid.
        return api("os/page", "sessionId", sid).optJSONObject("data").optJSONArray("list").optJSONObject(0);
    }

    /** The booking's live session, as the service-order list opens it once os/startZb answers 1. */
    private static Activity session(JSONObject row) throws Exception {
        String sid = UserData.getInstance().getSessionId();
        // The session screen is opened only after the server reports the live as started with code
        // 1.
        assertEquals(1, api("os/startZb", "sessionId", sid, "osId", String.valueOf(row.optInt("osId"))).optInt("code"));
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LivePlayServiceAct.class).putExtra("data", row.toString()));
        // The master's name showing means the session screen has loaded the row's details.
        waitFor(() -> shows(act.findViewById(R.id.tvName), "林清远"));
        return act;
    }

    @Test
    public void joinTheSessionFollowGiveAGiftAndLeave() throws Exception {
        // Sets a starting balance of 400, enough for both the booking and the gift.
        loggedIn(true, 400);
        Activity act = session(paidBooking(1));
        String sid = UserData.getInstance().getSessionId();
        // light, to be read over the black video area
        for (int id : new int[] {R.id.tvName, R.id.tvFans}) {
            assertTrue(Color.luminance(((TextView) act.findViewById(id)).getCurrentTextColor()) > 0.5f);
        }

        click(act, R.id.tvFans);
        waitFor(() -> shows(act.findViewById(R.id.tvFans), "已关注"));

        // The balance is read before the gift so that the wait below can check for a drop of
        // exactly 1.
        double before = api("user/amount", "sessionId", sid).optJSONObject("data").optDouble("balance");
        click(act, R.id.tvSendGift);
        PopupWindow gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = gifts.getContentView().findViewById(R.id.vp_indiana);
        // The gift pages load asynchronously, so the pager needs an adapter with pages before page
        // 0 is built.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = page.findViewById(R.id.gridView);
        tap(textView(grid.getAdapter().getView(0, null, grid), "鲜花"));   // 1 缘分
        gifts.getContentView().findViewById(R.id.btnSendGift).performClick();
        gifts.getContentView().findViewById(R.id.btnNowSend).performClick();
        enterPayPwd();
        waitFor(() -> {
            try {
                // Grid position 0 is 鲜花, which costs 1, so the expected value is the earlier
                // balance minus 1.
                return api("user/amount", "sessionId", sid).optJSONObject("data").optDouble("balance") == before - 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        click(act, R.id.ivCloseLive);
        waitFor(act::isFinishing);
    }

    @Test
    public void aGoodsTheMasterRecommendsInTheSessionIsBought() throws Exception {
        loggedIn(true, 400);
        String sid = UserData.getInstance().getSessionId();
        // An address saved on the server is what makes llAddressData show on the confirm screen
        // further down.
        api("address/add", "sessionId", sid, "name", "张三", "mobile", "86-13800138000", "address", "天河路1号");
        JSONObject row = paidBooking(2);
        // Has the master recommend goods 3 in this booking's session. The final assertion checks
        // that id.
        assertTrue(StubServer.recommend(row.optString("orderNo"), 3));
        Activity act = session(row);
        click(act, R.id.tvRecommendShop);
        waitFor(() -> dialog() != null && shows(dialog(), "檀香线香"));
        ListView goods = dialog().findViewById(R.id.listView);
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.llItem).performClick();
        Activity desc = open(nextStarted());
        waitFor(() -> shows(desc.findViewById(R.id.tvName), "檀香线香"));
        click(desc, R.id.btnBuy);
        // The spec popup's btnEnter confirms the purchase and starts the order confirmation
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnEnter).performClick();
        Activity confirm = open(nextStarted());
        waitFor(() -> confirm.findViewById(R.id.llAddressData).getVisibility() == View.VISIBLE);
        click(confirm, R.id.btnPay);
        Intent[] cashier = new Intent[1];
        // The cashier intent is started asynchronously after pay, so the test polls until it
        // appears.
        waitFor(() -> (cashier[0] = nextStarted()) != null);
        assertEquals(PayGoodsAct.class.getName(), cashier[0].getComponent().getClassName());
        JSONObject og = api("og/page", "sessionId", sid).optJSONObject("data").optJSONArray("list").optJSONObject(0);
        // The first goods order's first item must be the recommended goods 3.
        assertEquals(3, og.optJSONArray("list").optJSONObject(0).optInt("goodsId"));
    }

    /** The shown list of the service orders (我的订单, 服务 tab). */
    private static ListView serviceOrders(Activity act) {
        // Only a ServiceOrderFgm with a view is searched. Inside it, the SOrderFgm whose
        // user-visible hint is set is the tab on screen. The method returns null until that
        // fragment has a view, so callers poll it.
        for (Fragment f : ((FragmentActivity) act).getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceOrderFgm && f.getView() != null) {
                for (Fragment o : f.getChildFragmentManager().getFragments()) {
                    if (o instanceof SOrderFgm && o.getUserVisibleHint() && o.getView() != null) {
                        return o.getView().findViewById(R.id.listView);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void aBookingForTomorrowOpensItsSessionOnceTheMasterIsOnAir() throws Exception {
        loggedIn(true, 400);
        JSONObject row = paidBooking(3);
        // Puts the master on air for this booking, so its row shows the on-air status and the
        // button that opens the session.
        assertTrue(StubServer.onAir(row.optString("orderNo")));

        Activity orders = open(new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class).putExtra("type", 1));
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = serviceOrders(orders)) != null && list[0].getAdapter().getCount() > list[0].getFooterViewsCount());
        View item = list[0].getAdapter().getView(0, null, list[0]);
        assertTrue(shows(item, "直播中"));
        // btn2 on an on-air row starts LivePlayServiceAct.
        item.findViewById(R.id.btn2).performClick();   // 前往直播
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(LivePlayServiceAct.class.getName(), started[0].getComponent().getClassName());
    }

    /** A page of the service orders that fails to load (the network drops) comes with the next load-more. */
    @Test
    public void aServiceOrderPageThatFailedToLoadComesWithTheNextTry() throws Exception {
        // With a balance of 0 the bookings stay unpaid. They still fill the order list.
        loggedIn(true, 0);
        String sid = UserData.getInstance().getSessionId();
        // Days 60 to 70 inclusive make 11 bookings. The first page shows 10, and the eleventh
        // needs a second page.
        for (int d = 60; d <= 70; d++) {
            api("service/createOrder", "sessionId", sid, "mUid", "1001", "serviceId", "1", "tripId", "2",
                    "day", LocalDate.now().plusDays(d).toString(), "name", "张三", "mobile", "86-13800138000");
        }
        Activity orders = open(new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class).putExtra("type", 1));
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = serviceOrders(orders)) != null && rows(list[0]) == 10);
        // client is a static field of QTHttpClient, so the field is read and set with a null
        // instance.
        Field field = QTHttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        boolean[] dropped = {false};
        // The interceptor throws an IOException on the first os/page request only. The dropped
        // flag lets every later request through.
        field.set(null, client.newBuilder().addInterceptor(chain -> {
            if (!dropped[0] && chain.request().url().toString().endsWith("os/page")) {
                dropped[0] = true;
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            loadMore(list[0]);
            // Waits until the failed load has both happened and finished, so the retry is a fresh
            // load.
            waitFor(() -> dropped[0] && !((LoadMoreListView) list[0]).isLoading());
        } finally {
            // Restoring in finally puts the original client back even if the wait fails.
            field.set(null, client);
        }
        loadMore(list[0]);
        // The retried page brings the missing row: 10 + 1 = 11.
        waitFor(() -> rows(list[0]) == 11);
    }

    private static int rows(ListView list) {
        // Counts only data rows. For example, 10 rows plus one loading footer give an adapter
        // count of 11 and a result of 10.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Scrolls to the end of the list and stops there, as a user asking for more does. */
    private static void loadMore(ListView list) {
        // Scrolls one list height per poll until the last position is visible.
        waitFor(() -> {
            list.scrollListBy(list.getHeight());
            return list.getLastVisiblePosition() == list.getCount() - 1;
        });
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void anUnpaidBookingHasNoSession() throws Exception {
        loggedIn(true, 0);
        String sid = UserData.getInstance().getSessionId();
        api("service/createOrder", "sessionId", sid, "mUid", "1001", "serviceId", "1", "tripId", "2",
                "day", LocalDate.now().plusDays(2).toString(), "name", "张三", "mobile", "86-13800138000");
        JSONObject row = api("os/page", "sessionId", sid).optJSONObject("data").optJSONArray("list").optJSONObject(0);
        // No payment was made, so starting the live must not answer the success code 1.
        JSONObject start = api("os/startZb", "sessionId", sid, "osId", String.valueOf(row.optInt("osId")));
        assertTrue(start.optInt("code") != 1);
    }
}
