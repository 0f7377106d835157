/*
 * Tests the body-and-mind tab's meditation flow against the local test server. meditation builds
 * MainAct, switches to the body tab, and opens MeditationAct only once the ranking and then the
 * grade have loaded. A timed session is set to one minute, started, pushed to its last second by
 * writing the private countdown field, and saved with a reflection. The record screen and the
 * practice-score screen then show it, and the reflection can be edited. A session stopped at once
 * brings a warning and leaves the server count at zero. A picked scene music is saved in
 * SharedAccount, and the tab's help opens UseAct.
 */
package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.UseAct;
import com.cn.ralronor.yzx.ui.main.main2.BodyAndMindFgm;
import com.cn.ralronor.yzx.ui.two.two.act.MeditationAct;
import com.cn.ralronor.yzx.ui.two.two.act.MeditationRecordAct;
import com.cn.ralronor.yzx.ui.two.two.act.MusicAct;
import com.cn.ralronor.yzx.ui.two.two.act.MyPracticeAct;
import com.cn.ralronor.yzx.utils.SharedAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Body and mind: meditate, save the session with a reflection, see and edit the records, see the practice score. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends Users {

    /**
     * Each call builds a new MainAct, so later calls see fresh data from the server.
     */
    private static View bodyTab() {
        MainAct.loadAct = false;
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.rbBody);
        return tab(main, BodyAndMindFgm.class);
    }

    /**
     * Works under any view, such as a list row or a tab's view; it throws if the id is missing or
     * is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens MeditationAct from the tab and waits for the grades. */
    private static Activity meditation() {
        View body = bodyTab();
        // Waiting for the ranking text makes sure the tab's server data is in before the screen is
        // opened.
        waitFor(() -> text(body, R.id.tvRanking).startsWith("您当前的排名"));
        body.findViewById(R.id.llMeditation).performClick();
        Activity act = follow(MeditationAct.class);
        waitFor(() -> "初修".equals(text(act, R.id.tvGrade)));
        return act;
    }

    /** Lets the session's clock run to the last second (the screen counts down once a second). */
    private static void timeLeft(Activity act, int seconds) {
        try {
            // The countdown field is found by name at run time; if it were renamed, this would
            // fail with an AssertionError instead of silently waiting a real minute.
            java.lang.reflect.Field f = MeditationAct.class.getDeclaredField("totalTime");
            f.setAccessible(true);
            f.setInt(act, seconds);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTimedSessionIsSavedWithItsReflectionAndShowsInRecordsAndScore() {
        logIn();
        Activity act = meditation();
        // A new session shows ten minutes until another length is set.
        assertEquals("00:10:00", text(act, R.id.tvTime));
        click(act, R.id.llTiming);
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etText)).setText("1");
        clickDialog(R.id.btnSubmit);
        assertEquals("00:01:00", text(act, R.id.tvTime));
        // Tapping the state row starts the session, and the label switches to 结束 (end).
        click(act, R.id.llState);
        assertEquals("结束", text(act, R.id.tvState));
        // With one second left, the next tick ends the session: the label goes back to 开始 and the
        // reflection dialog opens.
        timeLeft(act, 1);
        waitFor(() -> "开始".equals(text(act, R.id.tvState)));
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etText)).setText("心静如水");
        clickDialog(R.id.btnSubmit);
        waitFor(() -> "打坐记录已保存,修行值+1".equals(lastToast()));

        click(act, R.id.llRecord);
        Activity record = follow(MeditationRecordAct.class);
        // The record totals show one session and one minute.
        waitFor(() -> "1次".equals(text(record, R.id.tvCount)));
        assertEquals("1分钟", text(record, R.id.tvSum));
        ListView rows = record.findViewById(R.id.listView);
        waitFor(() -> items(rows).getCount() == 1);
        assertEquals("心静如水", text(row(rows, 0), R.id.tvExperience));
        // Editing the reflection from the row's icon changes what the server stores.
        row(rows, 0).findViewById(R.id.ivEdit).performClick();
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etText)).setText("渐入佳境");
        clickDialog(R.id.btnSubmit);
        waitFor(() -> "心得修改成功".equals(lastToast()));
        assertEquals("渐入佳境", api("dazuo/pageRecord").optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("experience"));

        View body = bodyTab();
        body.findViewById(R.id.llMyPractice).performClick();
        Activity practice = follow(MyPracticeAct.class);
        // A score of 1 matches the +1 in the save toast; the single log row names the one-minute
        // session.
        waitFor(() -> "1".equals(text(practice, R.id.tvScore)));
        ListView log = practice.findViewById(R.id.listView);
        waitFor(() -> items(log).getCount() == 1);
        assertEquals("打坐1分钟", text(row(log, 0), R.id.tvMessage));
    }

    @Test
    public void aSessionStoppedBeforeAMinuteIsNotRecorded() {
        logIn();
        Activity act = meditation();
        // Two taps start the session and stop it right away, well before a minute.
        click(act, R.id.llState);
        click(act, R.id.llState);
        assertEquals("此次打坐未满一分钟,将不记录,是否停止?",
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvTip)).getText().toString());
        clickDialog(R.id.btnSubmit);
        assertEquals("开始", text(act, R.id.tvState));
        // The server's session count stays at 0, so nothing was recorded.
        assertEquals(0, api("dazuo/statistics").optJSONObject("data").optInt("count"));
    }

    @Test
    public void sceneMusicIsChosenAndTheHelpIsRead() {
        logIn();
        Activity act = meditation();
        click(act, R.id.llMusic);
        Activity music = follow(MusicAct.class);
        ListView list = music.findViewById(R.id.listView);
        // More than one row must load so that row 1 exists.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Picking row 1 stores music id 1 and turns meditation music on in SharedAccount.
        shadowOf(list).performItemClick(1);
        SharedAccount saved = SharedAccount.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.getMeditationId());
        assertTrue(saved.getMeditation());

        View body = bodyTab();
        body.findViewById(R.id.title_sub).performClick();
        Activity use = follow(UseAct.class);
        assertEquals("身心灵说明", text(use, R.id.title));
    }
}
