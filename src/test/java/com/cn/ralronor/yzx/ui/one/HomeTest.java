/*
 * Checks the home tab of the main screen: the featured services, masters and articles it shows,
 * the service grid with its expand and collapse tiles, and the banner ads with their targets.
 * home() builds the main screen and waits until all three server sections are shown, so every test
 * starts from a loaded page. tapAd finds an ad's position by type in the ads/list reply and clicks
 * the pager page at that position. buyTheBannersVideoAndRoom runs two purchases through the
 * cashier dialog and the pay-password keypad. The two purchase tests differ only in the pay way
 * chosen and in how the account is credited.
 */
package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.one.v4.EditCouponsAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home tab: what it shows from the server and where its parts lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends OneTestBase {

    private static MainAct home() {
        // setup() runs the full lifecycle so the home fragments start their requests before the
        // wait below.
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // catalog.json: the featured services, the masters and the three newest articles
        waitFor(() -> text(act, R.id.tvName3).equals("姓名学") && shows(act, "林清远") && shows(act, "十二时辰与人体经络"));
        return act;
    }

    @Test
    public void showsTheServersContentAndOpensServicesAndMasters() {
        MainAct act = home();
        assertEquals("风水堪舆", text(act, R.id.tvName1));
        assertEquals("以出生时辰排盘，详批一生运势", text(act, R.id.tvEffect2));
        // The masters list must hold exactly three rows.
        assertEquals(3, ((ListView) act.findViewById(R.id.listView_teacher)).getAdapter().getCount());
        assertTrue(shows(act, "春季养肝小常识"));

        click(act, R.id.fl_service_2);
        // The second featured service must start the service screen with id "2" as a string extra.
        assertEquals("2", started(ServiceDescAct.class).getStringExtra("id"));

        ListView masters = act.findViewById(R.id.listView_teacher);
        // Row 0 is built from the adapter and its llItem clicked, so the click goes through the
        // listener that the adapter sets.
        masters.getAdapter().getView(0, null, masters).findViewById(R.id.llItem).performClick();
        assertEquals("1001", started(MasterDesc1Act.class).getStringExtra("mUid"));
    }

    @Test
    public void gridOpensMoreTilesAndEachTileItsScreen() {
        MainAct act = home();
        GridView grid = act.findViewById(R.id.gridView);
        // Collapsed, the grid holds 8 tiles and position 7 expands it; expanded, it holds 11, with
        // positions 8 to 10 shown and position 10 collapsing it back to 8.
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 7, 0); // 更多服务
        assertEquals(11, grid.getAdapter().getCount());
        // Position 8 in the expanded grid must open the prayer screen.
        grid.performItemClick(null, 8, 0);
        started(PrayAct.class);
        grid.performItemClick(null, 9, 0); // 在线看相
        assertEquals("12", started(ServiceDescAct.class).getStringExtra("id"));
        grid.performItemClick(null, 10, 0); // 收起
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void theServiceTilesOpenTheirServicesWithTheirMasters() {
        MainAct act = home();
        GridView grid = act.findViewById(R.id.gridView);
        grid.performItemClick(null, 7, 0); // 更多服务
        // 视频算命, 流年测运 and 在线看相
        int[] tiles = {3, 6, 9};
        // Parallel to tiles: the service opened from tiles[i] must show names[i].
        String[] names = {"视频算命", "流年测运", "在线看相"};
        for (int i = 0; i < tiles.length; i++) {
            grid.performItemClick(null, tiles[i], 0);
            Activity service = open(started(ServiceDescAct.class));
            // Each of these services must list exactly two masters before its name is checked.
            waitFor(() -> ((ListView) service.findViewById(R.id.listView)).getAdapter().getCount() == 2);
            assertTrue(shows(service, names[i]));
        }
    }

    /** Taps the banner's ad of the type (catalog.json: an ad of each type that the banner handles). */
    private static void tapAd(MainAct act, int type) {
        // The loop view's first child is taken as its ViewPager.
        AdLoopView ads = act.findViewById(R.id.adLoopView);
        ViewPager pager = (ViewPager) ads.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        // The first ad of the type in the reply is used; an AssertionError is thrown if the reply
        // has none.
        JSONArray list = api("ads/list").optJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("type") == type) {
                // pager position i shows ad i
                ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
                return;
            }
        }
        throw new AssertionError("no ad of type " + type);
    }

    @Test
    public void bannerAdOpensWhatItPointsAt() throws Exception {
        MainAct act = home();
        // Each ad type leads somewhere else: type 5 to master 1001, type 7 to service "1", type 1
        // to an H5 page, and type 9 to the coupon screen.
        tapAd(act, 5);
        assertEquals("1001", started(MasterDesc1Act.class).getStringExtra("mUid"));
        tapAd(act, 7);
        assertEquals("1", started(ServiceDescAct.class).getStringExtra("id"));
        tapAd(act, 1);
        // ad 4's page is 5 (its "ids")
        assertTrue(page(open(started(H5Act.class))).contains("<h1>新人专享：命理风水咨询一折起</h1>"));
        tapAd(act, 9);
        started(EditCouponsAct.class);
    }

    @Test
    public void bannerAdsSellTheirVideoAndTheirLiveRoom() {
        String mobile = member(false, "123456");
        // Credits 100 to the wallet; the video at 30 and the room at 20 leave 100 − 30 − 20 = 50.
        StubServer.credit(mobile, 100, 0);
        buyTheBannersVideoAndRoom(R.id.llLuck);
        assertEquals(50.0, api("user/amount", "sessionId", UserData.getInstance().getSessionId())
                .optJSONObject("data").optDouble("balance"), 0.001);
    }

    @Test
    public void bannerAdsSellTheirVideoAndTheirLiveRoomForCoinsToo() {
        String mobile = member(false, "123456");
        // The same purchases paid in coins: 100 coins credited, 50 left afterwards.
        StubServer.credit(mobile, 0, 100);
        buyTheBannersVideoAndRoom(R.id.llQLB);
        assertEquals(50, api("user/amount", "sessionId", UserData.getInstance().getSessionId())
                .optJSONObject("data").optInt("yiCoin"));
    }

    /** Buys video 2 (30) and room 2 (20) from the home banner, paying each in the cashier's way given (缘分 or 青龙币). */
    private static void buyTheBannersVideoAndRoom(int way) {
        MainAct act = home();
        // video 2: the pay-to-watch notice, then the cashier
        tapAd(act, 3);
        // Both parts are waited on, because the latest dialog can be null, or be another dialog,
        // before the notice appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        dialogClick(R.id.btnPay);
        pay(way);
        // shown() consumes one started intent per check and drops others, so the wait passes over
        // screens started before the player.
        waitFor(() -> shown(VideoPlayAct.class) != null);
        // room 2: how to watch (pay), then the cashier
        tapAd(act, 4);
        // The room's how-to-watch dialog must be up before its pay option is chosen.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llPay) != null);
        dialogClick(R.id.llPay);
        dialogClick(R.id.btnNext);
        pay(way);
        waitFor(() -> shown(LivePlayAct.class) != null);
    }

    /**
     * Chooses the pay way in the cashier, confirms, and types the pay password that member() set
     * for these tests.
     */
    private static void pay(int way) {
        dialogClick(way);
        dialogClick(R.id.btnPay);
        enterPayPwd("123456");
    }

    /** The next started screen when it is of the class, else null (others are passed over). */
    private static Intent shown(Class<?> cls) {
        // nextStarted() is called once per check, so an intent of another class is consumed and
        // dropped rather than seen again.
        Intent i = nextStarted();
        return i != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
    }
}
