/*
 * Tests of the surname tab on the main screen, run under Robolectric against the app's real
 * screens and StubServer. Most tests log in a fresh user through Users.logIn, set a real name with
 * realName, and then reach SurNameFgm's view through surnameTab, which builds a new MainAct on
 * each call. The grid and spellList helpers search the activity's support fragments for the
 * fragment that holds the list, then read each adapter row's JSON "name". Every check on loaded
 * data is wrapped in waitFor, which keeps polling until the condition holds.
 */
package com.cn.ralronor.yzx.ui.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.five.act.EditDataAct;
import com.cn.ralronor.yzx.ui.five.act.FeedBackAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.two.two.act.FamilyNamesAct;
import com.cn.ralronor.yzx.ui.two.two.act.MyCollectSurnameAct;
import com.cn.ralronor.yzx.ui.two.two.act.SurNameAct;
import com.cn.ralronor.yzx.ui.two.two.fgm.SpellSortedFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurNameFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurnameSortedFgm;
import com.cn.ralronor.yzx.widget.index.IndexBar;
import com.cn.ralronor.yzx.widget.index.IndexLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Surname culture: my surname from my name (or what to do without one), collecting it, browsing surnames. */
@RunWith(RobolectricTestRunner.class)
public class SurnameTest extends Users {

    /**
     * Each call builds and sets up a separate MainAct in the same process, so a second call shows
     * whether the tab fills again on a new main screen.
     */
    private static View surnameTab() {
        // The static flag is cleared before every build, so each MainAct starts from the same
        // value whichever test ran first.
        MainAct.loadAct = false;
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.rbSurname);
        // Returns the view of the first SurNameFgm among the main screen's fragments; Users.tab
        // throws AssertionError if there is none.
        return tab(main, SurNameFgm.class);
    }

    /**
     * Reads a TextView under any view, such as a tab or fragment root; Users.text only covers an
     * Activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Sets the real name the way the profile does (MyDataAct -> EditDataAct). */
    private static void realName(String name) {
        // Two MyDataAct instances are opened: this one to start the edit, and a later one to
        // confirm the profile shows the saved name.
        Activity data = open(new Intent(RuntimeEnvironment.getApplication(), MyDataAct.class));
        click(data, R.id.llRealMsg);
        // follow fails unless the next started intent targets EditDataAct.
        Activity edit = follow(EditDataAct.class);
        type(edit, R.id.etMsg, name);
        click(edit, R.id.title_sub);
        waitFor(edit::isFinishing);
        // back on the profile, which fetches the user again
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), MyDataAct.class));
        // The surname tab is read only after this name appears, so the tab's request happens after
        // the server has stored the name.
        waitFor(() -> name.equals(text(again, R.id.tvName)));
    }

    /** The names the pinyin list shows in order: each letter's header, then its surnames. */
    private static java.util.List<String> spellList(FragmentActivity act) {
        // Letter headers and surnames are separate rows, and both keep their text under "name", so
        // one list keeps their on-screen order.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Fragments with no view yet are skipped because they have no list to read.
            if (f instanceof SpellSortedFgm && f.getView() != null) {
                ListView list = f.getView().findViewById(R.id.listView);
                // items unwraps a WrapperListAdapter, so a load-more footer is not counted as a
                // row.
                for (int i = 0; i < items(list).getCount(); i++) {
                    names.add(((org.json.JSONObject) items(list).getItem(i)).optString("name"));
                }
            }
        }
        return names;
    }

    /**
     * Used for the all-surnames screen and for the collection screen alike; it returns the grid of
     * the first SurnameSortedFgm that has a view.
     */
    private static GridView grid(FragmentActivity act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof SurnameSortedFgm && f.getView() != null) {
                return f.getView().findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("no surname grid");
    }

    /**
     * Covers three states of the same tab: no real name, a name whose surname gets the second tip,
     * and a name with a recognised two-character surname.
     */
    @Test
    public void mySurnameFollowsTheRealName() {
        logIn();
        View none = surnameTab();
        waitFor(() -> text(none, R.id.tvNoTip).startsWith("您还没完善信息"));
        none.findViewById(R.id.btnEnter).performClick();
        // nextStarted only reads the started intent and does not open it, so the tab stays in
        // place for the next step.
        assertEquals(MyDataAct.class.getName(), nextStarted().getComponent().getClassName());

        realName("司马光");
        View unknown = surnameTab();
        waitFor(() -> text(unknown, R.id.tvNoTip).startsWith("您的姓氏暂未在系统中"));
        unknown.findViewById(R.id.btnEnter).performClick();
        assertEquals(FeedBackAct.class.getName(), nextStarted().getComponent().getClassName());

        realName("欧阳锋");
        View known = surnameTab();
        waitFor(() -> "欧阳".equals(text(known, R.id.tvSurname)));
        assertEquals("Ouyang", text(known, R.id.tvNameSpell));
        // Once a surname is shown, the enter button is hidden, so this case offers no follow-up
        // screen.
        assertFalse(known.findViewById(R.id.btnEnter).isShown());
    }

    /** The main screen opened again in the same process, the name unchanged, shows my surname again. */
    @Test
    public void mySurnameShowsAgainWhenTheMainScreenIsOpenedAgain() {
        logIn();
        realName("李白");
        View first = surnameTab();
        waitFor(() -> "李".equals(text(first, R.id.tvSurname)));
        View again = surnameTab();
        waitFor(() -> "李".equals(text(again, R.id.tvSurname)));
    }

    /**
     * A fresh user has no earlier collections, so after one collect the grid must hold exactly
     * this surname.
     */
    @Test
    public void mySurnameIsCollectedAndListedInMyCollection() {
        logIn();
        realName("李白");
        View tab = surnameTab();
        waitFor(() -> "李".equals(text(tab, R.id.tvSurname)));
        tab.findViewById(R.id.ibCollect).performClick();
        waitFor(() -> "添加收藏成功".equals(lastToast()));
        tab.findViewById(R.id.llMyCollect).performClick();
        FragmentActivity mine = (FragmentActivity) follow(MyCollectSurnameAct.class);
        GridView collected = grid(mine);
        waitFor(() -> items(collected).getCount() == 1);
        assertEquals("李", ((org.json.JSONObject) items(collected).getItem(0)).optString("name"));
    }

    @Test
    public void surnamesAreListedUnderTheFirstLetterOfTheirPinyin() {
        // This test never calls logIn; browsing starts straight from the tab.
        View tab = surnameTab();
        tab.findViewById(R.id.llFamilyNames).performClick();
        FragmentActivity all = (FragmentActivity) follow(FamilyNamesAct.class);
        GridView names = grid(all);
        // The ranking grid holds five surnames once its data has arrived, and the tab switch waits
        // until then.
        waitFor(() -> items(names).getCount() == 5);
        all.findViewById(R.id.tab_text_2).performClick();
        waitFor(() -> spellList(all).contains("李"));
        java.util.List<String> spell = spellList(all);
        // In the pinyin list each letter's header comes immediately before its surnames, so the
        // row just before a surname is its header.
        assertEquals("L", spell.get(spell.indexOf("李") - 1));
        assertEquals("O", spell.get(spell.indexOf("欧阳") - 1));
        // L (12th of the index's 27 letters) on the index beside the list brings 李's row onto the page
        IndexBar bar = ((IndexLayout) all.findViewById(R.id.indexLayout)).getIndexBar();
        // The y value assumes 27 equal slots and lands in the middle of the 12th (index 11). For
        // example, with a bar height of 270 it touches y = 115, inside the 110–120 slot.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 11.5f / 27, 0));
        ListView list = ((View) bar.getParent().getParent()).findViewById(R.id.listView);
        // Being found is not enough: the row must also be shown with a height above zero, which
        // means the list scrolled it into the laid-out page.
        waitFor(() -> textView(list, "李") != null && textView(list, "李").isShown() && textView(list, "李").getHeight() > 0);
    }

    @Test
    public void surnamesAreBrowsedByRanking() {
        View tab = surnameTab();
        tab.findViewById(R.id.llFamilyNames).performClick();
        FragmentActivity all = (FragmentActivity) follow(FamilyNamesAct.class);
        GridView names = grid(all);
        waitFor(() -> items(names).getCount() == 5);
        // Clicks the third grid item, index 2, which must open SurNameAct for 张.
        shadowOf(names).performItemClick(2);
        Activity zhang = follow(SurNameAct.class);
        waitFor(() -> "张".equals(text(zhang, R.id.tvSurname)));
    }
}
