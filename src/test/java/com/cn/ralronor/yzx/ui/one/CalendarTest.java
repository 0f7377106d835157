package com.cn.ralronor.yzx.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.ui.one.act.CalendarAct;
import com.othershe.calendarview.weiget.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The almanac: a chosen day's lunar date, year and do/avoid lists, and the recommended goods. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends OneTestBase {

    @Test
    public void chosenDayShowsItsAlmanacAndGoodsAreRecommended() {
        Activity act = open(new Intent(RuntimeEnvironment.getApplication(), CalendarAct.class));
        waitFor(() -> text(act, R.id.tvLunar).startsWith("农历") && text(act, R.id.tvLunar).length() > 2);
        assertEquals(3, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());

        // swipe to February 2024 and tap the 10th (a Saturday: row 2, last column): 甲辰年正月初一,
        // a 甲辰 day in the 寅 month, so a 满 day (catalog.json almanac)
        CalendarView calendar = act.findViewById(R.id.calendar);
        calendar.setCurrentItem((2024 - 1901) * 12 + 1, false);
        waitFor(() -> text(act, R.id.title).equals("2024年2月"));
        tap(calendar, 6, 1);
        waitFor(() -> text(act, R.id.tvLunar).equals("农历正月初一"));
        assertEquals("甲辰(龙)年", text(act, R.id.tvDesc));
        assertEquals("祭祀   祈福   开市   ", text(act, R.id.tvYi));
        assertEquals("动土   栽种   服药   ", text(act, R.id.tvJi));

        click(act, R.id.tvMore);
        started(SearchShopAct.class);
    }

    /** Taps the day cell in a column and row of the month the calendar shows. */
    private static void tap(CalendarView calendar, int col, int row) {
        waitFor(() -> page(calendar) != null);
        View page = page(calendar);
        float head = 32 * page.getResources().getDisplayMetrics().density;
        float x = page.getWidth() / 7f * (col + 0.5f);
        float y = head + (page.getHeight() - head) / 6f * (row + 0.5f);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(page.getWidth() > 0);
    }

    private static View page(CalendarView calendar) {
        calendar.requestLayout();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View v = calendar.getChildAt(i);
            if (v.getWidth() > 0 && v.getLeft() == calendar.getScrollX()) {
                return v;
            }
        }
        return null;
    }
}
