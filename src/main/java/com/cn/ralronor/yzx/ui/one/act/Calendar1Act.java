/*
 * Shows a month calendar with the almanac for a chosen day, plus a short goods list under it.
 * initView builds the list and calendar, and initCalendar loads today's almanac. LoadData fetches
 * the goods. Both requests share dataConstructor, and the ajax id picks the handler: 0 goes to
 * showData, which fills the almanac text views, and 1 goes to PageData, which appends rows to
 * listObject. Tapping a day, or choosing a month in the DateView picker from the title, changes
 * the title and requests that day's almanac.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopTJAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.calendar.CaledarAdapter;
import com.cn.ralronor.yzx.widget.calendar.CalendarBean;
import com.cn.ralronor.yzx.widget.calendar.CalendarDateView;
import com.cn.ralronor.yzx.widget.calendar.CalendarUtil;
import com.cn.ralronor.yzx.widget.calendar.CalendarView;
import com.cn.ralronor.yzx.widget.time.DateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Calendar1Act extends QTBaseActivity implements View.OnClickListener {

	private ListView listView;
	private TextView title;
	/**
	 * The same list instance is handed to ShopTJAdapter, so rows PageData appends here are what
	 * the list view shows after notifyDataSetChanged.
	 */
	private List<JSONObject> listObject = new ArrayList<>();
	private ShopTJAdapter adapter;

	@Override
	public int bindLayout() {
		return R.layout.a_date_calendar_1;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		// Placeholder text; initCalendar, run later in this method, writes today's year and month
		// into R.id.title.
		setTitle("2017年4月", "", true);
		title = aq.id(R.id.title).getTextView();
		Drawable drawable2 = getResources().getDrawable(R.drawable.b20);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);
		title.setOnClickListener(this);

		aq.id(R.id.tvMore).clicked(this);

		listView = (ListView) aq.id(R.id.listView).getView();
		// Must run before LoadData so that adapter is non-null when PageData calls
		// notifyDataSetChanged on it.
		initListView();
		mCalendarDateView = (CalendarDateView) aq.id(R.id.calendarDateView).getView();

		mCalendarDateView.setFocusable(true);
		mCalendarDateView.setFocusableInTouchMode(true);
		mCalendarDateView.requestFocus();
		initCalendar();

		LoadData();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new ShopTJAdapter(act, listObject, R.layout.item_inthe);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	/**
	 * Created with the activity and reused by initCalendar and showSelectTime, so every redraw of
	 * the calendar uses the same cell layout and colouring.
	 */
	CaledarAdapter adapter_caledar = new CaledarAdapter() {

		@Override
		public View getView(View convertView, ViewGroup parentView, CalendarBean bean, int position) {
			if (convertView == null) {
				// Inflated only when there is no recycled cell; later calls restyle the recycled
				// view, so each branch below must set both colours and llXM visibility.
				convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_xiaomi, null);
			}
			LinearLayout llXM = (LinearLayout) convertView.findViewById(R.id.llXM);
			TextView chinaText = (TextView) convertView.findViewById(R.id.chinaText);// 农历
			TextView text = (TextView) convertView.findViewById(R.id.text);// 正常数据
			// 获取bean对象中年月日的数据
			// 设置年月日
			text.setText("" + bean.day);
			// 设置阴历
			chinaText.setText(bean.chinaDay);
			// Cells whose mothFlag is not 0 belong to a neighbouring month: both texts get one
			// fixed ARGB colour and llXM is hidden.
			if (bean.mothFlag != 0) {// 不属于这个月的数据字体颜色及背景颜色
				// 0代表是这个月的日期：
				text.setTextColor(0xff9299a1);
				chinaText.setTextColor(0xff9299a1);
				llXM.setVisibility(View.GONE);
			} else {
				llXM.setVisibility(View.VISIBLE);
				// Tests the first and last column of a seven-column grid, e.g. position 13 gives
				// (13 + 1) % 7 == 0 (last column) and position 14 gives 14 % 7 == 0 (first
				// column).
				if (position % 7 == 0 || (position + 1) % 7 == 0) {
					// 周六周日
					text.setTextColor(getResources().getColor(R.color.colorBA6814));
					chinaText.setTextColor(getResources().getColor(R.color.colorBA6814));
				} else {
					text.setTextColor(getResources().getColor(R.color.color231816));
					chinaText.setTextColor(getResources().getColor(R.color.color231816));
				}
			}

			return convertView;
		}
	};
	private CalendarDateView mCalendarDateView;

	private void initCalendar() {
		mCalendarDateView.setAdapter(adapter_caledar);
		// A tap retitles the page with the tapped cell's year and month and loads its almanac; the
		// date is built without zero padding, e.g. 2017-4-5.
		mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int postion, CalendarBean bean) {
				aq.id(R.id.title).text(bean.year + "年" + bean.moth + "月");
				Load(bean.year + "-" + bean.moth + "-" + bean.day);
			}
		});
		// Indexes 0, 1 and 2 are used as year, month and day for both the title and the first
		// almanac request.
		int[] data = CalendarUtil.getYMD(new Date());
		aq.id(R.id.title).text(data[0] + "年" + data[1] + "月");
		Load(data[0] + "-" + data[1] + "-" + data[2]);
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
				Calendar c = Calendar.getInstance();
				// Date's year argument counts from 1900 and its month from 0, so year 2017 and
				// month 4 become Date(117, 3, 1), the first of April 2017; the calendar moves to
				// that month while the load uses the picked day.
				Date date = new Date(year - 1900, month - 1, 1);
				mCalendarDateView.setDate(date, adapter_caledar);
				aq.id(R.id.title).text(year + "年" + month + "月");
				Load(year + "-" + month + "-" + day);
			}
		});
		dateView.show(act, v);
	}

	/**
	 * Sent with ajax id 0, so dataConstructor passes the reply to showData.
	 */
	private void Load(String date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		qtHttpClient.ajaxPost(0, CloubApi.wnlGet, params, dataConstructor);
	}

	/**
	 * Sent with ajax id 1: asks goodsPage for page 1 with 3 items, and the reply goes to PageData.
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
	 * Shared by both requests: start and end show and hide the loading indicator around each call,
	 * and fail and dataSuccess leave the screen unchanged.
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
					// Each entry is followed by three spaces, so ["a", "b"] becomes "a   b   ",
					// and a missing array leaves the text empty.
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
			// Lunar month and day are joined directly after the prefix; missing keys become empty
			// strings through optString.
			aq.id(R.id.tvLunar).text("农历" + dt.optString("lunarmonth") + dt.optString("lunarday"));
			aq.id(R.id.tvDesc).text(dt.optString("ganzhi") + "(" + dt.optString("shengxiao") + ")年");
		}
	}

	protected void PageData(JSONObject data) {
		JSONObject dt = data.optJSONObject("data");
		if (dt != null) {
			JSONArray ja = dt.optJSONArray("list");
			// Items are appended without clearing listObject, so each reply adds to earlier rows;
			// null entries are skipped, and the adapter is notified only when the reply has a data
			// object.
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
