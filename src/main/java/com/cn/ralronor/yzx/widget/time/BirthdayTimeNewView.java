/*
 * Shows a CalendarSelector titled "选择日期" and turns the picked values into a labelled date string.
 * The listener receives that string and the numbers. setShowHour must be called before show to
 * take effect.
 */
package com.cn.ralronor.yzx.widget.time;

import android.content.Context;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.CalendarTool;
import com.cn.ralronor.yzx.utils.cal.CalendarSelector;

import java.util.HashMap;

public class BirthdayTimeNewView {
	private CalendarSelector mCalendarSelector;
	private BDResultListener listener;
	boolean showHour=true;
	public void setShowHour(boolean show){

		showHour=show;

	}
	public void show(Context context, View v) {
		mCalendarSelector = new CalendarSelector(context, R.layout.p_calendar_selector,"选择日期",  new CalendarSelector.ICalendarSelectorCallBack() {
			@Override
			public void transmitPeriod(HashMap<String, Integer> date) {
				// Every key read here must be present in the map, because a missing value throws
				// NullPointerException when it is unboxed.
				Integer year = date.get("year");
				// The selector gives zero-based month and day indexes, so index 2 becomes month 3.
				Integer month = date.get("month") + 1;
				Integer day = date.get("day") + 1;
				Integer hour = date.get("hour");
				Integer bt = date.get("bt");//0 表示阳历 1表示阴历
				if(bt==1) {
					int leapMonth = CalendarTool.getLeapMonth(year);
					// For a lunar year where CalendarTool.getLeapMonth returns 4, picker index 5
					// gives month 6, which is then reduced to 5.
					if(leapMonth!=0&&month>leapMonth){//如果是闰月则是阴历的调一位
						month--;
					}
				}
				// Month and day are zero-padded, for example "阳历 2000-03-07 " followed by the hour
				// label at index hour.
				String data = (bt== 1 ? "阴历" : "阳历")+" "+year+"-"+(month>9?month:"0"+month)+"-"+(day>9?day:"0"+day)+" "+mCalendarSelector.hours[hour];
				if(listener!=null){
					listener.onResultListener(data,year,month,day,hour,bt);
				}
			}
		});
		// showHour is passed to setData before the selector is built and shown.
		mCalendarSelector.setData(showHour).init().show(v);
	}
	public void setListener(BDResultListener listener){
		this.listener=listener;
	}
	public interface BDResultListener {
		void onResultListener(String data, int year, int month, int day, int hour, int bt);
	}
}
