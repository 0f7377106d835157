/*
 * Tests of the goods-order screens, run under Robolectric on top of FourTestBase. Each test logs
 * in a fresh user, adds an address and creates orders straight through api. It then works
 * MyOrderAct, the order detail, the pay screens, the refund screens and the logistics screen, and
 * checks what the server stored through og/detail, og/page and user/amount. The expected order
 * states are 2 once paid or prizes are received, 8 once cancelled and 5 once receipt is confirmed.
 * The test opens pickers such as SelectCouponsAct and ShopDescAct itself, so it hands their result
 * to the calling screen with receiveResult.
 */
package com.cn.ralronor.yzx.ui.four;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.common.two.AwardAct;
import com.cn.ralronor.yzx.ui.five.act.HolyOrderDescAct;
import com.cn.ralronor.yzx.ui.five.act.LogisticsAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.five.fgm.HOrderFgm;
import com.cn.ralronor.yzx.ui.five.fgm.HolyOrderFgm;
import com.cn.ralronor.yzx.ui.five.five2.act.ApplyRefundAct;
import com.cn.ralronor.yzx.ui.five.five2.act.HolyRefundDescAct;
import com.cn.ralronor.yzx.ui.five.five2.act.RefundHolyAct;
import com.cn.ralronor.yzx.ui.five.v5.HolyPayOrderAct;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.v5.SelectCouponsAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** My goods orders: pay one later with a coupon, cancel, ask a refund, follow the parcel, confirm receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends FourTestBase {

    /** An order of two 檀香线香 (78.0) made through the server, as the confirm screen makes it; its row. */
    private JSONObject order() {
        // Creates an order of two units of goods 3 with SKU 31, using the id of the first address
        // on the user's first address page, and requires code 1.
        assertEquals(1, api("og/create", "goodsId", "3", "goodsSkuId", "31", "num", "2",
                "addressId", api("address/page", "pageNumber", "1", "pageSize", "1").optJSONObject("data")
                        .optJSONArray("list").optJSONObject(0).optString("id")).optInt("code"));
        // A fresh user has only this order when it is made, so row 0 of the first page is the
        // order just created.
        return api("og/page", "pageNumber", "1", "pageSize", "10").optJSONObject("data").optJSONArray("list").optJSONObject(0);
    }

    /**
     * Reads the order as the server stores it, so state checks do not depend on any screen.
     */
    private JSONObject stored(int id) {
        return api("og/detail", "orderId", String.valueOf(id)).optJSONObject("data").optJSONObject("order");
    }

    /** The list of one tab of the goods orders (HOrderFgm with that state filter). */
    private static ListView tab(MyOrderAct act, int state) throws Exception {
        // Tabs are told apart by the private state filter of HOrderFgm, read through reflection.
        // The all tab holds -1 and the unpaid tab holds 0.
        Field f = HOrderFgm.class.getDeclaredField("state");
        f.setAccessible(true);
        for (Fragment holy : act.getSupportFragmentManager().getFragments())
            if (holy instanceof HolyOrderFgm)
                for (Fragment h : holy.getChildFragmentManager().getFragments())
                    if (f.getInt(h) == state && h.getView() != null) return h.getView().findViewById(R.id.listView);
        throw new AssertionError("no tab " + state);
    }

    /**
     * Unwraps header and footer wrapping, so counts and row indexes cover only the order rows.
     */
    private static Adapter rows(ListView lv) {
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The order's detail as its row in the list opens it. */
    private HolyOrderDescAct detail() throws Exception {
        // Opened with no extras, so the all tab (-1) is the one used to find the single order.
        MyOrderAct orders = (MyOrderAct) open(new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class));
        ListView all = tab(orders, -1);
        waitFor(() -> rows(all).getCount() == 1);
        // The row is built by the adapter with no parent list around it. Tapping its TextView that
        // contains "订单:" still runs the row's listener, which starts the detail screen.
        tap(textView(rows(all).getView(0, null, all), "订单:"));
        HolyOrderDescAct desc = follow(HolyOrderDescAct.class);
        // An empty order number means the detail has not loaded yet.
        waitFor(() -> !text(desc, R.id.tvOrderNo1).isEmpty());
        return desc;
    }

    /** The order that payScreenOfAnUnpaidOrder made. */
    private JSONObject unpaid;

    /**
     * A user with 100 缘分 and the pay password 123456 orders (78.0) and leaves it unpaid: the pay
     * screen that 付款 opens on it in the unpaid tab.
     */
    private HolyPayOrderAct payScreenOfAnUnpaidOrder() throws Exception {
        logIn();
        addAddress();
        setPayPwd("123456");
        // Credits the user 100 in StubServer; this balance is what the payment tests later spend.
        StubServer.credit(mobile, 100, 0);
        unpaid = order();
        // PayGoodsAct sends an unpaid order here: goods tab, second page (awaiting payment).
        MyOrderAct orders = (MyOrderAct) open(new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class)
                .putExtra("type", 0).putExtra("state", 1));
        ListView list = tab(orders, 0);
        waitFor(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("付款", text(row, R.id.btn2));
        row.findViewById(R.id.btn2).performClick();
        HolyPayOrderAct pay = follow(HolyPayOrderAct.class);
        // The pay screen is returned only once the full order total, 78.0, is shown, so each
        // caller starts from the undiscounted price.
        waitFor(() -> "78.0".equals(text(pay, R.id.tvPrice1)));
        return pay;
    }

    @Test
    public void payLaterWithACouponFromTheUnpaidTab() throws Exception {
        HolyPayOrderAct pay = payScreenOfAnUnpaidOrder();
        click(pay, R.id.llSelectCoupon);
        Intent pick = started(SelectCouponsAct.class);
        SelectCouponsAct coupons = (SelectCouponsAct) open(pick);
        ListView lv = coupons.findViewById(R.id.listView);
        // "no coupon", the goods coupon (10 off), "use a coupon code".
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // Row 1 is the goods coupon; rows 0 and 2 are the fixed choices described above.
        View c = lv.getAdapter().getView(1, null, lv);
        assertEquals("余额券：10.0", text(c, R.id.tvText));
        c.findViewById(R.id.llItem).performClick();
        // Passes the picker's result intent to the pay screen as though SelectCouponsAct had
        // returned to it.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // The 10.0 coupon lowers the 78.0 total to 68.0.
        waitFor(() -> "68.0".equals(text(pay, R.id.tvPrice1)));

        click(pay, R.id.btnPay);
        PayGoodsAct cashier = follow(PayGoodsAct.class);
        // Selecting llLuck makes the cashier charge the balance, which is why the confirm dialog
        // names the 68.0 amount.
        click(cashier, R.id.llLuck);
        click(cashier, R.id.btnPay);
        assertEquals("是否确定支付68.0缘分?", dialogText());
        dialog().findViewById(R.id.btnSubmit).performClick();
        keyIn("123456");
        // Type 9 hands the result back to the order screens instead of opening the order list.
        waitFor(cashier::isFinishing);
        assertEquals("支付成功", lastToast());
        // State 2 in the result intent is what the order screens receive once the cashier closes.
        assertEquals(2, shadowOf(cashier).getResultIntent().getIntExtra("state", -1));
        assertEquals(2, stored(unpaid.optInt("id")).optInt("state"));
        // The 100 credited, less the 68.0 paid, leaves a balance of 32.0.
        assertEquals(32.0, api("user/amount").optJSONObject("data").optDouble("balance"), 0.001);
    }

    @Test
    public void aFreeCardPaysAnUnpaidOrderWithThePayPasswordAndTakesNothing() throws Exception {
        HolyPayOrderAct pay = payScreenOfAnUnpaidOrder();
        click(pay, R.id.llSelectCoupon);
        Intent pick = started(SelectCouponsAct.class);
        SelectCouponsAct coupons = (SelectCouponsAct) open(pick);
        ListView lv = coupons.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // Row 2 is the coupon-code choice, which shows the etCard field typed into next.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.llItem).performClick();   // a coupon code
        type(coupons, R.id.etCard, "TYK202400000000001");
        click(coupons, R.id.btnCheck);
        waitFor(coupons::isFinishing);
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // The price is read without waiting, because receiveResult updates the pay screen at once.
        assertEquals("0.0", text(pay, R.id.tvPrice1));

        click(pay, R.id.btnPay);
        // When the total is 0.0 there is no cashier step: the keypad pop-up comes straight from
        // the pay screen.
        keyIn("123456");
        waitFor(() -> stored(unpaid.optInt("id")).optInt("state") == 2);
        // The balance stays at the 100 credited, so the free card charged nothing.
        assertEquals(100.0, api("user/amount").optJSONObject("data").optDouble("balance"), 0.001);
    }

    @Test
    public void newYearPrizesOpenOnTheMainScreenAndAreReceivedOnce() throws Exception {
        logIn();
        addAddress();
        // After logIn and addAddress, building MainAct with this flag cleared starts AwardAct,
        // which follow waits for.
        MainAct.loadAct = false;
        Robolectric.buildActivity(MainAct.class).setup();
        AwardAct award = follow(AwardAct.class);
        waitFor(() -> "收货人：张三".equals(text(award, R.id.tvAddressName)));
        LinearLayout prizes = award.findViewById(R.id.llGoods);
        assertEquals("小叶紫檀手串", text(prizes.getChildAt(0), R.id.tvName));
        assertEquals("檀香线香", text(prizes.getChildAt(1), R.id.tvName));
        // One spec value per prize, matched by index: "8mm" for the first prize and null for the
        // second, both passed to ShopTest.pickSku.
        String[] specs = {"8mm", null};
        for (int i = 0; i < 2; i++) {
            prizes.getChildAt(i).findViewById(R.id.btnSelect).performClick();
            Intent pick = started(ShopDescAct.class);
            ShopDescAct desc = (ShopDescAct) open(pick);
            waitFor(() -> !text(desc, R.id.tvName).isEmpty());
            ShopTest.pickSku(desc, R.id.btnBuy, specs[i], 0);
            // Each ShopDescAct result goes back to AwardAct so the prize row shows the chosen SKU.
            shadowOf(award).receiveResult(pick, Activity.RESULT_OK, shadowOf(desc).getResultIntent());
        }
        assertEquals("8mm", text(prizes.getChildAt(0), R.id.tvSku).trim());
        click(award, R.id.btnEnter);
        // Confirming the prizes opens the order list with state 2, and the prize order is stored
        // with that state.
        assertEquals(2, started(MyOrderAct.class).getIntExtra("state", -1));
        JSONObject og = api("og/page", "pageNumber", "1", "pageSize", "10").optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertEquals(2, og.optInt("state"));
        // The order's goods keep the prizes' order: SKU 12 for the first prize, as picked with
        // "8mm", and SKU 31 for the second.
        assertEquals(12, og.optJSONArray("list").optJSONObject(0).optInt("goodsSkuId"));
        assertEquals(31, og.optJSONArray("list").optJSONObject(1).optInt("goodsSkuId"));
        // Received: the main screen opens no prizes again.
        assertEquals(0, api("newYear/get").optJSONArray("data").length());
    }

    @Test
    public void cancelAnUnpaidOrderFromItsDetail() throws Exception {
        logIn();
        addAddress();
        JSONObject og = order();
        HolyOrderDescAct desc = detail();
        // On an unpaid order the first button is the cancel action, and it asks for confirmation
        // in a dialog before it runs.
        assertEquals("取消订单", text(desc, R.id.btn1));
        click(desc, R.id.btn1);
        dialog().findViewById(R.id.btnSubmit).performClick();
        waitFor(desc::isFinishing);
        assertEquals("订单已取消", lastToast());
        assertEquals(8, stored(og.optInt("id")).optInt("state"));
    }

    @Test
    public void refundOneGoodsThenReadTheRefund() throws Exception {
        logIn();
        addAddress();
        setPayPwd("123456");
        StubServer.credit(mobile, 100, 0);
        JSONObject og = order();
        // Pays through the api with payType 2 and the pay password, skipping the cashier, so the
        // detail opens on a paid order.
        assertEquals(1, api("og/payWay", "orderNo", og.optString("orderNo"), "payType", "2", "payPwd", "123456").optInt("code"));
        HolyOrderDescAct desc = detail();
        LinearLayout goods = desc.findViewById(R.id.llGoods);
        // The refund section appears only once the paid order's goods have loaded, so the test
        // waits for both the row and its visibility.
        waitFor(() -> goods.getChildCount() == 1 && goods.getChildAt(0).findViewById(R.id.llRefund).getVisibility() == View.VISIBLE);
        assertEquals("申请退款", text(goods.getChildAt(0), R.id.tvApplyRefund));
        goods.getChildAt(0).findViewById(R.id.tvApplyRefund).performClick();

        ApplyRefundAct apply = follow(ApplyRefundAct.class);
        click(apply, R.id.btnSubmit);
        // Submitting with no reason only shows this toast and keeps the screen open; the second
        // submit is the one that finishes it.
        assertEquals("请填写退款原因", lastToast());
        type(apply, R.id.etReason, "买重了");
        click(apply, R.id.btnSubmit);
        waitFor(apply::isFinishing);

        MyOrderAct orders = (MyOrderAct) open(new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class));
        // title_sub on the order list opens the refund list.
        click(orders, R.id.title_sub);
        RefundHolyAct refunds = follow(RefundHolyAct.class);
        ListView lv = refunds.findViewById(R.id.listView);
        waitFor(() -> rows(lv).getCount() == 1);
        rows(lv).getView(0, null, lv).findViewById(R.id.btn2).performClick();
        HolyRefundDescAct refund = follow(HolyRefundDescAct.class);
        waitFor(() -> "买重了".equals(text(refund, R.id.tvApplyReason)));
    }

    @Test
    public void followTheParcelThenConfirmReceipt() throws Exception {
        logIn();
        addAddress();
        setPayPwd("123456");
        StubServer.credit(mobile, 100, 0);
        JSONObject og = order();
        api("og/payWay", "orderNo", og.optString("orderNo"), "payType", "2", "payPwd", "123456");
        // ship returns true only when StubServer shipped the order, and it records the tracking
        // number the logistics screen later shows.
        assertTrue(StubServer.ship(og.optString("orderNo"), "SF1234567890"));

        HolyOrderDescAct desc = detail();
        assertEquals("查看物流", text(desc, R.id.btn1));
        click(desc, R.id.btn1);
        LogisticsAct parcel = follow(LogisticsAct.class);
        waitFor(() -> "物流单号:SF1234567890".equals(text(parcel, R.id.tvLogisticsNo)));
        ListView steps = parcel.findViewById(R.id.listView);
        // A newly shipped parcel has a single tracking step.
        waitFor(() -> rows(steps).getCount() == 1);
        assertEquals("商品已发货", text(rows(steps).getView(0, null, steps), R.id.tvContext));

        // The detail screen stays open under LogisticsAct, so its second button, confirm receipt,
        // can be clicked without reopening it.
        click(desc, R.id.btn2);
        dialog().findViewById(R.id.btnSubmit).performClick();
        waitFor(desc::isFinishing);
        assertEquals(5, stored(og.optInt("id")).optInt("state"));
    }
}
