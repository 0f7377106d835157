/*
 * Exercises the temple flow against the stub server: opening a service from the temple grid or
 * straight from its id, choosing a validity term, and confirming and paying from the wallet.
 * Wallet payments go through MasterSetup.payFromWallet. The balance and the server's order page
 * then confirm the charge. A cashier test repeats with and without a pay password on a balance too
 * small for the order. The last test checks the company-culture page's loaded texts.
 */
package com.cn.ralronor.yzx.ui.one.master;

import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.api;
import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.dialogClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.MyOrderAct;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.one.act.BuyServiceAct;
import com.cn.ralronor.yzx.ui.one.act.BuyTemplePayAct;
import com.cn.ralronor.yzx.ui.one.act.CompanyCultureAct;
import com.cn.ralronor.yzx.ui.one.act.PayGoodsAct;
import com.cn.ralronor.yzx.ui.one.act.TempleAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The O2O temple: pick a service, order it for a person, pay it from the wallet; the company-culture page. */
@RunWith(RobolectricTestRunner.class)
public class TempleTest extends AppTestBase {

    /**
     * Casts without checking, so the id must belong to a TextView or a subclass.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void orderATempleServiceAndPayFromTheWallet() {
        String sid = MasterSetup.loggedIn(true, 100);
        Activity temple = open(new Intent(RuntimeEnvironment.getApplication(), TempleAct.class));
        GridView grid = temple.findViewById(R.id.gridView);
        // The temple's services arrive after a server reply; there are three of them.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("示例市示例区佛堂路1号", text(temple, R.id.tvAddress));
        // The first grid cell's click opens that service's detail, which the next line picks up.
        grid.getAdapter().getView(0, null, grid).performClick();

        Activity desc = open(nextStarted());
        assertEquals(TempleServiceDescAct.class, desc.getClass());
        waitFor(() -> text(desc, R.id.tvName).equals("佛前供灯"));
        click(desc, R.id.btnBuy);

        Activity buy = open(nextStarted());
        assertEquals(BuyServiceAct.class, buy.getClass());
        type(buy, R.id.etWish, "家人平安");
        click(buy, R.id.btnConfirmOrder);
        // Confirming before a validity term is chosen is refused with a toast.
        assertEquals("请先选择有效日期", lastToast());
        click(buy, R.id.tvIndate);
        dialogClick(R.id.btnSubmit); // the first term: 7 days, 30
        // The price follows the chosen term, shown without decimals.
        assertEquals("30", text(buy, R.id.tvPrice));
        click(buy, R.id.btnConfirmOrder);
        waitFor(buy::isFinishing);

        Activity confirm = open(nextStarted());
        assertEquals(BuyTemplePayAct.class, confirm.getClass());
        assertEquals("示例佛堂", text(confirm, R.id.tvTempleName));
        // The confirm screen joins the user's profile name with a label for the profile's sex, set
        // to "0" by loggedIn.
        assertEquals("张三(善男)", text(confirm, R.id.tvNameSex));
        String orderNo = text(confirm, R.id.tvOrderNo);
        click(confirm, R.id.btnPay);

        assertEquals(MyOrderAct.class.getName(), MasterSetup.payFromWallet().getComponent().getClassName());

        // 100 − 30 = 70.
        assertEquals(70.0, MasterSetup.balance(sid), 0.001);
        // state "2" restricts the order page to paid orders, whose newest row is this order with
        // the typed wish.
        JSONObject row = api("os/page", "sessionId", sid, "state", "2").optJSONObject("data").optJSONArray("list").optJSONObject(0);
        assertEquals(orderNo, row.optString("orderNo"));
        assertEquals("家人平安", row.optString("blWish"));
    }

    /** A temple service opened as the home banner's ad opens it (its id, no temple): ordered and paid. */
    @Test
    public void aTempleServiceOpenedFromItsAdIsOrderedAndPaid() {
        String sid = MasterSetup.loggedIn(true, 100);
        // The service id is passed as an int extra and no temple is passed, as the home banner
        // does.
        Activity desc = open(new Intent(RuntimeEnvironment.getApplication(), TempleServiceDescAct.class).putExtra("id", 1));
        waitFor(() -> text(desc, R.id.tvName).equals("佛前供灯"));
        click(desc, R.id.btnBuy);
        Activity buy = open(nextStarted());
        type(buy, R.id.etWish, "家人平安");
        click(buy, R.id.tvIndate);
        dialogClick(R.id.btnSubmit);
        click(buy, R.id.btnConfirmOrder);
        waitFor(buy::isFinishing);

        Activity confirm = open(nextStarted());
        assertEquals(BuyTemplePayAct.class, confirm.getClass());
        assertEquals("张三(善男)", text(confirm, R.id.tvNameSex));
        click(confirm, R.id.btnPay);
        assertEquals(MyOrderAct.class.getName(), MasterSetup.payFromWallet().getComponent().getClassName());
        assertEquals(70.0, MasterSetup.balance(sid), 0.001);
    }

    /** The cashier for a temple order: too little 缘分 offers a recharge; no pay password asks to set one. */
    @Test
    public void walletPaymentNeedsBalanceAndAPayPassword() {
        // The same steps run twice on a balance of 10, first with a pay password and then without.
        for (boolean hasPwd : new boolean[]{true, false}) {
            String sid = MasterSetup.loggedIn(hasPwd, 10);
            // The temple order is created through the API, so the cashier can be opened for it
            // directly.
            String orderNo = api("bp/createOrder", "sessionId", sid, "id", "2", "wish", "回向", "name", "张三",
                    "sex", "0", "bt", "0", "bd", "1990-3-5", "bh", "3", "mobile", "86-13800138000", "priceId", "3")
                    .optString("data");
            // The cashier is asked for 88, more than the balance of 10.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayGoodsAct.class)
                    .putExtra("price", 88.0).putExtra("orderId", orderNo).putExtra("type", 2);
            Activity pay = open(intent);
            click(pay, R.id.llLuck);
            click(pay, R.id.btnPay);
            dialogClick(R.id.btnSubmit);
            // With a password set, the password is entered first. The server's refusal then shows
            // a dialog whose tip suggests recharging, and the wait covers its arrival.
            if (hasPwd) {
                MasterSetup.enterPayPwd();
                waitFor(() -> MasterSetup.dialog().findViewById(R.id.tvTip) != null
                        && ((TextView) MasterSetup.dialog().findViewById(R.id.tvTip)).getText().toString().contains("请先去充值"));
            }
            // Without a password this second submit answers the prompt to set one. With a password
            // it answers the recharge tip.
            dialogClick(R.id.btnSubmit);
            Intent next = nextStarted();
            // The cashier starts RechargeAct when the balance is too low, and PayPwdAct when the
            // user has no pay password.
            assertEquals((hasPwd ? RechargeAct.class : PayPwdAct.class).getName(), next.getComponent().getClassName());
            // Neither path charges the wallet, and the cashier stays open.
            assertEquals(10.0, MasterSetup.balance(sid), 0.001);
            assertTrue(!pay.isFinishing());
        }
    }

    @Test
    public void companyCulture() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), CompanyCultureAct.class));
        // The page's texts are loaded, so the test waits for a non-empty address.
        waitFor(() -> !text(act, R.id.tvAddress).isEmpty());
        assertEquals("以传统文化服务大众", text(act, R.id.tvContent));
        assertEquals("示例市示例区文化路8号", text(act, R.id.tvAddress));
    }
}
