package com.cn.ralronor.yzx.utils.cal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.util.ChineseCalendar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.CalendarTool;
import com.cn.ralronor.yzx.utils.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Pop-up picker of a solar or lunar date and a double-hour, shown at the bottom of the screen.
 * Build it, choose the columns with setData and the calendar with setIsLunar, then
 * init().show(anchor). The chosen value goes to the callback as year, month (0-based position
 * in the month column: in a lunar year with a leap month the leap month takes the place after
 * its month), day (0-based), hour (index into hours) and bt (0 solar, 1 lunar).
 */
public class CalendarSelector {

    /**
     * Gets the chosen value.
     */
    public interface ICalendarSelectorCallBack {
        void transmitPeriod(HashMap<String, Integer> result);
    }

    /** Names of the hour column. */
    public String[] hours = Constant.hours;

    private static final int MIN_YEAR = 1901;
    private static final int MAX_YEAR = 2099;
    /** ChineseCalendar's extended year for a Gregorian-numbered lunar year. */
    private static final int EPOCH_OFFSET = 2637;
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七",
            "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
            "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private final Context context;
    private final int layoutId;
    private final String title;
    private final ICalendarSelectorCallBack callBack;

    private boolean showType = true, showYear = true, showMonth = true, showDay = true, showHour = true;
    private boolean isLunar = false;

    private PopupWindow popupWindow;
    private NumberPicker npYear, npMonth, npDay, npHour;

    public CalendarSelector(Context context, int layoutId, String title, ICalendarSelectorCallBack callBack) {
        this.context = context;
        this.layoutId = layoutId;
        this.title = title;
        this.callBack = callBack;
    }

    /**
     * A birthday: the solar/lunar switch, year, month, day, and the hour column when showHour.
     */
    public CalendarSelector setData(boolean showHour) {
        return setData(true, true, true, true, showHour);
    }

    /**
     * Which parts show: the solar/lunar switch, year, month, day, hour. A hidden column keeps
     * its value (today, or the first hour).
     */
    public CalendarSelector setData(boolean showType, boolean showYear, boolean showMonth, boolean showDay,
                                    boolean showHour) {
        this.showType = showType;
        this.showYear = showYear;
        this.showMonth = showMonth;
        this.showDay = showDay;
        this.showHour = showHour;
        return this;
    }

    /**
     * Whether the picker opens on the lunar calendar (default solar).
     */
    public CalendarSelector setIsLunar(boolean isLunar) {
        this.isLunar = isLunar;
        return this;
    }

    /**
     * Builds the pop-up on today's date.
     */
    public CalendarSelector init() {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        RadioGroup rgType = (RadioGroup) view.findViewById(R.id.rgType);
        npYear = (NumberPicker) view.findViewById(R.id.npYear);
        npMonth = (NumberPicker) view.findViewById(R.id.npMonth);
        npDay = (NumberPicker) view.findViewById(R.id.npDay);
        npHour = (NumberPicker) view.findViewById(R.id.npHour);
        for (NumberPicker np : new NumberPicker[]{npYear, npMonth, npDay, npHour}) {
            np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            np.setWrapSelectorWheel(false);
        }
        rgType.setVisibility(showType ? View.VISIBLE : View.GONE);
        npYear.setVisibility(showYear ? View.VISIBLE : View.GONE);
        npMonth.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        npDay.setVisibility(showDay ? View.VISIBLE : View.GONE);
        npHour.setVisibility(showHour ? View.VISIBLE : View.GONE);

        Calendar today = Calendar.getInstance();
        int hour = today.get(Calendar.HOUR_OF_DAY);
        setRange(npHour, 0, hours.length - 1, hours);
        npHour.setValue((hour + 1) / 2 % hours.length);
        setRange(npYear, MIN_YEAR, MAX_YEAR, null);
        if (isLunar) {
            int[] lunar = toLunar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            fill(lunar[0], lunar[1], lunar[2]);
        } else {
            fill(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1);
        }
        rgType.check(isLunar ? R.id.rbLunar : R.id.rbSolar);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean lunar = checkedId == R.id.rbLunar;
                if (lunar == isLunar) {
                    return;
                }
                int[] date = lunar ? toLunar(npYear.getValue(), npMonth.getValue(), npDay.getValue() + 1)
                        : toSolar(npYear.getValue(), npMonth.getValue(), npDay.getValue());
                isLunar = lunar;
                fill(date[0], date[1], date[2]);
            }
        });
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(npYear.getValue(), npMonth.getValue(), npDay.getValue());
            }
        };
        npYear.setOnValueChangedListener(change);
        npMonth.setOnValueChangedListener(change);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                HashMap<String, Integer> result = new HashMap<String, Integer>();
                result.put("year", npYear.getValue());
                result.put("month", npMonth.getValue());
                result.put("day", npDay.getValue());
                result.put("hour", npHour.getValue());
                result.put("bt", isLunar ? 1 : 0);
                if (callBack != null) {
                    callBack.transmitPeriod(result);
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets year, the month position and the day position (0-based), fitting the month and day
     * columns to that year and month of the current calendar.
     */
    private void fill(int year, int monthIndex, int dayIndex) {
        npYear.setValue(year);
        String[] months = isLunar ? lunarMonths(year) : solarMonths();
        setRange(npMonth, 0, months.length - 1, months);
        npMonth.setValue(Math.min(monthIndex, months.length - 1));
        int days;
        if (isLunar) {
            int[] m = lunarMonth(year, npMonth.getValue());
            days = CalendarTool.getLunarMonthDays(year, m[0], m[1] == 1);
        } else {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, npMonth.getValue(), 1);
            days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        String[] dayNames = new String[days];
        for (int i = 0; i < days; i++) {
            dayNames[i] = isLunar ? LUNAR_DAYS[i] : (i + 1) + "日";
        }
        setRange(npDay, 0, days - 1, dayNames);
        npDay.setValue(Math.min(dayIndex, days - 1));
    }

    private static void setRange(NumberPicker np, int min, int max, String[] names) {
        np.setDisplayedValues(null);
        np.setMinValue(min);
        np.setMaxValue(max);
        np.setDisplayedValues(names);
    }

    private static String[] solarMonths() {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = (i + 1) + "月";
        }
        return months;
    }

    /**
     * The month column of a lunar year: 12 months, or 13 with the leap one after its month.
     */
    private static String[] lunarMonths(int year) {
        int leap = CalendarTool.getLeapMonth(year);
        List<String> list = new ArrayList<String>();
        for (int m = 1; m <= 12; m++) {
            list.add(LUNAR_MONTHS[m - 1]);
            if (m == leap) {
                list.add("闰" + LUNAR_MONTHS[m - 1]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * {month (1-based), leap (1 or 0)} of a position in a lunar year's month column.
     */
    private static int[] lunarMonth(int year, int index) {
        int leap = CalendarTool.getLeapMonth(year);
        if (leap == 0 || index < leap) {
            return new int[]{index + 1, 0};
        }
        if (index == leap) {
            return new int[]{leap, 1};
        }
        return new int[]{index, 0};
    }

    /**
     * Solar year, month (0-based) and day of month to lunar {year, month position, day position}.
     */
    private static int[] toLunar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        ChineseCalendar cc = new ChineseCalendar();
        cc.setTimeInMillis(c.getTimeInMillis());
        int ly = cc.get(ChineseCalendar.EXTENDED_YEAR) - EPOCH_OFFSET;
        int lm = cc.get(ChineseCalendar.MONTH) + 1;
        boolean isLeap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        int leap = CalendarTool.getLeapMonth(ly);
        int index = lm - 1;
        if (leap != 0 && (lm > leap || isLeap)) {
            index++;
        }
        ly = Math.max(MIN_YEAR, Math.min(MAX_YEAR, ly));
        return new int[]{ly, index, cc.get(ChineseCalendar.DAY_OF_MONTH) - 1};
    }

    /**
     * Lunar year, month position and day position to solar {year, month (0-based), day position}.
     */
    private static int[] toSolar(int year, int monthIndex, int dayIndex) {
        int[] m = lunarMonth(year, monthIndex);
        ChineseCalendar cc = new ChineseCalendar();
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, year + EPOCH_OFFSET);
        cc.set(ChineseCalendar.MONTH, m[0] - 1);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, m[1]);
        cc.set(ChineseCalendar.DAY_OF_MONTH, dayIndex + 1);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cc.getTimeInMillis());
        int y = Math.max(MIN_YEAR, Math.min(MAX_YEAR, c.get(Calendar.YEAR)));
        return new int[]{y, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1};
    }
}
