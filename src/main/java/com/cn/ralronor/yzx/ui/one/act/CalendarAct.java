/*
 * Same almanac-and-goods screen as Calendar1Act, but built on the othershe CalendarView widget.
 * initView sets up the list and sends the goods request at once. initCalendar runs on the UI
 * thread about 200 ms later: it sets the widget's range, puts today into the title and requests
 * today's almanac. Replies go through one dataConstructor, with ajax id 0 going to showData and 1
 * going to PageData. The title picker moves the widget through setCalendarDate.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopTJAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.calendar.CalendarUtil;
import com.cn.ralronor.yzx.widget.time.DateView;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.weiget.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAct extends QTBaseActivity implements View.OnClickListener {

	private ListView listView;
	private TextView title;
	private CalendarView mCalendarView;
	private List<JSONObject> listObject = new ArrayList<>();
	private ShopTJAdapter adapter;

	@Override
	public int bindLayout() {
		return R.layout.a_date_calendar;
	}

	@Override
	public void initView() {
		setTitle("--", "", true);
		title = aq.id(R.id.title).getTextView();
		Drawable drawable2 = ContextCompat.getDrawable(this, R.drawable.b20);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);
		title.setOnClickListener(this);

		aq.id(R.id.tvMore).clicked(this);

		listView = (ListView) aq.id(R.id.listView).getView();
		initListView();

		mCalendarView = (CalendarView) aq.id(R.id.calendar).getView();
		mCalendarView.setFocusable(true);
		mCalendarView.setFocusableInTouchMode(true);
		mCalendarView.requestFocus();

		// The sleep runs on a background thread and runOnUiThread brings initCalendar back to the
		// UI thread, so the widget is configured after initView returns and today's almanac
		// request follows the goods request.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initCalendar();
					}
				});
			}
		}.start();

		LoadData();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new ShopTJAdapter(act, listObject, R.layout.item_inthe);
		}
		listView.setAdapter(adapter);
	}

	private void initCalendar() {
		int[] cDate = CalendarUtil.getYMD(new Date());

		// Navigation is limited to 1901.1 through 2049.12 in year.month form; the widget opens on
		// the current month with today preselected, e.g. "2017.4" and "2017.4.5".
		mCalendarView.setStartEndDate("1901.1", "2049.12").setInitDate(cDate[0] + "." + cDate[1])
				.setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2]).init();
		aq.id(R.id.title).text(cDate[0] + "年" + cDate[1] + "月");
		Load(cDate[0] + "-" + cDate[1] + "-" + cDate[2]);

		mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
			@Override
			public void onSingleChoose(View view, DateBean date) {
				int year = date.getSolar()[0];
				int month = date.getSolar()[1];
				int day = date.getSolar()[2];

				aq.id(R.id.title).text(date.getSolar()[0] + "年" + date.getSolar()[1] + "月");
				// Every chosen date updates the title, but only a date whose type is 1 triggers an
				// almanac request.
				if (date.getType() == 1) {
					Load(year + "-" + month + "-" + day);
				}
			}
		});

		// Paging to another month changes only the title; no almanac is loaded until a date is
		// chosen.
		mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
			@Override
			public void onPagerChanged(int[] date) {
				aq.id(R.id.title).text(date[0] + "年" + date[1] + "月");
			}
		});
	}

	private void setCalendarDate(int year, int month, int day) {
		// When toSpecifyDate returns false, the title is left alone and a range error toast is
		// shown.
		boolean result = mCalendarView.toSpecifyDate(year, month, day);
		if (!result) {
			showToast("日期越界, 选择日期只能在1901.1-2099.12");
		} else {
			aq.id(R.id.title).text(year + "年" + month + "月");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMore:
			BaseStartActivity(SearchShopAct.class);
			break;
		case R.id.title:
			showSelectTime(v);
			break;
		}
	}

	private void showSelectTime(View v) {
		DateView dateView = new DateView();
		dateView.setListener(new DateView.BDResultListener() {

			@Override
			public void onResultListener(String data, int year, int month, int day, int hour, int bt) {
				// The picked day moves the widget through setCalendarDate; no almanac is requested
				// from this path.
				setCalendarDate(year, month, day);
			}
		});
		dateView.show(act, v);
	}

	/**
	 * Ajax id 0 routes the reply to showData; the date string is unpadded, e.g. 2017-4-5.
	 */
	private void Load(String date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		qtHttpClient.ajaxPost(0, CloubApi.wnlGet, params, dataConstructor);
	}

	/**
	 * Ajax id 1 asks goodsPage for the first page of 3 items, and PageData handles the reply.
	 */
	private void LoadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNumber", 1);
		params.put("pageSize", 3);
		params.put("ob", 1);
		params.put("labelId", 0);
		params.put("keywork", "");
		qtHttpClient.ajaxPost(1, CloubApi.goodsPage, params, dataConstructor);
	}

	/**
	 * start and end bracket each request with the loading indicator; fail and dataSuccess do
	 * nothing, so a failed call leaves earlier content on screen.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {

			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				showData(data);
				break;
			case 1:
				PageData(data);
				break;
			default:
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};

	protected void showData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			JSONArray yi = dt.optJSONArray("yi");
			JSONArray ji = dt.optJSONArray("ji");
			String yiStr = "";
			String jiStr = "";
			if (yi != null) {
				for (int i = 0; i < yi.length(); i++) {
					// Each item gets three trailing spaces, so ["a", "b"] becomes "a   b   ".
					yiStr += yi.opt(i) + "   ";
				}
			}
			if (ji != null) {
				for (int i = 0; i < ji.length(); i++) {
					jiStr += ji.opt(i) + "   ";
				}
			}
			aq.id(R.id.tvYi).text(yiStr);
			aq.id(R.id.tvJi).text(jiStr);
			aq.id(R.id.tvLunar).text("农历" + dt.optString("lunarmonth") + dt.optString("lunarday"));
			aq.id(R.id.tvDesc).text(dt.optString("ganzhi") + "(" + dt.optString("shengxiao") + ")年");
		}
	}

	protected void PageData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			JSONArray ja = dt.optJSONArray("list");
			// Rows are appended to the list the adapter shares, without clearing it; the adapter
			// is notified only when the reply has a data object.
			if (ja != null && ja.length() > 0) {
				JSONObject obj;
				for (int i = 0; i < ja.length(); i++) {
					obj = ja.optJSONObject(i);
					if (obj != null) {
						listObject.add(obj);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
