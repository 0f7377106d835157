/*
 * Exercises the article screens and the notice centre. newestArticle opens the home screen, taps
 * its newest article and returns the detail screen. reward drives the reward screen through
 * amount, pay way and pay button, and leaves the pay-password step to the caller. The tests check
 * effects on the server through api: the collected article id, the wallet balance and the unread
 * notice count. Results are fed back to the detail screen by hand with
 * shadowOf(...).receiveResult.
 */
package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.ui.one.act.NewsAct;
import com.cn.ralronor.yzx.ui.one.act.NewsDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationCommentAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationRewardAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Articles (browse by label, read, like, collect, comment, reward) and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends OneTestBase {

    /** The home page's newest article (catalog.json: 十二时辰与人体经络), opened from its list. */
    private static Activity newestArticle() {
        MainAct home = Robolectric.buildActivity(MainAct.class).setup().get();
        waitFor(() -> shows(home, "十二时辰与人体经络"));
        // clickText climbs from the matching text view to its nearest parent with a click
        // listener, so the list row's own handler runs.
        clickText(home.findViewById(R.id.listView_information), "十二时辰与人体经络");
        Activity act = open(started(InformationDescAct.class));
        waitFor(() -> text(act, R.id.tvTitle).equals("十二时辰与人体经络"));
        return act;
    }

    /**
     * Returns the reward screen while it is still open, so the caller can enter the pay password
     * and wait for it to finish, or handle the dialog that comes up instead.
     */
    private static Activity reward(Activity article, String price) {
        click(article, R.id.ivReward);
        Activity act = open(started(InformationRewardAct.class));
        type(act, R.id.etPrice, price);
        click(act, R.id.btnEnter);
        // Picks the llLuck pay way in the cashier dialog, the way that buyTheBannersVideoAndRoom
        // in HomeTest labels 缘分; the amounts below are checked against the wallet balance.
        dialogClick(R.id.llLuck);
        dialogClick(R.id.btnPay);
        return act;
    }

    @Test
    public void aLabelShowsOnlyItsArticles() {
        Activity act = Robolectric.buildActivity(InformationAct.class).setup().get();
        // the label grid (全部 and the server's labels) heads the list; when the articles came
        // first, it is added above them and the user scrolls up to it
        android.widget.ListView list = act.findViewById(R.id.listView);
        waitFor(() -> {
            // setSelection(0) runs inside the waited condition, so each check scrolls back to the
            // top. shows() only counts views that are shown.
            list.setSelection(0);
            return shows(act, "全部") && shows(act, "十二时辰与人体经络");
        });
        clickText(act.getWindow().getDecorView(), "风水");
        // Both conditions sit in one wait, so the filter must have both added the 风水 article and
        // removed the other one.
        waitFor(() -> shows(act, "卧室床位怎样摆放") && !shows(act, "十二时辰与人体经络"));
    }

    @Test
    public void likeCollectAndComment() {
        member(false, null);
        Activity act = newestArticle();
        click(act, R.id.ivZan);
        waitFor(() -> text(act, R.id.tvSize).contains("点赞量1"));
        click(act, R.id.ivCollect);
        waitFor(() -> "收藏成功".equals(lastToast()));
        String sid = UserData.getInstance().getSessionId();
        // The member's first collected article must be id 5, the one opened by newestArticle.
        assertEquals(5, api("collect/pageIfm", "sessionId", sid).optJSONObject("data").optJSONArray("list").optJSONObject(0).optInt("id"));

        click(act, R.id.tvToComment);
        Intent i = started(InformationCommentAct.class);
        Activity comment = open(i);
        type(comment, R.id.etContent, "讲得很清楚");
        click(comment, R.id.btnEnter);
        waitFor(comment::isFinishing);
        // The comment screen's own result code is checked before the result is handed to the
        // article screen by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        shadowOf(act).receiveResult(i, Activity.RESULT_OK, null);
        waitFor(() -> text(act, R.id.tvCommentNum).equals("评论(1)"));
        assertTrue(shows(act, "讲得很清楚"));

        // the like was stored: the list shows it, and a second tap takes it back
        click(act, R.id.ivZan);
        // A second tap on the like must bring the count from 1 back to 0.
        waitFor(() -> text(act, R.id.tvSize).contains("点赞量0"));
    }

    @Test
    public void rewardFromTheWallet() {
        String mobile = member(false, "123456");
        // Puts 100 in the wallet and no coins; after the reward of 8, the balance checked below is
        // 100 − 8 = 92.
        StubServer.credit(mobile, 100, 0);
        Activity act = newestArticle();
        Activity reward = reward(act, "8");
        enterPayPwd("123456");
        waitFor(reward::isFinishing);
        assertEquals("打赏成功", lastToast());
        JSONObject amount = api("user/amount", "sessionId", UserData.getInstance().getSessionId()).optJSONObject("data");
        assertEquals(92.0, amount.optDouble("balance"), 0.001);
        // A freshly built intent is used because the reward screen's intent was consumed inside
        // reward().
        shadowOf(act).receiveResult(new Intent(act, InformationRewardAct.class), Activity.RESULT_OK, null);
        waitFor(() -> text(act, R.id.tvGiveCount).equals("1人打赏"));
    }

    @Test
    public void rewardNeedsLoginPayPasswordAndBalance() {
        // The @Before step leaves the test logged out, so tapping reward must show the login
        // dialog and open nothing.
        Activity act = newestArticle();
        click(act, R.id.ivReward);
        assertTrue(loginDialogShows());

        member(false, null);
        reward(act, "8");
        dialogClick(R.id.btnSubmit); // 支付密码未设置 -> set it first
        started(PayPwdAct.class);

        // A new member with a pay password but no credit: the reward of 8 then fails on the
        // balance instead.
        member(false, "123456");
        reward(act, "8");
        enterPayPwd("123456");
        // Waits until the latest dialog is the one carrying tvTip before its submit button is
        // clicked.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvTip) != null);
        dialogClick(R.id.btnSubmit); // 缘分不足 -> recharge
        // The recharge screen must get a type extra of 0; the default of -1 would show the extra
        // was missing.
        assertEquals(0, started(RechargeAct.class).getIntExtra("type", -1));
    }

    @Test
    public void noticesAreListedByKindAndMarkedReadWhenOpened() {
        member(false, null);
        String sid = UserData.getInstance().getSessionId();
        // The unread count is read before opening the centre so that exactly one fewer can be
        // expected afterwards.
        int unread = api("notice/notRead", "sessionId", sid).optInt("data");
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), NewsAct.class));
        // system notices show their text (catalog.json notice 2)
        waitFor(() -> shows(act, "本周日凌晨2点至4点系统维护。"));
        clickText(act.getWindow().getDecorView(), "本周日凌晨2点至4点系统维护。");
        Activity desc = open(started(NewsDescAct.class));
        waitFor(() -> text(desc, R.id.tvTitle).equals("系统维护通知"));
        // Opening one notice must lower the unread count by exactly one.
        assertEquals(unread - 1, api("notice/notRead", "sessionId", sid).optInt("data"));
    }
}
