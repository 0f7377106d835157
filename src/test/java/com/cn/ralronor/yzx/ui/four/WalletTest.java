/*
 * Exercises the wallet screens with Robolectric and the stub server. It covers the balances on the
 * account page, a recharge that stops at the pay call, the statement tabs and their direction
 * filter, setting and changing the pay password, and adding a bank card then withdrawing to it.
 * Tests seed the server through StubServer.credit and api calls, drive the screens, then read the
 * balance back with user/amount. The private helpers find a statement tab's list by reading each
 * fragment's payType field through reflection, and find a pay password page by its fragment class.
 */
package com.cn.ralronor.yzx.ui.four;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.AccountAct;
import com.cn.ralronor.yzx.ui.five.act.PaymentDetailsAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.five.fgm.PaymentDetailsFgm;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The wallet: balance, recharge (online, so it ends unpaid here), the statement and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends FourTestBase {

    /**
     * Unwraps the adapter the same way the shop test does, but for a given list, so header or
     * footer views never count as rows.
     */
    private static Adapter rows(ListView lv) {
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private AccountAct account() {
        AccountAct act = (AccountAct) open(new Intent(RuntimeEnvironment.getApplication(), AccountAct.class));
        // tvY stays empty until the balance arrives, so the page returned here has loaded.
        waitFor(() -> !text(act, R.id.tvY).isEmpty());
        return act;
    }

    @Test
    public void balanceShownAndOnlineRechargeEndsUnpaid() throws Exception {
        logIn();
        // The first amount appears in tvY as 50.0 and the second in tvQ as 20.
        StubServer.credit(mobile, 50, 20);
        AccountAct account = account();
        assertEquals("50.0", text(account, R.id.tvY));
        assertEquals("20", text(account, R.id.tvQ));
        // The label is searched among tvQ's siblings, which ties the 20 to 青龙币.
        assertNotNull(textView((android.view.View) account.findViewById(R.id.tvQ).getParent(), "青龙币"));
        click(account, R.id.btnRechargeFate);

        RechargeAct recharge = follow(RechargeAct.class);
        assertEquals("缘分充值", text(recharge, R.id.title));
        GridView grid = recharge.findViewById(R.id.gridView);
        // The recharge amounts come from the server; three options are expected.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        ((android.widget.CheckBox) recharge.findViewById(R.id.cb)).setChecked(false);
        // With the agreement box unchecked, picking an amount gives a toast and no pay dialog.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("请先同意充值协议", lastToast());
        ((android.widget.CheckBox) recharge.findViewById(R.id.cb)).setChecked(true);
        // Once the box is checked, the second option opens the pay dialog priced at 30.0.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("30.0", text(dialog(), R.id.tvPrice));
        dialog().findViewById(R.id.btnPay).performClick();
        assertEquals("请先选择支付方式", lastToast());
        dialog().findViewById(R.id.llWeChat).performClick();
        dialog().findViewById(R.id.btnPay).performClick();
        awaitToast("正在调起支付");
        // No WeChat on this phone: the recharge order stays unpaid and the balance as it was.
        assertFalse(recharge.isFinishing());
        // The unpaid recharge added nothing, so the balance is still 50.0.
        assertEquals(50.0, api("user/amount").optJSONObject("data").optDouble("balance"), 0.001);
    }

    @Test
    public void statementFilteredByCurrencyAndDirection() throws Exception {
        logIn();
        setPayPwd("123456");
        addAddress();
        StubServer.credit(mobile, 200, 20);
        // The order is created and then paid through the API, using the first saved address's id,
        // so the statement gets a purchase row.
        api("og/create", "goodsId", "3", "goodsSkuId", "31", "num", "1", "addressId",
                api("address/page", "pageNumber", "1", "pageSize", "1").optJSONObject("data").optJSONArray("list")
                        .optJSONObject(0).optString("id"));
        String orderNo = api("og/page", "pageNumber", "1", "pageSize", "1").optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("orderNo");
        // payType 2 with the pay password pays from the balance; code 1 is the success reply.
        assertEquals(1, api("og/payWay", "orderNo", orderNo, "payType", "2", "payPwd", "123456").optInt("code"));

        AccountAct account = account();
        // The order took 39.0 from the balance: 200 − 39 = 161.0.
        assertEquals("161.0", text(account, R.id.tvY));
        click(account, R.id.iv_right);
        PaymentDetailsAct details = follow(PaymentDetailsAct.class);
        ListView all = list(details, -1), fate = list(details, 0);
        // The all tab shows three rows and the first-currency tab two, and row 0 of the all tab is
        // the purchase.
        waitFor(() -> rows(all).getCount() == 3 && rows(fate).getCount() == 2);
        assertEquals("类型:购买商品 " + orderNo, text(rows(all).getView(0, null, all), R.id.tvType));

        // tab_text_2 selects the first-currency tab, and btnOut filters it to outgoing entries,
        // which leaves only the purchase.
        click(details, R.id.tab_text_2);
        click(details, R.id.iv_right);
        popup().findViewById(R.id.btnOut).performClick();
        waitFor(() -> rows(fate).getCount() == 1);
        assertEquals("类型:购买商品 " + orderNo, text(rows(fate).getView(0, null, fate), R.id.tvType));

        // Turned (the system builds the screen again), each tab keeps its currency and the filter still works.
        PaymentDetailsAct turned = Robolectric.buildActivity(PaymentDetailsAct.class).setup().recreate().get();
        // recreate builds the activity and its fragments again, so the tab is looked up afresh on
        // the new screen.
        ListView again = list(turned, 0);
        waitFor(() -> rows(again).getCount() == 2);
        click(turned, R.id.tab_text_2);
        click(turned, R.id.iv_right);
        popup().findViewById(R.id.btnOut).performClick();
        // The filter still narrows the rebuilt tab from two rows to one.
        waitFor(() -> rows(again).getCount() == 1);
    }

    /** The statement list of the tab with that currency filter (-1 all, 0 缘分, 1 青龙币). */
    private static ListView list(PaymentDetailsAct act, int payType) throws Exception {
        // The tabs differ only in this private field, so it is read through reflection.
        Field f = PaymentDetailsFgm.class.getDeclaredField("payType");
        f.setAccessible(true);
        for (Fragment p : act.getSupportFragmentManager().getFragments())
            if (p instanceof PaymentDetailsFgm && f.getInt(p) == payType) return p.getView().findViewById(R.id.listView);
        // Fails the test at once when no tab has that payType, instead of returning null.
        throw new AssertionError("no tab " + payType);
    }

    @Test
    public void setThePayPasswordBySmsThenChangeIt() throws Exception {
        logIn();
        // The pay screens' "支付密码未设置" dialog opens the reset page (type 1).
        PayPwdAct reset = (PayPwdAct) open(new Intent(RuntimeEnvironment.getApplication(), PayPwdAct.class).putExtra("type", 1));
        // The reset page is the second of the pager; both pages hold etNewPwd, so fill it through its fragment.
        android.view.View page = page(reset, 1);
        // btnCode asks the server for an SMS code. The stub keeps the last code sent to each
        // number, so the test waits for it and types it in.
        page.findViewById(R.id.btnCode).performClick();
        waitFor(() -> StubServer.lastCode(mobile) != null);
        ((android.widget.TextView) page.findViewById(R.id.etCode)).setText(StubServer.lastCode(mobile));
        ((android.widget.TextView) page.findViewById(R.id.etNewPwd)).setText("112233");
        ((android.widget.TextView) page.findViewById(R.id.etNewPwd1)).setText("112234");
        page.findViewById(R.id.btnEnter).performClick();
        // Mismatched new passwords are refused with a toast, and the page stays open.
        assertEquals("两次密码不一致", lastToast());
        ((android.widget.TextView) page.findViewById(R.id.etNewPwd1)).setText("112233");
        page.findViewById(R.id.btnEnter).performClick();
        waitFor(reset::isFinishing);

        PayPwdAct change = (PayPwdAct) open(new Intent(RuntimeEnvironment.getApplication(), PayPwdAct.class));
        // Page 0 is the change form, which asks for the old password.
        android.view.View form = page(change, 0);
        ((android.widget.TextView) form.findViewById(R.id.etOldPwd)).setText("999999");
        ((android.widget.TextView) form.findViewById(R.id.etNewPwd)).setText("445566");
        ((android.widget.TextView) form.findViewById(R.id.etNewPwd1)).setText("445566");
        form.findViewById(R.id.btnEnter).performClick();
        // 999999 is not the current password, and the refusal arrives as a toast.
        awaitToast("原支付密码错误");
        ((android.widget.TextView) form.findViewById(R.id.etOldPwd)).setText("112233");
        form.findViewById(R.id.btnEnter).performClick();
        waitFor(change::isFinishing);
        // Changing 445566 to itself returns code 1, which shows 445566 was accepted as the old
        // password, so the change took effect.
        assertEquals(1, api("user/updatePayPwd", "oldPwd", "445566", "newPwd", "445566").optInt("code"));
    }

    private static android.view.View page(PayPwdAct act, int index) {
        // Index 0 maps to the change page and any other index to the reset page. The page is found
        // by fragment class because both pages use the same view ids, such as etNewPwd.
        Class<?> cls = index == 0 ? com.cn.ralronor.yzx.ui.five.five2.fgm.UpdatePayPwdFgm.class
                : com.cn.ralronor.yzx.ui.five.five2.fgm.ResetPayPwdFgm.class;
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + index);
    }

    @Test
    public void addABankCardThenWithdrawToIt() throws Exception {
        logIn();
        setPayPwd("123456");
        // Credits 300 to withdraw from.
        StubServer.credit(mobile, 300, 0);
        AccountAct account = account();
        click(account, R.id.ll_bank_card);
        com.cn.ralronor.yzx.ui.five.act.BankCardAct cards = follow(com.cn.ralronor.yzx.ui.five.act.BankCardAct.class);
        click(cards, R.id.btnCreate);
        com.cn.ralronor.yzx.ui.five.act.AddBankCardAct add = follow(com.cn.ralronor.yzx.ui.five.act.AddBankCardAct.class);
        type(add, R.id.etName, "张三");
        type(add, R.id.etNumber, "6222020200112233445");
        type(add, R.id.etBranch, "天河支行");
        click(add, R.id.llBank);
        // The bank picker runs as its own activity, and its result is fed back to the add page by
        // hand below.
        Intent pick = started(com.cn.ralronor.yzx.ui.five.act.SelectBankAct.class);
        com.cn.ralronor.yzx.ui.five.act.SelectBankAct banks = (com.cn.ralronor.yzx.ui.five.act.SelectBankAct) open(pick);
        ListView lv = banks.findViewById(R.id.listView);
        waitFor(() -> rows(lv).getCount() == 3);
        // Row 1 of the three banks is 中国建设银行.
        rows(lv).getView(1, null, lv).performClick();
        click(banks, R.id.btnSave);
        shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", text(add, R.id.tvBank));
        ((android.widget.CheckBox) add.findViewById(R.id.cbDeal)).setChecked(true);
        click(add, R.id.btnSave);
        waitFor(add::isFinishing);

        click(account, R.id.btnWithDraw);
        com.cn.ralronor.yzx.ui.five.act.ApplyWithDrawalAct draw = follow(com.cn.ralronor.yzx.ui.five.act.ApplyWithDrawalAct.class);
        // The withdraw page fills in the saved card, so waiting for its number means the card data
        // has loaded.
        waitFor(() -> "6222020200112233445".equals(text(draw, R.id.tvBankCardNum)));
        type(draw, R.id.etPrice, "50");
        click(draw, R.id.btnApplyWithDrawal);
        // 50 is below the 100 minimum and is refused with a toast.
        assertEquals("提现金额要>=100才能提现", lastToast());
        type(draw, R.id.etPrice, "120");
        click(draw, R.id.btnCode);
        waitFor(() -> StubServer.lastCode(mobile) != null);
        type(draw, R.id.etCode, StubServer.lastCode(mobile));
        click(draw, R.id.btnApplyWithDrawal);
        // keyIn types the pay password that the withdraw asks for.
        keyIn("123456");
        waitFor(draw::isFinishing);
        // 300 − 120 = 180.0: the amount leaves the balance at once, while the withdraw request on
        // the server stays at state 0.
        assertEquals(180.0, api("user/amount").optJSONObject("data").optDouble("balance"), 0.001);
        org.json.JSONObject e = api("account/extract/page", "pageNumber", "1", "pageSize", "10").optJSONObject("data")
                .optJSONArray("list").getJSONObject(0);
        assertEquals(0, e.optInt("state"));
        assertEquals("中国建设银行", e.optString("bankName"));
    }
}
