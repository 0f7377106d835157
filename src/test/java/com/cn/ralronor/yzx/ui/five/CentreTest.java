/*
 * Tests the personal centre's other entries against the local test server. Most tests log in
 * first, then reach a screen either through mineTab, which builds a fresh MainAct and switches it
 * to the mine tab, or by opening the activity directly. Each check looks at what the screens show
 * (toasts, list rows, labels) and, where data changes, at what the server returns through api. The
 * cases are addresses (add with a region, make default, open for editing, delete), about us
 * (version check and feedback), the service centre (contact and a problem's detail), followed
 * masters (list and unfollow) and collected goods.
 */
package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.AboutUsAct;
import com.cn.ralronor.yzx.ui.five.act.AddAddressAct;
import com.cn.ralronor.yzx.ui.five.act.AddressManageAct;
import com.cn.ralronor.yzx.ui.five.act.CollectionsAct;
import com.cn.ralronor.yzx.ui.five.act.FeedBackAct;
import com.cn.ralronor.yzx.ui.five.act.FollowAct;
import com.cn.ralronor.yzx.ui.five.fgm.CollectIntheFgm;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.five.act.SelectAddressAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.five2.act.CommonProblemDescAct;
import com.cn.ralronor.yzx.ui.main.FiveFgm;
import com.cn.ralronor.yzx.utils.AreaUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre's other entries: shipping addresses, about us (version, feedback), the service centre. */
@RunWith(RobolectricTestRunner.class)
public class CentreTest extends Users {

    /** The mine tab's view, after the main screen switched to it. */
    private static View mineTab() {
        // A static flag, so it is set before every build instead of keeping whatever value another
        // test left.
        MainAct.loadAct = false;
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.rbMine);
        return tab(main, FiveFgm.class);
    }

    @Test
    public void addressIsAddedWithItsRegionThenMadeDefaultAndDeleted() {
        logIn();
        Activity data = open(new Intent(RuntimeEnvironment.getApplication(), MyDataAct.class));
        click(data, R.id.llAddress);
        Activity manage = follow(AddressManageAct.class);
        click(manage, R.id.btnAdd);
        Activity add = follow(AddAddressAct.class);
        type(add, R.id.etName, "张三");
        type(add, R.id.etMobile, "13800001111");
        type(add, R.id.etCode, "100000");
        type(add, R.id.etAddress, "长安街1号");
        click(add, R.id.btnSave);
        // Every field except the region is filled, so the region toast shows that check comes
        // before any request.
        assertEquals("请选择地区", lastToast());

        // AreaUtils fills its provinces asynchronously; opening the picker before that would show
        // an empty list.
        waitFor(() -> !AreaUtils.getInstance().provinces.isEmpty());
        click(add, R.id.tvSSQ);
        Intent pick = nextStarted();
        Activity select = open(pick);
        ListView regions = select.findViewById(R.id.listView);
        // Clicking row 0 either moves the picker down one level or, at the last level, finishes
        // it, so the loop picks the first entry at every level.
        while (!select.isFinishing()) {
            shadowOf(regions).performItemClick(0);
        }
        // The picker's result is delivered to AddAddressAct by hand, as Robolectric does not do it
        // between separately built activities.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        String region = text(add, R.id.tvSSQ);
        // The first province in the region data makes the label start with 北京市; the label itself
        // is the failure message.
        assertTrue(region, region.startsWith("北京市"));
        click(add, R.id.btnSave);
        waitFor(add::isFinishing);
        assertEquals("添加成功", lastToast());

        // A second address is added straight through the API with isChoice 0, so the list holds
        // two rows and the new one is not the default.
        api("address/add", "name", "李四", "mobile", "86-13900002222", "code", "200000", "sheng", "上海市",
                "shi", "上海市", "qu", "黄浦区", "address", "南京路2号", "isChoice", "0");
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), AddressManageAct.class));
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> items(rows).getCount() == 2);
        // Row 0 is the address saved through the screen, in the order the server lists them.
        assertTrue(((TextView) row(rows, 0).findViewById(R.id.tvAddress)).getText().toString().contains("长安街1号"));

        // tap climbs to the nearest clickable parent, so the label works even if only its row
        // takes clicks.
        tap(textView(row(rows, 1), "默认地址"));
        waitFor(() -> "修改成功".equals(lastToast()));
        // After making the API-added address the default, the server lists it first with isChoice
        // 1.
        JSONArray stored = api("address/page").optJSONObject("data").optJSONArray("list");
        assertEquals("李四", stored.optJSONObject(0).optString("name"));
        assertEquals(1, stored.optJSONObject(0).optInt("isChoice"));

        // Tapping the address text opens that address in AddAddressAct, filled in with its name.
        tap(textView(list.getWindow().getDecorView(), "南京路2号"));
        assertEquals("李四", text(follow(AddAddressAct.class), R.id.etName));

        // Deleting needs the confirm dialog; then both the list and the server drop to one
        // address.
        tap(textView(row(rows, 0), "删除"));
        clickDialog(R.id.btnSubmit);
        waitFor(() -> items(rows).getCount() == 1);
        assertEquals(1, api("address/page").optJSONObject("data").optJSONArray("list").length());
    }

    @Test
    public void aboutUsFindsTheNewerVersionAndTakesFeedback() {
        logIn();
        mineTab().findViewById(R.id.user_home_about).performClick();
        Activity about = follow(AboutUsAct.class);
        // The installed version reads 1.0; the server offers 1.1, so the check relabels the row
        // and opens an update dialog.
        assertEquals("版本1.0", text(about, R.id.tvVersion));
        click(about, R.id.llVersion);
        waitFor(() -> text(about, R.id.tvVersion).startsWith("新版本"));
        assertEquals("新版本(1.1)", text(about, R.id.tvVersion));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(about, R.id.llFeedBack);
        Activity feed = follow(FeedBackAct.class);
        // Saving with no text is refused on the device with a toast, before any request.
        click(feed, R.id.btnSave);
        assertEquals("请先输入您的意见", lastToast());
        type(feed, R.id.etContent, "希望增加夜间模式");
        click(feed, R.id.btnSave);
        waitFor(feed::isFinishing);
        assertEquals("提交成功,感谢您的意见", lastToast());
    }

    @Test
    public void serviceCentreShowsTheContactAndAnswersAProblem() {
        mineTab().findViewById(R.id.llService).performClick();
        Activity service = follow(ServiceAct.class);
        waitFor(() -> !text(service, R.id.tvContact).isEmpty());
        ListView problems = service.findViewById(R.id.listView);
        // The adapter stays null until the first reply arrives, so it is checked before its count.
        waitFor(() -> problems.getAdapter() != null && items(problems).getCount() > 0);
        String title = ((TextView) row(problems, 0).findViewById(R.id.tvTitle)).getText().toString();
        row(problems, 0).performClick();
        Activity desc = follow(CommonProblemDescAct.class);
        // The detail screen loads its title separately and must match the tapped row; the next
        // line makes sure two empty strings cannot pass.
        waitFor(() -> title.equals(text(desc, R.id.tvTitle)));
        assertFalse(title.isEmpty());
    }

    @Test
    public void followedMasterIsListedAndUnfollowed() {
        logIn();
        // Following a master through the API beforehand gives the follow list exactly one row.
        api("master/addFans", "mUid", "1001");
        mineTab().findViewById(R.id.user_home_follow).performClick();
        Activity follow = follow(FollowAct.class);
        ListView masters = follow.findViewById(R.id.listView);
        waitFor(() -> items(masters).getCount() == 1);
        assertTrue(shows(row(masters, 0), "林清远"));
        // Unfollowing needs the confirm dialog, and afterwards the server's follow list is empty.
        row(masters, 0).findViewById(R.id.btnFollow).performClick();
        clickDialog(R.id.btnSubmit);
        waitFor(() -> "取消关注成功".equals(lastToast()));
        assertEquals(0, api("fans/pageMaster").optJSONObject("data").optJSONArray("list").length());
    }

    @Test
    public void collectedGoodsAreListed() {
        logIn();
        api("goods/collect", "id", "1");
        mineTab().findViewById(R.id.user_home_collection).performClick();
        android.support.v4.app.FragmentActivity act = (android.support.v4.app.FragmentActivity) follow(CollectionsAct.class);
        // A one-element array holds the view found across polls, since the lambda can only capture
        // effectively final locals.
        View[] goods = new View[1];
        waitFor(() -> {
            // The collection fragment's view may not exist yet, so each poll searches the
            // fragments again until it appears and its list has the one collected item.
            for (android.support.v4.app.Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (f instanceof CollectIntheFgm && f.getView() != null) {
                    goods[0] = f.getView();
                }
            }
            return goods[0] != null && items((ListView) goods[0].findViewById(R.id.listView)).getCount() == 1;
        });
        assertTrue(shows(row((ListView) goods[0].findViewById(R.id.listView), 0), "小叶紫檀手串"));
    }
}
