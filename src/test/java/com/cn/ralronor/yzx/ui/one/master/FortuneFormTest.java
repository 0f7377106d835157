/*
 * Drives the three form services (feng-shui, rename and lucky day) through the real screens,
 * against the stub server that MasterSetup talks to. Each test logs in a fresh user, enters
 * through fromIntro, fills the form and submits, then pays either from the wallet or online. It
 * then checks both the screens and the server's order lists. firstRecord and filledList finish the
 * shared path: they open the service-record list the flow ends on and step into its first record's
 * detail.
 */
package com.cn.ralronor.yzx.ui.one.master;

import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.api;
import static com.cn.ralronor.yzx.ui.one.master.MasterSetup.dialogClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.ralronor.yzx.AppTestBase;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.AskGeomancyAct;
import com.cn.ralronor.yzx.ui.one.one2.act.AskLuckyDaysAct;
import com.cn.ralronor.yzx.ui.one.one2.act.AskNameAct;
import com.cn.ralronor.yzx.ui.one.one2.act.VideoFortuneAct;
import com.cn.ralronor.yzx.ui.one.v5.AskLuckyDaysOrderAct;
import com.cn.ralronor.yzx.ui.one.v5.AskNameOrderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The form services: feng-shui, rename and lucky day, from the intro screen to the service record. */
@RunWith(RobolectricTestRunner.class)
public class FortuneFormTest extends AppTestBase {

    /**
     * Casts without checking, so the id must belong to a TextView or a subclass such as EditText
     * or Button.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The intro screen of a form service (1 feng-shui, 2 rename), then its "服务咨询" button. */
    private static Activity fromIntro(int type, String price) {
        // The intro screen's "type" extra selects the service: 1 is feng-shui, 2 is rename and 3
        // is lucky day, as the tests below use it.
        Activity intro = open(new Intent(RuntimeEnvironment.getApplication(), VideoFortuneAct.class).putExtra("type", type));
        // The price is loaded, not fixed in the layout, so the test waits for it. The ".0" is
        // dropped before comparing: "¥388.0" becomes "¥388", which matches the price argument.
        waitFor(() -> text(intro, R.id.tvPrice).replace(".0", "").equals(price));
        click(intro, R.id.btnEnter);
        // The button starts the form activity without opening it, so the next started intent is
        // built here and returned.
        return open(nextStarted());
    }

    /**
     * Looks the id up only inside the given view, so a field in one person or resident row is set,
     * not one elsewhere on the screen.
     */
    private static void typeIn(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    @Test
    public void askForAnOnSiteFengshuiVisit() {
        // No pay password and no balance are needed, because the feng-shui flow here never reaches
        // a cashier.
        String sid = MasterSetup.loggedIn(false, 0);
        Activity ask = fromIntro(1, "¥388");
        assertEquals(AskGeomancyAct.class, ask.getClass());
        type(ask, R.id.etAddress, "示例路2号");
        View person = ((LinearLayout) ask.findViewById(R.id.llPeople)).getChildAt(0);
        typeIn(person, R.id.etName, "李四");
        typeIn(person, R.id.etPosition, "户主");
        typeIn(person, R.id.tvBirthday, "1980-1-2");
        click(ask, R.id.btnEnter);
        // The default feng-shui kind needs at least one picture, so the first submit is refused
        // with a toast and nothing is sent.
        assertEquals("图观风水必须选择至少一张图片", lastToast());

        // rbIndeed switches to the on-site kind, which has no picture rule. The person row is
        // looked up again after the switch, and name and mobile are filled in the row shown now.
        click(ask, R.id.rbIndeed);
        person = ((LinearLayout) ask.findViewById(R.id.llPeople)).getChildAt(0);
        typeIn(person, R.id.etName, "李四");
        typeIn(person, R.id.etMobile, "13900001111");
        click(ask, R.id.btnEnter);
        // A successful submit finishes the form and starts the service records screen; its "index"
        // extra is 0 here but 1 after the rename payment.
        waitFor(ask::isFinishing);
        Intent records = nextStarted();
        assertEquals(0, records.getIntExtra("index", -1));
        // The new order is the first row of the server's feng-shui order page, and its state is 1.
        assertEquals(1, api("wantask/fengshui/pageOrder", "sessionId", sid).optJSONObject("data")
                .optJSONArray("list").optJSONObject(0).optInt("state"));
        Activity desc = firstRecord(records);
        assertFalse(desc.isFinishing());
        // textView searches the view tree for a TextView with that text and returns null when
        // there is none.
        assertNull(textView(desc.getWindow().getDecorView(), "原名")); // no row of a rename record
    }

    @Test
    public void renameDraftThenPayFromTheWallet() {
        // The user has a pay password and a balance of 300, so the 199 rename fee can be paid from
        // the wallet.
        String sid = MasterSetup.loggedIn(true, 300);
        Activity ask = fromIntro(2, "¥199");
        assertEquals(AskNameAct.class, ask.getClass());
        type(ask, R.id.tvBirthday, "2024-5-6");
        type(ask, R.id.etOrigin, "江西");
        type(ask, R.id.etFatherName, "王大");
        type(ask, R.id.tvFatherZodiac, "龙");
        type(ask, R.id.etMotherName, "赵二");
        type(ask, R.id.tvMotherZodiac, "蛇");
        type(ask, R.id.etLikeName, "文");
        type(ask, R.id.etAvoid, "武");
        type(ask, R.id.etGenealogyName, "德");
        click(ask, R.id.btnEnter);

        // The form first saves a draft on the server. Only after the success toast does the order
        // screen start, which the test opens next.
        waitFor(() -> "提交成功".equals(lastToast()));
        Activity order = open(nextStarted());
        assertEquals(AskNameOrderAct.class, order.getClass());
        assertEquals("籍　　贯：江西", text(order, R.id.tvOrigin));
        // The order screen drops the rows that only the company naming uses, rather than showing
        // them blank.
        assertNull(order.findViewById(R.id.tvBusinessHead)); // no blank row of the company naming
        assertTrue(text(order, R.id.tvConfirmPrice).startsWith("199"));
        click(order, R.id.tvSubmit);

        // payFromWallet pays at the cashier that tvSubmit started and returns the intent the
        // cashier starts afterwards.
        Intent records = MasterSetup.payFromWallet();
        assertEquals(ServiceRecordAct.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra("index", -1));
        // The wallet is debited the rename price: 300 − 199 = 101.
        assertEquals(101.0, MasterSetup.balance(sid), 0.001);
        Activity desc = firstRecord(records);
        assertEquals("江西", text(desc, R.id.tvOrigin));
        // The label sits in the same parent as the value, so the value's parent is searched for
        // it.
        assertNotNull(textView((View) desc.findViewById(R.id.tvOrigin).getParent(), "籍　　贯："));
        // The inner call takes the id of the newest rename order; the outer call reads that
        // order's detail, whose origin must be the typed place.
        assertEquals("江西", api("wantask/rename/detailOrder", "sessionId", sid, "id",
                api("wantask/rename/pageOrder", "sessionId", sid).optJSONObject("data").optJSONArray("list")
                        .optJSONObject(0).optString("id")).optJSONObject("data").optString("origin"));
    }

    /** A lucky-day draft paid online: no Alipay app answers here, so the order stays unpaid and no record shows. */
    @Test
    public void luckyDayPaidOnlineStaysUnpaid() {
        // Zero balance is enough, since this flow pays online and never touches the wallet.
        String sid = MasterSetup.loggedIn(true, 0);
        Activity ask = fromIntro(3, "¥99");
        assertEquals(AskLuckyDaysAct.class, ask.getClass());
        // rb1 starts checked. Switching to rb2 and back leaves the groundbreaking kind in use,
        // with its fields filled next.
        assertTrue(((RadioButton) ask.findViewById(R.id.rb1)).isChecked()); // the kind whose fields show
        click(ask, R.id.rb2);
        click(ask, R.id.rb1);
        type(ask, R.id.etNameGroundbreaking, "王五");
        type(ask, R.id.tvBirthdayGroundbreaking, "1975-8-9");
        type(ask, R.id.etAddressGroundbreaking, "示例路3号");
        click(ask, R.id.btnEnter);
        // Without a month the submit stops at a toast, before any draft is sent.
        assertEquals("请先选择月份", lastToast());
        type(ask, R.id.tvMonth, "一月");
        click(ask, R.id.btnEnter);
        waitFor(() -> "提交成功".equals(lastToast()));

        Activity order = open(nextStarted());
        assertEquals(AskLuckyDaysOrderAct.class, order.getClass());
        assertEquals("动土地址：示例路3号", text(order, R.id.tvAddress));
        assertNull(order.findViewById(R.id.tvWifeName)); // no blank rows of the wedding kind
        click(order, R.id.tvSubmit);
        Activity pay = open(nextStarted());
        // The lucky-day order reaches the pay screen with type 20.
        assertEquals(20, pay.getIntent().getIntExtra("type", 0));
        click(pay, R.id.llAlipay);
        click(pay, R.id.btnPay);
        // In the test environment the Alipay payment fails, so only the failure toast appears.
        waitFor(() -> "支付失败".equals(lastToast()));
        // An unpaid lucky-day order is not listed by the server's order page, so the list is
        // empty.
        assertEquals(0, api("wantask/jiri/pageOrder", "sessionId", sid).optJSONObject("data").optJSONArray("list").length());
    }

    /** A move-in day paid from the wallet: its record names the service and lists each resident, name first. */
    @Test
    public void moveInDayPaidFromTheWalletShowsItsRecordAndResidents() {
        // A balance of 100 covers the 99 lucky-day price; the session id is not needed later.
        MasterSetup.loggedIn(true, 100);
        Activity ask = fromIntro(3, "¥99");
        // rb3 selects the move-in kind, which uses its own owner, resident and address fields.
        click(ask, R.id.rb3);
        type(ask, R.id.etOwnerNameMoveHome, "王五");
        // The first resident row, present before anything is added, is filled in place.
        View resident = ((LinearLayout) ask.findViewById(R.id.llAddItem)).getChildAt(0);
        typeIn(resident, R.id.etNameItem, "王小五");
        typeIn(resident, R.id.tvBirthdayItem, "2001-2-3");
        type(ask, R.id.etAddressMoveHome, "示例路4号");
        type(ask, R.id.tvMonth, "二月");
        click(ask, R.id.btnEnter);
        waitFor(() -> "提交成功".equals(lastToast()));
        // The order screen is opened and submitted at once; payFromWallet then picks up the
        // cashier it starts.
        click(open(nextStarted()), R.id.tvSubmit);

        Activity desc = firstRecord(MasterSetup.payFromWallet());
        // The record names the service and its kind, separated by a space.
        assertEquals("择吉日 搬家", text(desc, R.id.tvProject));
        ViewGroup row = (ViewGroup) ((LinearLayout) desc.findViewById(R.id.llPeople)).getChildAt(0);
        // The first child of a resident row holds the name, padded, hence the trim.
        assertEquals("王小五", ((TextView) row.getChildAt(0)).getText().toString().trim());
    }

    /** The tab's list that shows a record (the pager also holds the other tabs' lists). */
    private static ListView filledList(View v) {
        // Depth-first search returns the first ListView whose adapter already holds a row. Empty
        // or adapter-less lists are passed over, since the pager also holds the other tabs' lists.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0)
            return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = filledList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        // Null when no list has rows yet; firstRecord keeps polling until one does.
        return null;
    }

    /** The service records screen, then its first record's detail once it has loaded. */
    private static Activity firstRecord(Intent records) {
        Activity list = open(records);
        assertEquals(ServiceRecordAct.class, list.getClass());
        // The records load asynchronously, so the list is searched again until a filled one
        // appears, and that list is the one used.
        waitFor(() -> filledList(list.getWindow().getDecorView()) != null);
        ListView lv = filledList(list.getWindow().getDecorView());
        // Clicking row 0 through the ListView fires its item-click listener, which starts the
        // detail screen.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Activity desc = open(nextStarted());
        assertEquals(ServiceRecordDescAct.class, desc.getClass());
        // The detail fills tvProject once its data arrives, so a non-empty project means the
        // record has loaded.
        waitFor(() -> !text(desc, R.id.tvProject).isEmpty());
        return desc;
    }
}
