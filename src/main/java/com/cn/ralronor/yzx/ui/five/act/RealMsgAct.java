/*
 * Shows the signed-in user's name, sex, birth date and birth hour, and lets each be changed
 * through a dialog or another screen. On creation and on restart, if isLogin allows it, request 0
 * fetches the user record, caches it in UserData and redraws the text views. Tapping a row opens a
 * radio dialog or wheel dialog, and submitting sends request 1 with a single key; a reply with
 * code 1 triggers a fresh fetch. The date dialog's wheels, the shared year, month and day lists
 * and the fields birthType, day and calendar are set up in showSelectTime, and the rebuild helpers
 * that use them run only after that.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.calendar.CalendarUtil;
import com.cn.ralronor.yzx.widget.calendar.ChinaDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each dialog reuses the btnCancel and btnSubmit fields, so they always point at the buttons of
 * the most recently opened dialog.
 */
public class RealMsgAct extends QTBaseActivity implements View.OnClickListener {
	private Button btnCancel, btnSubmit;
	private RadioGroup rgSex;
	private View sexView, selectTimeView, selectHourView;
	private Button btnSolar, btnLunar;
	private TextView tvToday;
	private WheelListView wheelListView, wheelListView_l, wheelListView_2, wheelListView_3;
	/**
	 * hourInt is the 1-based hour picked on the hour wheel; 0 means none has been reported yet.
	 */
	private int hourInt;
	private String hourData;
	/**
	 * builder holds whichever dialog was opened last, and its cancel and submit handlers dismiss
	 * through it.
	 */
	private MyDialog.Builder builder;
	/**
	 * The callbacks are told apart by ajaxId: 0 is the user fetch and 1 is any field update.
	 */
	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
				// Only a reply with code 1 replaces the cached user object and redraws the fields.
				if (code == 1) {
					JSONObject userObj = data.optJSONObject("data");
					UserData.getInstance().setUserObj(userObj);
					showData();
				}
				break;
			case 1:
				// The update reply's desc is shown whatever the code; on success, the refetch
				// through request 0 redraws the edited field from the server's copy.
				showToast(desc);
				if (code == 1) {
					HttpUserData();
				}
				break;
			}
		}

		@Override
		public void start(int ajaxId) {
			// The fetch (id 0) runs without the loading indicator; any other id shows it, and end
			// hides it for the same ids.
			switch (ajaxId) {
			case 0:
				break;
			default:
				showLoading();
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void end(int ajaxId) {
			switch (ajaxId) {
			case 0:
				break;
			default:
				hiddenLoading();
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
			isLogin(true, true);
		}

	};

	// 1：女 ，0：男
	private int sexInt = 0, birthType = 1, day = 0;
	/**
	 * calendar is set when the date dialog opens; changeBt0 and changeBt1 read its year as the
	 * last entry of the year wheel.
	 */
	private Calendar calendar;

	@Override
	public int bindLayout() {
		return R.layout.a_real_msg;
	}

	@Override
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		setTitle("真实信息", "", true);
		aq.id(R.id.llRealMsg).clicked(this);
		aq.id(R.id.ll_sex).clicked(this);
		aq.id(R.id.tvBirthday).clicked(this);
		aq.id(R.id.tvHour).clicked(this);

		// The same fetch runs again in onRestart, so a name changed in EditDataAct appears when
		// the user returns.
		if (isLogin(true, false)) {
			HttpUserData();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isLogin(true, false)) {
			HttpUserData();
		}
	}

	private void HttpUserData() {
		Map<String, Object> params = new HashMap<>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		qtHttpClient.ajaxPost(0, CloubApi.userGet, params, dataConstructor);
	}

	private void HttpUpdate(String key, String value) {
		// An empty value only shows a toast, and no request is sent.
		if (StringUtils.isEmpty(value)) {
			showToast("修改的内容不能为空");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put(key, value);
			// birthType goes with birthDate only, so the server learns which calendar the date
			// string uses, e.g. "1990-5-12" with birthType 1 for lunar.
			if (key.equals("birthDate"))
				params.put("birthType", birthType);

			qtHttpClient.ajaxPost(1, CloubApi.userUpdate, params, dataConstructor);
		}
	}

	private void showData() {
		JSONObject user = UserData.getInstance().getUserObj();
		if (user != null) {
			aq.id(R.id.tvName).text(getStr(user.optString("name"), ""));
			int sex = user.optInt("sex");// 1：女 ，0：男
			aq.id(R.id.tvSex).text((sex == 0) ? "男" : "女");
			// A birthType of 1 is labelled lunar, and any other value is labelled solar.
			aq.id(R.id.tvBirthday).text((((user.optInt("birthType") == 1) ? "阴历 " : "阳历 ")) + getStr(user.optString("birthDate"), ""));

			int birthHour = user.optInt("birthHour");
			// birthHour is 1-based, so 3 shows Constant.hours[2]; 0, which optInt also returns
			// when the key is absent, leaves the view as it is.
			if (Constant.hours.length >= birthHour && birthHour > 0)
				aq.id(R.id.tvHour).text(Constant.hours[birthHour - 1]);
		}
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.llRealMsg:// 真实姓名
			// The name currently shown is passed to EditDataAct under "value".
			bundle.putString(EditDataAct.KEY, EditDataAct.name);
			bundle.putString("value", getStr(R.id.tvName));
			BaseStartActivity(EditDataAct.class, bundle);
			break;
		case R.id.ll_sex:// 性别
			showChargeSex();
			break;
		case R.id.tvBirthday:// 出生年月
			showSelectTime();
			break;
		case R.id.tvHour:// 出生时辰
			showHour();
			break;
		}
	}

	private void showChargeSex() {
		// sexInt is not reset when the dialog opens, so submitting without touching the radios
		// sends the last value chosen, which starts at 0.
		builder = new MyDialog.Builder(act, R.layout.d_select_sex);
		builder.create().show();
		sexView = builder.dialogView();
		rgSex = (RadioGroup) sexView.findViewById(R.id.rgSex);
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbMan) {
					sexInt = 0;// 男
				} else {
					sexInt = 1;// 女
				}
			}
		});
		btnCancel = (Button) sexView.findViewById(R.id.btnCancel);
		btnSubmit = (Button) sexView.findViewById(R.id.btnSubmit);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss1();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sexInt == -1) {
					showToast("请先选择性别");
				} else {
					// The value is sent as a string, "0" for male or "1" for female.
					HttpUpdate("sex", sexInt + "");
					builder.dismiss1();
				}
			}
		});
	}

	private String[] years = new String[100], months = new String[12];

	/**
	 * 选择出生年月
	 */
	private void showSelectTime() {
		builder = new MyDialog.Builder(act, R.layout.d_select_time_3);
		builder.create().show();
		selectTimeView = builder.dialogView();
		wheelListView_l = (WheelListView) selectTimeView.findViewById(R.id.wheelListView_l);
		wheelListView_2 = (WheelListView) selectTimeView.findViewById(R.id.wheelListView_2);
		wheelListView_3 = (WheelListView) selectTimeView.findViewById(R.id.wheelListView_3);

		// One LineConfig is shared by all three wheels.
		wheelListView_l.setSelectedTextColor(getResources().getColor(R.color.colorBA6814));
		LineConfig config = new LineConfig();
		config.setColor(getResources().getColor(R.color.colorE26B11));// 线颜色
		config.setAlpha(100);// 线透明度
		// The divider line uses a ratio of 1/5 here, while the hour wheel uses 2/6.
		config.setRatio((float) (1.0 / 5));// 线比率
		config.setThick(ConvertUtils.toPx(this, 2));// 线粗细
		config.setShadowVisible(false);// 线上下阴影
		wheelListView_l.setLineConfig(config);

		wheelListView_l.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
			@Override
			public void onItemSelected(boolean isUserScroll, int index, String item) {
				// A change on the year or month wheel rebuilds only the day wheel, and moveToDay
				// reselects the stored day field rather than the day wheel's position.
				int year_temp = wheelListView_l.getCurrentPosition() + minYear;
				int month_temp = wheelListView_2.getCurrentPosition() + 1;
				int day_temp = wheelListView_3.getCurrentPosition() + 1;
				moveToDay(year_temp, month_temp, day);
			}
		});

		wheelListView_2.setSelectedTextColor(getResources().getColor(R.color.colorBA6814));
		wheelListView_2.setLineConfig(config);
		wheelListView_2.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
			@Override
			public void onItemSelected(boolean isUserScroll, int index, String item) {
				int year_temp = wheelListView_l.getCurrentPosition() + minYear;
				int month_temp = wheelListView_2.getCurrentPosition() + 1;
				int day_temp = wheelListView_3.getCurrentPosition() + 1;
				moveToDay(year_temp, month_temp, day);
			}
		});

		wheelListView_3.setSelectedTextColor(getResources().getColor(R.color.colorBA6814));
		wheelListView_3.setLineConfig(config);
		wheelListView_3.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
			@Override
			public void onItemSelected(boolean isUserScroll, int index, String item) {
				// day keeps the 1-based day the user last chose, so a year or month change can
				// restore it.
				day = index + 1;
			}
		});

		btnCancel = (Button) selectTimeView.findViewById(R.id.btnCancel);
		btnSubmit = (Button) selectTimeView.findViewById(R.id.btnSubmit);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss1();

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int year_temp = wheelListView_l.getCurrentPosition() + minYear;
				int month_temp = wheelListView_2.getCurrentPosition() + 1;
				int day_temp = wheelListView_3.getCurrentPosition() + 1;
				// The date is built without zero padding, e.g. wheel positions 72, 4 and 2 give
				// "1990-5-3".
				HttpUpdate("birthDate", year_temp + "-" + month_temp + "-" + day_temp);
				builder.dismiss1();
			}
		});

		// 今天
		tvToday = (TextView) selectTimeView.findViewById(R.id.tvToday);
		tvToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveToToday();
			}
		});
		// 阳历、阴历切换
		btnLunar = (Button) selectTimeView.findViewById(R.id.btnLunar);
		btnSolar = (Button) selectTimeView.findViewById(R.id.btnSolar);
		btnLunar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// birthType 1 means lunar and 0 means solar. changeBt rebuilds the lists from the
				// current wheel positions before the button styles swap.
				birthType = 1;
				changeBt();
				btnLunar.setBackgroundResource(R.drawable.b23);
				btnLunar.setTextColor(getResources().getColor(R.color.white));
				btnSolar.setBackgroundColor(getResources().getColor(R.color.transparent));
				btnSolar.setTextColor(getResources().getColor(R.color.colorE26910));
			}
		});
		btnSolar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthType = 0;
				changeBt();
				btnLunar.setBackgroundColor(getResources().getColor(R.color.transparent));
				btnLunar.setTextColor(getResources().getColor(R.color.colorE26910));
				btnSolar.setBackgroundResource(R.drawable.b23);
				btnSolar.setTextColor(getResources().getColor(R.color.white));
			}
		});

		// The dialog always opens on today's date in lunar mode, whatever birthType was before:
		// changeBt1 fills the wheels, then MoveToDate selects the date again after the delays.
		calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		birthType = 1;
		changeBt1(year, month, day);

		MoveToDate(year, month, day);

	}

	/**
	 * Fills the wheels for the solar calendar: years from minYear to the current year, twelve
	 * months and the days that CalendarUtil gives for the month, then selects the date immediately
	 * and again after a delay.
	 */
	private void changeBt0(int year, int month, int day) {
		System.out.println(birthType + "," + "阳历：" + year + "-" + month + "-" + day);
		// The year wheel lists the years from minYear to this year, so a year index is year minus
		// minYear.
		yearList.clear();
		for (int i = 0; i <= calendar.get(Calendar.YEAR) - minYear; i++) {
			yearList.add((minYear + i) + "年");
		}
		monthList.clear();
		for (int i = 0; i < 12; i++) {
			monthList.add(i + 1 + "月");
		}
		dayList.clear();
		// The day wheel gets dayLen entries, labelled from 1 up to dayLen.
		int dayLen = CalendarUtil.getDayOfMaonth(year, month);
		for (int i = 0; i < dayLen; i++) {
			dayList.add(i + 1 + "日");
		}

		MoveToOne(yearList, year, monthList, month, dayList, day);
		MoveToDate(year, month, day);
	}

	/**
	 * Rebuilds just the day wheel for the current calendar: solar days come from CalendarUtil,
	 * while lunar days replace dayList with ChinaDate's list. The day is then selected at day - 1,
	 * e.g. day 15 selects index 14.
	 */
	private void moveToDay(int year, int month, int day) {
		System.out.println("hello:day：" + day);
		dayList.clear();
		if (birthType == 0) {
			int dayLen = CalendarUtil.getDayOfMaonth(year, month);
			for (int i = 0; i < dayLen; i++) {
				dayList.add(i + 1 + "日");
			}
			wheelListView_3.setItems(dayList);
		} else {
			dayList = ChinaDate.getDay(year, month);
			wheelListView_3.setItems(dayList);
		}
		wheelListView_3.setSelectedIndex(day - 1);
	}

	/**
	 * Lunar counterpart of changeBt0: the same year list, with month and day lists from ChinaDate.
	 * It selects through MoveToOne only and does not call MoveToDate.
	 */
	private void changeBt1(int year, int month, int day) {
		System.out.println(birthType + "," + "阴历：" + year + "-" + month + "-" + day);
		yearList.clear();
		for (int i = 0; i <= calendar.get(Calendar.YEAR) - minYear; i++) {
			yearList.add((minYear + i) + "年");
		}
		monthList = ChinaDate.getLaunr(year);
		dayList = ChinaDate.getDay(year, month);
		MoveToOne(yearList, year, monthList, month, dayList, day);
	}

	/**
	 * Turns the wheel positions back into a date, e.g. positions 72, 4 and 11 give 1990-5-12, then
	 * rebuilds the wheels for the calendar that birthType now names.
	 */
	private void changeBt() {
		int year_temp = wheelListView_l.getCurrentPosition() + minYear;
		int month_temp = wheelListView_2.getCurrentPosition() + 1;
		int day_temp = wheelListView_3.getCurrentPosition() + 1;
		System.out.println(birthType + "," + "变化：" + year_temp + "-" + month_temp + "-" + day_temp);
		if (birthType == 0) {
			// Only the solar rebuild is wrapped, so an exception there is printed and the wheels
			// keep their old items.
			try {
				changeBt0(year_temp, month_temp, day_temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			changeBt1(year_temp, month_temp, day_temp);
		}
	}

	/**
	 * The year wheel covers 1918 to this year; 1990 sits at index 72.
	 */
	private int minYear = 1918;
	private List<String> yearList = new ArrayList<>(), monthList = new ArrayList<>(), dayList = new ArrayList<>();

	/**
	 * Each index is the value minus its first entry: year - minYear, month - 1 and day - 1. The
	 * calling thread is blocked for 300 ms between the month wheel and the day wheel.
	 */
	private void MoveToOne(List<String> yearList, int year, List<String> monthList, int month, List<String> dayList, int day) {
		wheelListView_l.setItems(yearList, year - minYear);
		wheelListView_2.setItems(monthList, month - 1);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		wheelListView_3.setItems(dayList, day - 1);
	}

	private void MoveToToday() {
		// This local calendar hides the field, so the field's date is left unchanged.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The day field is updated as well, so later year or month changes restore today's day.
		day = calendar.get(Calendar.DAY_OF_MONTH);
		System.out.println(birthType + "," + "今天：" + year + "-" + month + "-" + day);

		if (birthType == 0) {
			changeBt0(year, month, day);
		} else if (birthType == 1) {// 切换到阴历
			try {
				changeBt1(year, month, day);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The selections are applied on the UI thread after 300 ms pauses of a new thread, year and
	 * month first, then day after a further pause.
	 */
	private void MoveToDate(final int year, final int month, final int day) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The wheel views are changed only through runOnUiThread, so each step is posted
				// back from the worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wheelListView_l.setSelectedIndex(year - minYear);
						wheelListView_2.setSelectedIndex(month - 1);
					}
				});
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wheelListView_3.setSelectedIndex(day - 1);
					}
				});
			}
		}.start();
	}

	private void showHour() {
		builder = new MyDialog.Builder(act, R.layout.d_select_time_2);
		builder.create().show();
		selectHourView = builder.dialogView();
		wheelListView = (WheelListView) selectHourView.findViewById(R.id.wheelListView);
		// The list starts at its first entry, but hourInt changes only in the listener below;
		// until the listener reports a selection, submit shows a toast.
		wheelListView.setItems(Constant.hours, 0);

		wheelListView.setSelectedTextColor(getResources().getColor(R.color.colorBA6814));
		LineConfig config = new LineConfig();
		config.setColor(getResources().getColor(R.color.colorE26B11));// 线颜色
		config.setAlpha(100);// 线透明度
		// The hour wheel's divider ratio is 2/6.
		config.setRatio((float) (2.0 / 6));// 线比率
		config.setThick(ConvertUtils.toPx(this, 2));// 线粗细
		config.setShadowVisible(false);// 线上下阴影
		wheelListView.setLineConfig(config);
		wheelListView.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
			@Override
			public void onItemSelected(boolean isUserScroll, int index, String item) {
				// hourData is the selected item with its last character removed.
				hourData = item.substring(0, item.length() - 1);
				// Stored 1-based so it matches showData's lookup of Constant.hours[birthHour - 1];
				// e.g. index 2 is sent as birthHour 3.
				hourInt = index + 1;
			}
		});

		btnCancel = (Button) selectHourView.findViewById(R.id.btnCancel);
		btnSubmit = (Button) selectHourView.findViewById(R.id.btnSubmit);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss1();

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A hourInt of 0 means no selection has been reported, so no update is sent.
				if (hourInt == 0) {
					showToast("请选择时辰");
				} else {
					HttpUpdate("birthHour", hourInt + "");
					builder.dismiss1();
				}
			}
		});
	}

}
