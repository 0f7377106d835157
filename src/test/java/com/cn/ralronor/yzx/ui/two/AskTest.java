package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Asking a master: the paid first question in the Rong chat, then rating the master and sending a gift. */
@RunWith(RobolectricTestRunner.class)
public class AskTest extends Member {

    private static double balance() throws Exception {
        return api("user/amount", "sessionId", UserData.getInstance().getSessionId()).optJSONObject("data").optDouble("balance");
    }

    /** The chat with 林清远 (online, 10 缘分 a question), opened from his page as a user does. */
    private static Activity chat() {
        Activity master = open(new Intent(RuntimeEnvironment.getApplication(), MasterDesc1Act.class).putExtra("mUid", "1001"));
        waitFor(() -> shows(master.getWindow().getDecorView(), "林清远"));
        click(master, R.id.btnQuestion);
        Intent view = nextStarted();
        // rong://<package>/conversation/private?targetId=1001 resolves to the app's chat screen.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(RongChatAct.class.getName(), to.activityInfo.name);
        assertEquals("1001", view.getData().getQueryParameter("targetId"));
        return open(new Intent(view).setClassName(RuntimeEnvironment.getApplication(), to.activityInfo.name));
    }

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

    @Test
    public void theFirstQuestionIsPaidWithBalanceThenSent() throws Exception {
        loggedIn(true, 100);
        Activity chat = chat();
        // No ask is open: the screen puts the pay notice in the conversation.
        waitFor(() -> inChat(chat, "问事即将正式开始"));

        say(chat, "今年适合搬家吗");
        View pay = dialog();
        assertTrue(shows(pay.findViewById(R.id.tvPrice), "10.0"));
        pay.findViewById(R.id.llLuck).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        waitFor(() -> inChat(chat, "今年适合搬家吗"));
        assertEquals("", ((EditText) inputOf(chat)).getText().toString());
        assertEquals(90.0, balance(), 0.001);
        JSONObject open = api("ask/checkChat", "sessionId", UserData.getInstance().getSessionId(), "mUserId", "1001");
        assertTrue(!open.optJSONObject("data").optString("askId").isEmpty());

        // The ask is open now: the next message goes straight through, unpaid.
        say(chat, "还有一个问题");
        waitFor(() -> inChat(chat, "还有一个问题"));
        assertEquals(90.0, balance(), 0.001);
    }

    /** Whether the conversation's message list shows the text. */
    private static boolean inChat(Activity chat, String text) {
        return shows(list(chat.findViewById(R.id.conversation)), text);
    }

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
    public void rateTheMasterAndSendAGift() throws Exception {
        loggedIn(true, 100);
        String sid = UserData.getInstance().getSessionId();
        String askId = api("ask/createChat", "sessionId", sid, "mUserId", "1001", "payType", "2", "payPwd", PAY_PWD)
                .optString("data");
        // As RongChatAct hands the ended ask to EvaAct.
        JSONObject ask = new JSONObject().put("id", askId).put("mUserId", "1001");
        Activity eva = open(new Intent(RuntimeEnvironment.getApplication(), EvaAct.class).putExtra("data", ask.toString()));

        type(eva, R.id.etSuggest, "讲解细致，很有帮助");
        click(eva, R.id.btnSubmit);
        waitFor(() -> detail(sid, askId).has("oaEvaluate"));
        assertEquals(5, detail(sid, askId).optJSONObject("oaEvaluate").optInt("star"));

        click(eva, R.id.btnGiveGift);
        PopupWindow gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = gifts.getContentView().findViewById(R.id.vp_indiana);
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = page.findViewById(R.id.gridView);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.llItem).performClick();   // 香烛, 5 缘分
        gifts.getContentView().findViewById(R.id.btnSendGift).performClick();
        gifts.getContentView().findViewById(R.id.btnNowSend).performClick();
        enterPayPwd();
        waitFor(() -> detail(sid, askId).has("gift"));
        assertEquals("香烛", detail(sid, askId).optJSONObject("gift").optString("name"));
        assertEquals(85.0, balance(), 0.001);
    }

    private static JSONObject detail(String sid, String askId) {
        try {
            return api("ask/detail", "sessionId", sid, "orderAskId", askId).optJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
