/*
 * Tests live rooms reached from LiveAct. allRooms finds the all-rooms grid by searching the
 * fragment tree recursively for the LiveTypeFgm whose "title" argument is -1, and waits until the
 * grid's rows are drawn. clickRoom scrolls that grid until a title shows and taps it. started
 * polls for the intent the tap led to, which the test then opens itself. Checks go to the zb/room
 * and user/amount APIs and to StubServer hooks, and otherViewer sets up a second server-side user
 * who acts on the room alongside the test's user.
 */
package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.three.act.LiveAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.three.act.SearchLiveAct;
import com.cn.ralronor.yzx.ui.three.fgm.LiveTypeFgm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Live rooms: list, watch and chat over the socket, leave; the replay of an ended room; a paid room. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends Member {

    /** The "all rooms" tab of LiveAct, once its rooms are in. */
    private static GridView allRooms() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), LiveAct.class));
        LiveTypeFgm[] found = new LiveTypeFgm[1];
        // The fragment, its view and the grid's drawn rows appear at different times, so all three
        // are checked in one poll.
        waitFor(() -> (found[0] = find(((FragmentActivity) act).getSupportFragmentManager())) != null
                && found[0].getView() != null && filled(found[0].getView().findViewById(R.id.gridView)));
        return found[0].getView().findViewById(R.id.gridView);
    }

    /** Whether the grid shows rooms on the screen (laid out with a height, its rows drawn). */
    private static boolean filled(GridView grid) {
        // The rows count only when the grid has a height and its first child holds a room title.
        return grid.getHeight() > 0 && grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.tvTitle) != null;
    }

    private static LiveTypeFgm find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // The all-rooms tab is the LiveTypeFgm created with a "title" argument of -1.
            if (f instanceof LiveTypeFgm && f.getArguments().getInt("title") == -1) {
                return (LiveTypeFgm) f;
            }
            // Searches child fragments depth-first. Unattached fragments, whose host is null, are
            // skipped because their child manager cannot be asked for.
            LiveTypeFgm in = f.getHost() == null ? null : find(f.getChildFragmentManager());
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Scrolls the grid down to the room with that title, as a user does, and taps it. */
    private static void clickRoom(GridView grid, String title) {
        // Selects each position in turn, idling the main looper so the grid lays out. It stops
        // once a text view with the title is on screen, and the check after the loop fails the
        // test if none ever appears.
        for (int i = 0; i < grid.getAdapter().getCount() && textView(grid, title) == null; i++) {
            grid.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView shown = textView(grid, title);
        if (shown == null) {
            throw new AssertionError("no " + title);
        }
        tap(shown);
    }

    private static Intent started() {
        Intent[] out = new Intent[1];
        // nextStarted returns null until the intent has been started, so this keeps polling.
        waitFor(() -> (out[0] = nextStarted()) != null);
        return out[0];
    }

    @Test
    public void watchAFreeRoomChatOverTheSocketAndLeave() throws Exception {
        loggedIn(false, 0);
        clickRoom(allRooms(), "风水答疑直播");
        Intent room = started();
        assertEquals(LivePlayAct.class.getName(), room.getComponent().getClassName());
        Activity act = open(room);
        assertTrue(shows(act.findViewById(R.id.tvName), "林清远"));
        // The server counts the viewer that entered.
        waitFor(() -> shows(act.findViewById(R.id.tvLiveNum), "1人观看"));
        // the master's row has room and its text is light over the black video area
        TextView name = act.findViewById(R.id.tvName);
        assertTrue(name.getWidth() > 0 && name.isShown() && Color.luminance(name.getCurrentTextColor()) > 0.5f);

        EditText et = act.findViewById(R.id.etMessage);
        et.setText("请问大门朝北好吗");
        // The send action on the editor is what posts the message.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View chat = act.findViewById(R.id.listView_chat);
        waitFor(() -> shows(chat, "请问大门朝北好吗"));

        // Another viewer sends 11 香烛 (5 缘分 each): the banner shows their count, the reward grows by it.
        int reward = Integer.parseInt(((TextView) act.findViewById(R.id.tvReward)).getText().toString().replace("缘分 ", ""));
        // Sends 11 gifts of id 2 at 5 each, so the reward must grow by 55.
        assertEquals(1, api("zb/room/giveGift", "sessionId", otherViewer(), "id", "1", "giftId", "2", "num", "11",
                "priceType", "0", "payPwd", PAY_PWD).optInt("code"));
        waitFor(() -> shows(act.findViewById(R.id.llShowGift), "X11"));
        assertEquals("缘分 " + (reward + 55), ((TextView) act.findViewById(R.id.tvReward)).getText().toString());

        click(act, R.id.ivCloseLive);
        waitFor(act::isFinishing);
        // An empty viewer list shows that leaving the room was reported to the server.
        assertEquals(0, api("zb/room/getUsers", "id", "1").optJSONArray("data").length());
    }

    /** The room of the 直播 tab's ad (type 4, room 1): the ad gives its id only, the room's master comes with the room. */
    @Test
    public void aRoomOpenedFromItsAdShowsAndFollowsItsMaster() throws Exception {
        loggedIn(false, 0);
        Activity live = open(new Intent(RuntimeEnvironment.getApplication(), LiveAct.class));
        // The ad loop's first child is its ViewPager, and page 0 is room 1's ad.
        ViewPager ads = (ViewPager) ((ViewGroup) live.findViewById(R.id.adLoopView)).getChildAt(0);
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        ((View) ads.getAdapter().instantiateItem(ads, 0)).performClick();
        Activity act = open(started());
        assertEquals(LivePlayAct.class, act.getClass());
        assertTrue(shows(act.findViewById(R.id.tvName), "林清远"));
        // Following works because the room fetched by its id carries the master.
        click(act, R.id.tvFans);
        waitFor(() -> shows(act.findViewById(R.id.tvFans), "已关注"));
        click(act, R.id.ivCloseLive);
        waitFor(act::isFinishing);
    }

    @Test
    public void anEndedRoomPlaysItsReplay() throws Exception {
        loggedIn(false, 0);
        clickRoom(allRooms(), "合婚择日回放");
        Intent replay = started();
        assertEquals(RebroadcastAct.class.getName(), replay.getComponent().getClassName());
        // An ended room's replay path is passed as the "data" extra.
        assertEquals("/upload/room/3.mp4", replay.getStringExtra("data"));
        open(replay);
    }

    @Test
    public void aPaidRoomOpensWithItsActivationCodeOnly() throws Exception {
        loggedIn(false, 0);
        GridView grid = allRooms();
        clickRoom(grid, "紫微斗数精讲");
        // The access dialog opens asynchronously on tapping the paid room.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.llCode) != null);
        dialog().findViewById(R.id.llCode).performClick();
        dialog().findViewById(R.id.btnNext).performClick();
        ((EditText) dialog().findViewById(R.id.etCode)).setText("WRONG1");
        dialog().findViewById(R.id.btnSubmit).performClick();
        // A wrong code gives a toast and starts no room.
        waitFor(() -> "激活码无效".equals(lastToast()));

        clickRoom(grid, "紫微斗数精讲");
        // isShown makes the wait hold until a dialog is displayed again for the second tap.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.llCode) != null && dialog().isShown());
        dialog().findViewById(R.id.llCode).performClick();
        dialog().findViewById(R.id.btnNext).performClick();
        ((EditText) dialog().findViewById(R.id.etCode)).setText("ZW2018");
        dialog().findViewById(R.id.btnSubmit).performClick();
        Intent room = started();
        assertEquals(LivePlayAct.class.getName(), room.getComponent().getClassName());
        // After the code is accepted, zb/room/get for room 2 answers code 1 for this user.
        assertEquals(1, api("zb/room/get", "sessionId", UserData.getInstance().getSessionId(), "id", "2").optInt("code"));
    }

    @Test
    public void aPaidRoomIsBoughtWithCoinsAndThePayPassword() throws Exception {
        String mobile = loggedIn(true, 0);
        // Credits 0 to the first amount and 300 coins to the second. Paying for the room leaves
        // 280, so it costs 20 coins.
        StubServer.credit(mobile, 0, 300);
        clickRoom(allRooms(), "紫微斗数精讲");
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.llPay) != null);
        dialog().findViewById(R.id.llPay).performClick();
        dialog().findViewById(R.id.btnNext).performClick();
        // llQLB selects paying with 青龙币 coins.
        dialog().findViewById(R.id.llQLB).performClick();                  // 青龙币
        dialog().findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        assertEquals(LivePlayAct.class.getName(), started().getComponent().getClassName());
        assertEquals(280, api("user/amount", "sessionId", UserData.getInstance().getSessionId())
                .optJSONObject("data").optInt("yiCoin"));
    }

    /** A second user, registered and logged in on the server only, with 缘分 and the pay password: their session. */
    private static String otherViewer() throws Exception {
        // A second account with 100 credited and a pay password of its own, so it can send gifts
        // through the API.
        String mobile = registered();
        StubServer.credit(mobile, 100, 0);
        String sid = api("account/login", "mobile", "86-" + mobile, "password", "secret1").optJSONObject("data").optString("sessionId");
        // The code must be requested first, because lastCode reads the code that this request
        // produced.
        api("account/code", "mobile", "86-" + mobile, "type", "3");
        api("user/setPayPwd", "sessionId", sid, "code", StubServer.lastCode(mobile), "newPwd", PAY_PWD);
        return sid;
    }

    @Test
    public void searchFindsRoomsByTitleOrMaster() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), SearchLiveAct.class));
        // Searching for a master's name must find that master's room and leave out another
        // master's room.
        type(act, R.id.etSearch, "周明德");
        click(act, R.id.ivSearch);
        waitFor(() -> shows(act.getWindow().getDecorView(), "紫微斗数精讲"));
        assertTrue(!shows(act.getWindow().getDecorView(), "风水答疑直播"));
    }
}
