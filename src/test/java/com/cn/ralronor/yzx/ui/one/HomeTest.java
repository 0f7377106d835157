package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.one.act.PrayAct;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab: what it shows from the server and where its parts lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends OneTestBase {

    private static MainAct home() {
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
        assertEquals(3, ((ListView) act.findViewById(R.id.listView_teacher)).getAdapter().getCount());
        assertTrue(shows(act, "春季养肝小常识"));

        click(act, R.id.fl_service_2);
        assertEquals("2", started(ServiceDescAct.class).getStringExtra("id"));

        ListView masters = act.findViewById(R.id.listView_teacher);
        masters.getAdapter().getView(0, null, masters).findViewById(R.id.llItem).performClick();
        assertEquals("1001", started(MasterDesc1Act.class).getStringExtra("mUid"));
    }

    @Test
    public void gridOpensMoreTilesAndEachTileItsScreen() {
        MainAct act = home();
        GridView grid = act.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 7, 0); // 更多服务
        assertEquals(11, grid.getAdapter().getCount());
        grid.performItemClick(null, 8, 0);
        started(PrayAct.class);
        grid.performItemClick(null, 9, 0); // 在线看相
        assertEquals("12", started(ServiceDescAct.class).getStringExtra("id"));
        grid.performItemClick(null, 10, 0); // 收起
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void bannerAdOpensWhatItPointsAt() {
        MainAct act = home();
        AdLoopView ads = act.findViewById(R.id.adLoopView);
        ViewPager pager = (ViewPager) ads.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        int first = pager.getCurrentItem() - pager.getCurrentItem() % 3;
        // ads in catalog.json: 1 master 1001 (type 5), 2 service 1 (type 7), 3 temple service 1 (type 6)
        ((View) pager.getAdapter().instantiateItem(pager, first)).performClick();
        assertEquals("1001", started(MasterDesc1Act.class).getStringExtra("mUid"));
        ((View) pager.getAdapter().instantiateItem(pager, first + 1)).performClick();
        assertEquals("1", started(ServiceDescAct.class).getStringExtra("id"));
    }
}
