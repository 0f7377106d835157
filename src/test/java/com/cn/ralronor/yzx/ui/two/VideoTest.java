/*
 * Drives the app's video screens under Robolectric against the local server that the Member
 * helpers call, logging a fresh user in wherever a test needs a session. Tests open activities
 * directly, or follow the intents their clicks started through nextStarted(), and use waitFor to
 * wait out asynchronous loads. They then check both the screen and the server's state, read back
 * through api calls: like flags, balances, coins, collections. Finding a tab runs from the
 * ViewPager page title, through the VideoTypeFgm whose "title" argument is the service id, to that
 * fragment's grid. The payment tests share one order: click the item, confirm the notice dialog,
 * pick a method in the pay dialog, then type on the keypad.
 */
package com.cn.ralronor.yzx.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.ui.five.act.MyClassAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.VideoListAct;
import com.cn.ralronor.yzx.ui.one.one2.act.VideoSchoolAct;
import com.cn.ralronor.yzx.ui.two.act.SearchVideoAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.ui.two.fgm.VideoTypeFgm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The video school: browse by service, open, like, collect, play, buy with 缘分, my courses, search. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends Member {
    /** The services of stubs/server/catalog.json by id: one tab each. */
    private static final String[] NAMES = {"", "风水堪舆", "紫微斗数", "姓名学", "八字合婚", "择日"};

    /**
     * Opens a new video school activity on each call; the tests log in first so that a session
     * exists when it loads.
     */
    private static Activity school() {
        return open(new Intent(RuntimeEnvironment.getApplication(), VideoSchoolAct.class));
    }

    /** The grid of the service tab (serviceId) once its videos are in. */
    private static GridView tab(Activity act, String serviceId) {
        ViewPager pager = act.findViewById(R.id.viewPager);
        // The tabs come from a load, so this waits until the pager has at least one page before
        // searching its titles.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Swipes to the service's tab, as a user picks it.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The parsed id indexes NAMES, so "2" is compared with entry 2. The loop does not
            // break, so the last matching page wins, and with no match the current page stays.
            if (NAMES[Integer.parseInt(serviceId)].equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                pager.setCurrentItem(i, false);
            }
        }
        // A one-element array lets the waitFor lambda store the fragment it found, since a lambda
        // can only capture effectively final locals.
        VideoTypeFgm[] found = new VideoTypeFgm[1];
        // All three must hold at once: a fragment with the matching id is attached, its view
        // exists, and its grid has rows.
        waitFor(() -> (found[0] = find(((FragmentActivity) act).getSupportFragmentManager(), serviceId)) != null
                && found[0].getView() != null
                && filled(found[0].getView().findViewById(R.id.gridView)));
        return found[0].getView().findViewById(R.id.gridView);
    }

    /**
     * The grid counts as filled only when it has a row and a freshly built first row contains
     * tvName.
     */
    private static boolean filled(GridView grid) {
        return grid.getAdapter().getCount() > 0 && grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvName) != null;
    }

    /**
     * Searches depth first, returning the first VideoTypeFgm whose "title" argument equals
     * serviceId, whether it sits in this manager or in any nested child manager.
     */
    private static VideoTypeFgm find(FragmentManager fm, String serviceId) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof VideoTypeFgm && serviceId.equals(f.getArguments().getString("title"))) {
                return (VideoTypeFgm) f;
            }
            // Fragments with no host are not searched for children.
            VideoTypeFgm in = f.getHost() == null ? null : find(f.getChildFragmentManager(), serviceId);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Clicks the item of the grid that shows the name (a view of its own from the adapter). */
    private static void clickItem(GridView grid, String name) {
        // Builds a fresh view for each position with getView(i, null, grid) rather than reading
        // the grid's children, so rows that are not laid out are reached too.
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View item = a.getView(i, null, grid);
            if (shows(item, name)) {
                // The click goes to llItem inside the built view, so it only works if the adapter
                // sets the click listener on that child.
                item.findViewById(R.id.llItem).performClick();
                return;
            }
        }
        // Fails the test, naming the missing video.
        throw new AssertionError("no " + name);
    }

    @Test
    public void aMastersPageShowsTheirVideosAndMoreListsOnlyThemNewestFirst() throws Exception {
        // A session exists, so the screens that follow load as a logged-in user.
        loggedIn(false, 0);
        Activity service = open(new Intent(RuntimeEnvironment.getApplication(), ServiceDescAct.class).putExtra("id", "1"));
        ListView masters = service.findViewById(R.id.listView);
        // Service "1" must list exactly one master before the row is clicked.
        waitFor(() -> masters.getAdapter().getCount() == 1);
        // performClick on the built row view, not a ListView item click, so it relies on a
        // listener the adapter set on the row.
        masters.getAdapter().getView(0, null, masters).performClick();      // 林清远
        Activity master = open(nextStarted());
        waitFor(() -> shows(master.findViewById(R.id.listView), "阳宅风水入门"));
        assertEquals(View.VISIBLE, master.findViewById(R.id.llVideoTop).getVisibility());
        click(master, R.id.tvVideoMore);
        Activity act = open(nextStarted());
        assertEquals(VideoListAct.class, act.getClass());
        // The first fragment of VideoListAct is taken as the newest-first list.
        Fragment newest = ((FragmentActivity) act).getSupportFragmentManager().getFragments().get(0);
        // The wait asks for at least 2 because the adapter's count can include header and footer
        // rows.
        waitFor(() -> newest.getView() != null && ((ListView) newest.getView().findViewById(R.id.listView)).getAdapter().getCount() >= 2);
        ListView list = newest.getView().findViewById(R.id.listView);
        // Taking away the headers and footers leaves only videos: exactly 2, so only this master's
        // videos are listed.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // Rows are offset by the header count; the later video must come first and the other
        // second.
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "择日实战：嫁娶与开业"));
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), "阳宅风水入门"));
    }

    private static boolean liked(String sid) {
        try {
            // Asks the server whether video 1 is liked under this session.
            return api("video/get", "sessionId", sid, "id", "1").optJSONObject("data").optBoolean("zan");
        } catch (Exception e) {
            // Rethrows the checked exception as an AssertionError so the call can sit inside a
            // lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void openAFreeVideoLikeCollectAndPlay() throws Exception {
        loggedIn(false, 0);
        Activity act = school();
        clickItem(tab(act, "1"), "阳宅风水入门");
        Intent play = nextStarted();
        // Opening a video from the grid starts VideoPlayAct.
        assertEquals(VideoPlayAct.class.getName(), play.getComponent().getClassName());
        Activity video = open(play);
        waitFor(() -> shows(video.findViewById(R.id.tvName), "阳宅风水入门"));
        // The session is read once and reused for the server checks that follow.
        String sid = UserData.getInstance().getSessionId();
        click(video, R.id.llZan);
        waitFor(() -> liked(sid));
        // 13 is the like count the server holds after this single like.
        assertEquals(13, api("video/get", "sessionId", sid, "id", "1").optJSONObject("data").optInt("zanNum"));
        click(video, R.id.llCollection);
        // dialog() is checked for null first because it returns null until some dialog has been
        // shown.
        waitFor(() -> dialog() != null && shows(dialog(), "您已成功收藏该视频"));
        JSONObject mine = api("collect/pageVideos", "sessionId", UserData.getInstance().getSessionId());
        // The collected video must be the first entry of this user's collection list.
        assertEquals("阳宅风水入门", mine.optJSONObject("data").optJSONArray("list").optJSONObject(0).optString("name"));

        click(video, R.id.ivPlay);
        Intent player = nextStarted();
        assertEquals(PlayVideoAct.class.getName(), player.getComponent().getClassName());
        // Playing starts PlayVideoAct with the video's upload path somewhere in its extras.
        assertTrue(player.getExtras().toString().contains("/upload/video/1.mp4"));
    }

    @Test
    public void buyAPaidVideoWithBalanceThenItIsInMyCourses() throws Exception {
        // Pay password set and 100 in balance, enough for the 30.0 price checked below.
        loggedIn(true, 100);
        Activity act = school();
        clickItem(tab(act, "2"), "紫微斗数十四主星详解");
        // The notice dialog's btnPay opens the pay dialog, after which dialog() returns that newer
        // dialog.
        dialog().findViewById(R.id.btnPay).performClick();          // the "pay to watch" notice
        View pay = dialog();
        assertTrue(shows(pay.findViewById(R.id.tvPrice), "30.0"));
        pay.findViewById(R.id.llLuck).performClick();                 // 缘分
        pay.findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        Intent[] started = new Intent[1];
        // Payment completes asynchronously, so this waits until a started intent appears, storing
        // it through the one-element array.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(VideoPlayAct.class.getName(), started[0].getComponent().getClassName());
        // 100 less the 30 price leaves 70; the delta allows for double rounding.
        assertEquals(70.0, api("user/amount", "sessionId", UserData.getInstance().getSessionId())
                .optJSONObject("data").optDouble("balance"), 0.001);

        Activity video = open(started[0]);
        // Once paid, the video page shows the course details.
        waitFor(() -> shows(video.findViewById(R.id.tvDetails), "十四主星"));

        Activity courses = open(new Intent(RuntimeEnvironment.getApplication(), MyClassAct.class));
        // The bought video then appears in the user's courses.
        waitFor(() -> shows(courses.getWindow().getDecorView(), "紫微斗数十四主星详解"));
    }

    @Test
    public void buyAPaidVideoWithCoinsSendsThePayPassword() throws Exception {
        String mobile = loggedIn(true, 0);
        // Credits 100 coins and no balance, so only the coin payment can succeed.
        StubServer.credit(mobile, 0, 100);
        Activity act = school();
        clickItem(tab(act, "2"), "紫微斗数十四主星详解");
        dialog().findViewById(R.id.btnPay).performClick();
        View pay = dialog();
        pay.findViewById(R.id.llQLB).performClick();                  // 青龙币
        pay.findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(VideoPlayAct.class.getName(), started[0].getComponent().getClassName());
        // The coins drop from 100 to 70, so the purchase was taken in coins.
        assertEquals(70, api("user/amount", "sessionId", UserData.getInstance().getSessionId())
                .optJSONObject("data").optInt("yiCoin"));
    }

    @Test
    public void buyingWithoutPayPasswordOrMoneyAsksToSetItOrRecharge() throws Exception {
        loggedIn(false, 0);
        Activity act = school();
        GridView grid = tab(act, "2");
        clickItem(grid, "紫微斗数十四主星详解");
        // No pay password is set, so pressing pay in the pay dialog shows the set-password message
        // instead of the keypad.
        dialog().findViewById(R.id.btnPay).performClick();
        dialog().findViewById(R.id.llLuck).performClick();
        dialog().findViewById(R.id.btnPay).performClick();
        assertTrue(shows(dialog(), "支付密码未设置,请先设置支付密码"));

        // With a pay password but an empty wallet the server answers 4: the recharge dialog.
        String mobile = loggedIn(true, 0);
        // A second user is registered and logged in, but the same activity and grid from the first
        // user are reused for the retry.
        clickItem(grid, "紫微斗数十四主星详解");
        dialog().findViewById(R.id.btnPay).performClick();
        dialog().findViewById(R.id.llLuck).performClick();
        dialog().findViewById(R.id.btnPay).performClick();
        enterPayPwd();
        // The insufficient-funds message arrives only after the server answers, hence the wait.
        waitFor(() -> shows(dialog(), "您的缘分不足,请先去充值"));
        dialog().findViewById(R.id.btnSubmit).performClick();
        Intent recharge = nextStarted();
        assertEquals(RechargeAct.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen is opened with type 0.
        assertEquals(0, recharge.getExtras().getInt("type"));
    }

    @Test
    public void searchFindsByKeyword() {
        // Searching needs no login here.
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), SearchVideoAct.class));
        type(act, R.id.etSearch, "择日");
        click(act, R.id.ibSearch);
        waitFor(() -> shows(act.getWindow().getDecorView(), "择日实战"));
        // Only the keyword's video is listed; the other catalog video must not show.
        assertTrue(!shows(act.getWindow().getDecorView(), "阳宅风水入门"));
    }

    @Test
    public void aFoundVideoIsLikedFromItsRow() throws Exception {
        loggedIn(false, 0);
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), SearchVideoAct.class));
        type(act, R.id.etSearch, "择日");
        click(act, R.id.ibSearch);
        ListView list = act.findViewById(R.id.listView);
        waitFor(() -> shows(list, "择日实战"));
        // Reads the count before the click so the check below does not depend on the starting
        // number.
        int likes = likes(list);
        // Clicks llZan in a freshly built first row after the headers, relying on the adapter's
        // listener on that child.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.llZan).performClick();
        // A newly built row must show exactly one more like, so the adapter's data was updated,
        // not just the old view.
        waitFor(() -> likes(list) == likes + 1);
    }

    /** The like count that the list's first row shows. */
    private static int likes(ListView list) {
        // Builds the first row after the headers; parseInt throws if tvZanNum does not hold a
        // whole number.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return Integer.parseInt(((TextView) row.findViewById(R.id.tvZanNum)).getText().toString());
    }
}
