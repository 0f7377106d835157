package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RongChatAct;
import com.cn.ralronor.yzx.ui.five.five2.act.AskTotalAct;
import com.cn.ralronor.yzx.ui.five.five2.act.AskTotalDescAct;
import com.cn.ralronor.yzx.ui.five.five2.fgm.AskTotalFgm;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.ui.one.act.YYObjectSelectListAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.one.v4.EditCouponsAct;

import io.rong.push.notification.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Asking a master: the paid first question in the Rong chat, then, once the master ends the ask,
 * rating him and sending a gift; a free ask opened with a trial card; my asks listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTest extends Member {

    /**
     * Reads data.balance of user/amount for the logged-in session. If the key is absent, optDouble
     * yields NaN, and any delta comparison against it fails.
     */
    private static double balance() throws Exception {
        return api("user/amount", "sessionId", UserData.getInstance().getSessionId()).optJSONObject("data").optDouble("balance");
    }

    /** The chat with 林清远 (online, 10 缘分 a question), opened from his page as a user does. */
    private static Activity chat() {
        // The page must have drawn the master's name before the question button is clicked, which
        // is why the wait comes next.
        Activity master = open(new Intent(RuntimeEnvironment.getApplication(), MasterDesc1Act.class).putExtra("mUid", "1001"));
        waitFor(() -> shows(master.getWindow().getDecorView(), "林清远"));
        click(master, R.id.btnQuestion);
        // The button's intent is only recorded, not launched, so the test takes it here and opens
        // the chat itself.
        Intent view = nextStarted();
        // rong://<package>/conversation/private?targetId=1001 resolves to the app's chat screen.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Checks that the app's intent filter maps the rong URI to RongChatAct.
        assertEquals(RongChatAct.class.getName(), to.activityInfo.name);
        assertEquals("1001", view.getData().getQueryParameter("targetId"));
        // setClassName makes the implicit view intent explicit for open while keeping its data
        // URI, which carries targetId.
        return open(new Intent(view).setClassName(RuntimeEnvironment.getApplication(), to.activityInfo.name));
    }

    @Test
    public void aPushNotificationsClickOpensItsChat() {
        // The push service tells the app of a tap on its notification of 林清远's message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICKED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("conversationType", "private")
                .putExtra("targetId", "1001").putExtra("targetUserName", "林清远"));
        // sendBroadcast delivers on the main looper, so the receiver only runs, and starts its
        // intent, once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStarted();
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(RongChatAct.class.getName(), to.activityInfo.name);
        assertEquals("1001", view.getData().getQueryParameter("targetId"));
    }

    /**
     * Sets the text on every EditText directly inside the input bar, then clicks every Button
     * there. The text must be in place before any button is clicked.
     */
    private static void say(Activity chat, String text) {
        ViewGroup bar = chat.findViewById(R.id.rc_extension);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                ((EditText) bar.getChildAt(i)).setText(text);
            }
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * The price is paid only on the first message. Once the ask is open, later messages are sent
     * without a charge.
     */
    @Test
    public void theFirstQuestionIsPaidWithBalanceThenSent() throws Exception {
        // Sets up the starting balance that the checks below count down from: 100 - 10 = 90.
        loggedIn(true, 100);
        Activity chat = chat();
        // No ask is open: the screen puts the pay notice in the conversation.
        waitFor(() -> inChat(chat, "问事即将正式开始"));

        // With no ask open, sending a message brings up the pay dialog instead of posting the
        // message.
        say(chat, "今年适合搬家吗");
        View pay = dialog();
        assertTrue(shows(pay.findViewById(R.id.tvPrice), "10.0"));
        // The llLuck choice pays from the balance, which is why the balance drops below.
        pay.findViewById(R.id.llLuck).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        waitFor(() -> inChat(chat, "今年适合搬家吗"));
        // The input is cleared only after the paid message has been posted.
        assertEquals("", ((EditText) inputOf(chat)).getText().toString());
        assertEquals(90.0, balance(), 0.001);
        JSONObject open = api("ask/checkChat", "sessionId", UserData.getInstance().getSessionId(), "mUserId", "1001");
        // After payment, ask/checkChat with this master returns a non-empty askId, meaning the ask
        // is open.
        assertTrue(!open.optJSONObject("data").optString("askId").isEmpty());

        // The ask is open now: the next message goes straight through, unpaid.
        say(chat, "还有一个问题");
        waitFor(() -> inChat(chat, "还有一个问题"));
        // Still 90: the second message cost nothing.
        assertEquals(90.0, balance(), 0.001);
    }

    /** Whether the conversation's message list shows the text. */
    private static boolean inChat(Activity chat, String text) {
        return shows(list(chat.findViewById(R.id.conversation)), text);
    }

    /**
     * Depth-first search, with a parent checked before its children, that returns the first
     * ListView found or null. For a view that is not a ViewGroup, the loop condition is false at
     * once.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /**
     * Uses the same lookup as say, and fails the test with an AssertionError when the bar holds no
     * EditText.
     */
    private static View inputOf(Activity chat) {
        ViewGroup bar = chat.findViewById(R.id.rc_extension);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no input");
    }

    @Test
    public void whenTheMasterEndsTheAskRateHimAndSendAGift() throws Exception {
        loggedIn(true, 100);
        String sid = UserData.getInstance().getSessionId();
        Activity chat = chat();
        waitFor(() -> inChat(chat, "问事即将正式开始"));
        say(chat, "今年适合搬家吗");
        // dialog() is called again for each click so that every click reaches the dialog currently
        // shown.
        dialog().findViewById(R.id.llLuck).performClick();
        dialog().findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        waitFor(() -> inChat(chat, "今年适合搬家吗"));
        // The askId is read from the server because StubServer.endAsk needs it to end this ask.
        String askId = api("ask/checkChat", "sessionId", sid, "mUserId", "1001").optJSONObject("data").optString("askId");

        // The master answers and ends the ask on his side: the chat offers the rating.
        assertTrue(StubServer.endAsk(askId));
        waitFor(() -> shows(dialog(), "本次服务结束"));
        dialog().findViewById(R.id.btnSubmit).performClick();   // 立即评价
        Intent toEva = nextStarted();
        assertEquals(EvaAct.class.getName(), toEva.getComponent().getClassName());
        Activity eva = open(toEva);

        // No star rating is set, so the 5 checked below is the rating the screen submits on its
        // own.
        type(eva, R.id.etSuggest, "讲解细致，很有帮助");
        click(eva, R.id.btnSubmit);
        // detail wraps its checked exception, so it can be called inside the waitFor lambda.
        waitFor(() -> detail(sid, askId).has("oaEvaluate"));
        assertEquals(5, detail(sid, askId).optJSONObject("oaEvaluate").optInt("star"));

        click(eva, R.id.btnGiveGift);
        PopupWindow gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = gifts.getContentView().findViewById(R.id.vp_indiana);
        // instantiateItem returns page 0's view, which holds the gift grid.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = page.findViewById(R.id.gridView);
        // Position 1 in the grid is 香烛, which costs 5, so the balance becomes 100 - 10 - 5 = 85.
        tap(textView(grid.getAdapter().getView(1, null, grid), "香烛"));   // 5 缘分
        gifts.getContentView().findViewById(R.id.btnSendGift).performClick();
        // btnNowSend confirms the gift. The pay password follows it.
        gifts.getContentView().findViewById(R.id.btnNowSend).performClick();
        enterPayPwd();
        waitFor(() -> detail(sid, askId).has("gift"));
        assertEquals("香烛", detail(sid, askId).optJSONObject("gift").optString("name"));
        assertEquals(85.0, balance(), 0.001);
    }

    @Test
    public void aTrialCardOpensAFreeAskWithTheChosenMasterUntilItEnds() throws Exception {
        // The balance is 0 here, so the ask opened below cannot have been paid for.
        loggedIn(false, 0);
        String sid = UserData.getInstance().getSessionId();
        Activity card = open(new Intent(RuntimeEnvironment.getApplication(), EditCouponsAct.class));
        type(card, R.id.etCard, "DJQ202400000000050");
        click(card, R.id.btnEnter);
        // The first code is refused: the tip is shown and the screen stays open.
        waitFor(() -> shows(card.findViewById(R.id.tvTip), "无效的问事卡"));
        type(card, R.id.etCard, "TYK202400000000001");
        click(card, R.id.btnEnter);
        // A valid card closes the card screen and starts the master picker.
        waitFor(card::isFinishing);

        Activity pick = open(nextStarted());
        assertEquals(YYObjectSelectListAct.class, pick.getClass());
        ListView masters = pick.findViewById(R.id.listView);
        // Waits until at least four masters are loaded before tapping row 0.
        waitFor(() -> masters.getAdapter() != null && masters.getAdapter().getCount() >= 4);
        masters.getAdapter().getView(0, null, masters).performClick();   // 林清远
        // title_sub confirms the choice. The picker finishes and starts the chat with targetId
        // 1001.
        click(pick, R.id.title_sub);
        waitFor(pick::isFinishing);
        assertEquals("1001", nextStarted().getData().getQueryParameter("targetId"));
        JSONObject open = api("ask/checkChat", "sessionId", sid, "mUserId", "1001");
        assertTrue(!open.optJSONObject("data").optString("askId").isEmpty());

        // While that ask is open, the card screen leads straight back to it.
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), EditCouponsAct.class));
        // With an ask open, the card screen finishes at once. The intent it starts carries that
        // ask as JSON in the "ask" extra.
        waitFor(again::isFinishing);
        Intent back = nextStarted();
        assertEquals(1001, new JSONObject(back.getStringExtra("ask")).optInt("userId"));
    }

    @Test
    public void myAsksAreListedAndOpenTheirDetail() throws Exception {
        loggedIn(true, 100);
        String sid = UserData.getInstance().getSessionId();
        // Creates an open ask with master 1002 directly through the API, paying from the balance
        // with the pay password.
        api("ask/createChat", "sessionId", sid, "mUserId", "1002", "payType", "2", "payPwd", PAY_PWD);
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), AskTotalAct.class));
        ((ViewPager) act.findViewById(R.id.tvp_pager)).setCurrentItem(1, false);
        // A one-slot array lets the waitFor lambda hand the found list back to the test.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager().getFragments())
                if (f instanceof AskTotalFgm && f.getView() != null) list[0] = f.getView().findViewById(R.id.listView);
            // The list counts as loaded only when it has rows beyond its footer views.
            return list[0] != null && list[0].getAdapter().getCount() > list[0].getFooterViewsCount();
        });
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertTrue(shows(row, "周明德"));
        // performItemClick on row 0 opens the detail screen of that ask.
        list[0].performItemClick(row, 0, 0);
        Activity desc = open(nextStarted());
        assertEquals(AskTotalDescAct.class, desc.getClass());
        // No reply exists yet, so the detail shows the waiting text.
        waitFor(() -> shows(desc.findViewById(R.id.tvReply), "等待老师回复"));
    }

    /**
     * Wraps the checked exception in an AssertionError so this can be used inside waitFor lambdas.
     * Returns the data object of ask/detail.
     */
    private static JSONObject detail(String sid, String askId) {
        try {
            return api("ask/detail", "sessionId", sid, "orderAskId", askId).optJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
