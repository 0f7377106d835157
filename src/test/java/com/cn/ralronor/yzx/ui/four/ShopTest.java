/*
 * Drives the shop screens end to end with Robolectric against the stub server. A test opens an
 * activity, acts through its views, follows the activity that action starts, and then checks the
 * screen text and, where money or orders are involved, the server's own data through api calls.
 * The static helpers are shared by the tests: they read list rows through the unwrapped adapter,
 * load a product page, run the SKU pop-up and fetch the first page of orders. Tests that buy
 * something log in and add an address first. Tests that pay from the wallet also set a pay
 * password, and one credits the account, before any screen opens.
 */
package com.cn.ralronor.yzx.ui.four;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.AddressManageAct;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.ui.four.act.ShopCartAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.four.fgm.ShopFgm;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.act.PaySPAct;
import com.cn.ralronor.yzx.ui.one.one2.act.ShopAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The shop: find goods, pick a SKU, the cart, confirming the order and paying it at the cashier. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends FourTestBase {

    /**
     * Returns the list's own adapter. When a ListView has header or footer views it wraps its
     * adapter in a HeaderViewListAdapter, whose count includes those views, so unwrapping keeps
     * counts and positions to the data rows alone. The result is null while the list has no
     * adapter, which is why one wait checks for null before counting.
     */
    static Adapter rows(Activity act) {
        Adapter a = ((ListView) act.findViewById(R.id.listView)).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds row i afresh with no view to recycle, so the result is a detached view rather than
     * the child on screen. It still carries the listeners the adapter sets on it, so clicks on it
     * reach the app.
     */
    static View row(Activity act, int i) {
        ListView lv = act.findViewById(R.id.listView);
        return rows(act).getView(i, null, lv);
    }

    /** A product page as the goods lists open it (ShopAdapter, SearchShopAdapter: id, type 0), loaded. */
    static ShopDescAct product(int id) {
        ShopDescAct act = (ShopDescAct) open(new Intent(RuntimeEnvironment.getApplication(), ShopDescAct.class)
                .putExtra("id", id).putExtra("type", 0));
        // The name stays empty until the product details arrive, so waiting on it means the page
        // has loaded.
        waitFor(() -> !text(act, R.id.tvName).isEmpty());
        return act;
    }

    /** Opens the SKU pop-up with the button, picks the value shown as valueText, adds to the count, confirms. */
    static void pickSku(Activity act, int button, String valueText, int extra) {
        click(act, button);
        View p = popup();
        // With null, no value is tapped and the pop-up keeps the value it starts with.
        if (valueText != null) {
            android.widget.GridView grid = p.findViewById(R.id.gridView);
            // Every cell whose title equals valueText is clicked. If none matches, nothing is
            // picked and the test goes on with the default value.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (valueText.equals(text(cell, R.id.btnTitle))) cell.findViewById(R.id.btnTitle).performClick();
            }
        }
        // Each tap on tvAdd raises the count by one. In the search test, extra 1 turns the
        // starting count into the num 2 seen on the order line.
        for (int i = 0; i < extra; i++) p.findViewById(R.id.tvAdd).performClick();
        p.findViewById(R.id.btnEnter).performClick();
    }

    static JSONArray orders() throws Exception {
        // Returns the first page, up to ten orders, of the logged-in user. The tests read entry 0
        // after making a single order.
        return api("og/page", "pageNumber", "1", "pageSize", "10").optJSONObject("data").optJSONArray("list");
    }

    @Test
    public void searchThenBuyNowOnlineEndsUnpaid() throws Exception {
        logIn();
        addAddress();
        ShopAct shop = (ShopAct) open(new Intent(RuntimeEnvironment.getApplication(), ShopAct.class));
        waitFor(() -> rows(shop).getCount() == 2);
        click(shop, R.id.etSearch);
        SearchShopAct search = follow(SearchShopAct.class);
        // The search page opens listing four goods; the keyword then narrows the list to one.
        waitFor(() -> rows(search) != null && rows(search).getCount() == 4);
        type(search, R.id.etSearch, "紫檀");
        click(search, R.id.ibSearch);
        waitFor(() -> rows(search).getCount() == 1);
        // Tapping the title inside the built row opens that product's page.
        tap(textView(row(search, 0), "小叶紫檀手串"));

        ShopDescAct desc = follow(ShopDescAct.class);
        waitFor(() -> "小叶紫檀手串".equals(text(desc, R.id.tvName)));
        assertEquals("168.0", text(desc, R.id.tvPrice));
        // 168.0 is the price shown before a SKU is picked. Picking 8mm with one extra gives a
        // count of 2, and the confirm page below totals 396.0 for them.
        pickSku(desc, R.id.btnBuy, "8mm", 1);

        PaySPAct confirm = follow(PaySPAct.class);
        // Waiting for the address block keeps the reads below from running before the default
        // address has loaded.
        waitFor(() -> confirm.findViewById(R.id.llAddressData).getVisibility() == View.VISIBLE);
        assertEquals("396.0", text(confirm, R.id.tvPrice1));
        assertEquals("收货人：张三", text(confirm, R.id.tvAddressName));
        click(confirm, R.id.btnPay);

        PayGoodsAct cashier = follow(PayGoodsAct.class);
        assertEquals("396.0", text(cashier, R.id.tvPrice));
        click(cashier, R.id.llWeChat);
        click(cashier, R.id.btnPay);
        // The pay call is only started here, so nothing marks the order paid.
        awaitToast("正在调起支付");
        // No WeChat on this phone: nothing comes back and the order waits for payment.
        JSONObject og = orders().getJSONObject(0);
        // The order is read from the server, not the screen, so these checks show what was
        // actually sent: state 0 unpaid, the total 396.0, and one line with the 8mm SKU 12 at num
        // 2.
        assertEquals(0, og.optInt("state"));
        assertEquals(396.0, og.optDouble("count"), 0.001);
        JSONObject line = og.optJSONArray("list").getJSONObject(0);
        assertEquals(12, line.optInt("goodsSkuId"));
        assertEquals(2, line.optInt("num"));
    }

    @Test
    public void eachCategoryTabShowsItsGoods() {
        ShopAct shop = (ShopAct) open(new Intent(RuntimeEnvironment.getApplication(), ShopAct.class));
        View tabs = shop.findViewById(R.id.tabs);
        // The tabs are filled from the server, so the test waits until the 摆件 tab exists before
        // tapping it.
        waitFor(() -> textView(tabs, "摆件") != null);
        tap(textView(tabs, "摆件"));
        // The page the tab shows holds the goods of 摆件: its first picture opens 铜葫芦摆件.
        ListView[] lv = new ListView[1];
        // lv is a one-element array so that the lambda can store the list it finds, since a lambda
        // may only read effectively final locals. page() returns null until the pager has built
        // the visible page, and the count stays 0 until its goods load.
        waitFor(() -> page(shop) != null && (lv[0] = page(shop).findViewById(R.id.listView)).getAdapter().getCount() > 0);
        // slid up, the category page covers the panel
        assertNotNull(((View) shop.findViewById(R.id.viewPager).getParent()).getBackground());
        // ivImage00 is the first picture in the first row. Its click starts ShopDescAct with that
        // goods' id, 2 here.
        tap(lv[0].getAdapter().getView(0, null, lv[0]).findViewById(R.id.ivImage00));
        Intent desc = nextStarted();
        assertEquals(ShopDescAct.class.getName(), desc.getComponent().getClassName());
        assertEquals(2, desc.getIntExtra("id", 0));
    }

    /** The category page that the shop's pager shows now. */
    private static View page(ShopAct shop) {
        // The shop's pager lives inside a top-level fragment, so its category pages are child
        // fragments. getUserVisibleHint singles out the page being shown among those kept alive
        // beside it.
        for (android.support.v4.app.Fragment four : shop.getSupportFragmentManager().getFragments())
            for (android.support.v4.app.Fragment f : four.getChildFragmentManager().getFragments())
                if (f instanceof ShopFgm && f.getUserVisibleHint()) return f.getView();
        // Null while no visible ShopFgm exists yet; the caller's waitFor keeps retrying until one
        // does.
        return null;
    }

    @Test
    public void cartCheckoutPaidFromWallet() throws Exception {
        logIn();
        addAddress();
        setPayPwd("123456");
        // Credits 500 to the wallet balance. Paying 256.0 later leaves 500 − 256 = 244.0.
        StubServer.credit(mobile, 500, 0);
        ShopDescAct desc = product(2);
        // 大号 with no extra puts one unit in the cart.
        pickSku(desc, R.id.btnAddCart, "大号", 0);
        assertEquals("圣品已添加购物车", awaitDialog());
        // The tip closes itself after about 1.5 s.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The tip has gone, so the cart line is read after the add has finished.
        assertEquals(1, api("card/list").optJSONArray("data").length());

        ShopAct shop = (ShopAct) open(new Intent(RuntimeEnvironment.getApplication(), ShopAct.class));
        click(shop, R.id.iv_right);
        ShopCartAct cart = follow(ShopCartAct.class);
        waitFor(() -> rows(cart).getCount() == 1);
        // The row's plus button changes the cart line on the server from num 1 to 2, and the toast
        // confirms it.
        row(cart, 0).findViewById(R.id.tvAdd).performClick();
        awaitToast("修改成功");
        assertEquals(2, api("card/list").optJSONArray("data").optJSONObject(0).optInt("num"));
        // llSelect selects every row. The total 256.0 is for the two units, so one 大号 costs 128.0.
        click(cart, R.id.llSelect);
        assertEquals("256.0", text(cart, R.id.tvPrice1));
        click(cart, R.id.btnPay);

        PaySPAct confirm = follow(PaySPAct.class);
        waitFor(() -> confirm.findViewById(R.id.llAddressData).getVisibility() == View.VISIBLE);
        click(confirm, R.id.btnPay);
        PayGoodsAct cashier = follow(PayGoodsAct.class);
        click(cashier, R.id.llLuck);
        click(cashier, R.id.btnPay);
        assertEquals("是否确定支付256.0缘分?", dialogText());
        // Submitting the amount dialog leads to the pay password, which keyIn types.
        dialog().findViewById(R.id.btnSubmit).performClick();
        keyIn("123456");
        // A balance payment completes at once: the cashier finishes and opens MyOrderAct on state
        // 2, the same state the server then reports for the order.
        Intent next = started(MyOrderAct.class);
        assertTrue(cashier.isFinishing());
        assertEquals(2, next.getIntExtra("state", -1));

        assertEquals(2, orders().getJSONObject(0).optInt("state"));
        assertEquals(244.0, api("user/amount").optJSONObject("data").optDouble("balance"), 0.001);
        // The bought line has left the cart.
        assertEquals(0, api("card/list").optJSONArray("data").length());
    }

    @Test
    public void cartMoveToCollectionAndDelete() throws Exception {
        logIn();
        // Two cart lines are created through the API, skipping the product pages.
        api("card/add", "goodsId", "3", "goodsSkuId", "31", "num", "1");
        api("card/add", "goodsId", "4", "goodsSkuId", "41", "num", "1");
        ShopCartAct cart = (ShopCartAct) open(new Intent(RuntimeEnvironment.getApplication(), ShopCartAct.class));
        waitFor(() -> rows(cart).getCount() == 2);
        // title_sub switches the cart into edit mode, which shows llEdit1.
        click(cart, R.id.title_sub);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.llEdit1).getVisibility());
        // With nothing selected, delete is refused with a toast.
        click(cart, R.id.btnDel);
        assertEquals("请先选择要删除的商品", lastToast());

        // Selects only the first row, so moving it puts exactly one goods in the collection.
        row(cart, 0).findViewById(R.id.llItem).performClick();
        click(cart, R.id.btnMove);
        awaitToast("已移入收藏");
        assertEquals(1, api("collect/pageGoods", "pageNumber", "1", "pageSize", "10").optJSONObject("data")
                .optJSONArray("list").length());

        // The moved goods stays in the cart, so selecting all covers both rows, hence the 2 in the
        // prompt.
        click(cart, R.id.llSelect);
        click(cart, R.id.btnDel);
        assertEquals("是否确认删除所选的2件商品", dialogText());
        dialog().findViewById(R.id.btnSubmit).performClick();
        // llNo is shown once the cart is empty.
        waitFor(() -> cart.findViewById(R.id.llNo).getVisibility() == View.VISIBLE);
        assertEquals(0, api("card/list").optJSONArray("data").length());
    }

    @Test
    public void guestIsAskedToLogInBeforeBuying() {
        ShopDescAct desc = product(1);
        click(desc, R.id.btnBuy);
        click(desc, R.id.btnAddCart);
        click(desc, R.id.ibCollect);
        // No activity starts from any of the three buttons while logged out, and the page stays
        // open.
        assertEquals(null, nextStarted());
        assertFalse(desc.isFinishing());
        // isLogin(true, …) shows the log-in dialog instead of the SKU pop-up.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderNeedsAnAddressChosenFromTheList() throws Exception {
        logIn();
        ShopDescAct desc = product(3);
        pickSku(desc, R.id.btnBuy, null, 0);
        PaySPAct confirm = follow(PaySPAct.class);
        // With no address on the account, the confirm page shows llAddressNull and refuses to pay.
        waitFor(() -> confirm.findViewById(R.id.llAddressNull).getVisibility() == View.VISIBLE);
        click(confirm, R.id.btnPay);
        assertEquals("请先选择收货地址", lastToast());

        addAddress();
        // A second address is added, so the picker lists two rows. The test taps whichever row
        // shows 北京路2号, so it does not depend on their order.
        api("address/add", "name", "李四", "mobile", "86-13900139000", "address", "北京路2号");
        click(confirm, R.id.llAddress);
        Intent pick = started(AddressManageAct.class);
        AddressManageAct list = (AddressManageAct) open(pick);
        waitFor(() -> rows(list).getCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView address = textView(row(list, i), "北京路2号");
            if (address != null) tap(address);
        }
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the confirm page by hand.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("收货人：李四", text(confirm, R.id.tvAddressName));
        click(confirm, R.id.btnPay);
        follow(PayGoodsAct.class);
        // The order carries the picked address, not the default one.
        assertEquals("李四", orders().getJSONObject(0).optJSONObject("address").optString("name"));
    }

    @Test
    public void walletPaymentNeedsPasswordAndBalance() throws Exception {
        logIn();
        addAddress();
        ShopDescAct desc = product(4);
        pickSku(desc, R.id.btnBuy, null, 0);
        PaySPAct confirm = follow(PaySPAct.class);
        waitFor(() -> confirm.findViewById(R.id.llAddressData).getVisibility() == View.VISIBLE);
        click(confirm, R.id.btnPay);
        PayGoodsAct cashier = follow(PayGoodsAct.class);

        // No pay method is chosen yet, so paying is refused.
        click(cashier, R.id.btnPay);
        assertEquals("请先选择支付方式", lastToast());
        click(cashier, R.id.llLuck);
        click(cashier, R.id.btnPay);
        // The first submit confirms the amount. With no pay password set, the next dialog offers
        // to set one and opens PayPwdAct on its reset page, type 1.
        dialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("支付密码未设置,,请先设置支付密码", dialogText());
        dialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, follow(PayPwdAct.class).getIntent().getIntExtra("type", -1));

        // Nothing was credited in this test, so once a password exists the payment fails for want
        // of balance. The prompt's submit opens RechargeAct with type 0.
        setPayPwd("654321");
        click(cashier, R.id.btnPay);
        dialog().findViewById(R.id.btnSubmit).performClick();
        keyIn("654321");
        assertEquals("您的缘分不足,请先去充值", awaitDialog());
        dialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(0, follow(RechargeAct.class).getIntent().getIntExtra("type", -1));
        // The failed payment leaves the order unpaid.
        assertEquals(0, orders().getJSONObject(0).optInt("state"));
    }
}
