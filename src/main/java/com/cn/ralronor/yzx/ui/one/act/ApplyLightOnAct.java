/*
 * Shows a lamp-lighting application form, or a tip explaining why no application can be made,
 * depending on the launch flags read in initParms. When the form is shown for the sign-in kind of
 * application, it first fetches the lamp detail, and the response sets lampOnId, the price and the
 * image. showData prefills the name, sex, birthday, mobile and area code from the stored user
 * JSON; the birthday picker overwrites the year, month, day, hour and bt fields. LoadSave turns
 * those fields into request parameters. One shared dataConstructor handles both requests,
 * dispatched by the BP and SAVE ajax ids.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 申请点灯 */
public class ApplyLightOnAct extends QTBaseActivity implements View.OnClickListener {
	/**
	 * Chooses which panel is shown: true shows the form and loads lamp data; false shows only the
	 * tip and sends no request.
	 */
	private boolean isApply = false;
	// 0.代表签到申请；1代表我要点灯申请申请
	private int type = 0;
	// 1.默认点灯Id数据；2.从前一个页面传来的点灯Id
	private int lampOnId = 1;
	private int loId;
	// 我要点灯的资格；0为不能点灯
	private int isCanOn = 0;

	@Override
	public int bindLayout() {
		return R.layout.a_apply_lighton;
	}

	@Override
	public void initParms(Bundle parms) {
		// A missing key reads as false or 0. For example, type 1 without a lampOnId key leaves
		// lampOnId at 0, so LoadSave later reports a lamp error and closes.
		isApply = parms.getBoolean("isApply");
		type = parms.getInt("type");
		if (type == 1) {
			lampOnId = parms.getInt("lampOnId");
		}
		isCanOn = parms.getInt("isCanOn");
	}

	@Override
	public void initView() {
		setTitle("申请点灯", "查看历史", true);
		aq.id(R.id.btnLightOn).clicked(this);
		aq.id(R.id.llDateBirth).clicked(this);
		aq.id(R.id.btnToTamp).clicked(this);
		// LoadSave reads this view's text to tell whether a birthday was ever chosen.
		tvBirthday = (TextView) aq.id(R.id.tvBirthday).getView();
		ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		if (isApply) {
			aq.id(R.id.llApply1).visible();
			aq.id(R.id.llApply2).gone();
			Load();
		} else {
			aq.id(R.id.llApply1).gone();
			aq.id(R.id.llApply2).visible();
			// isCanOn only picks the tip wording: 0 means the sign-in streak is too short;
			// anything else means this month's application already exists.
			if (isCanOn == 0) {
				aq.id(R.id.tvTip).text("对不起!您的连续签到次数未达标，暂时无法申请!");
			} else {
				aq.id(R.id.tvTip).text("您当月已提交过申请，详情可点击查看历史进行查看");
			}
		}
		// Runs in both branches, so the form fields are filled even while the form is hidden.
		showData();
		initDescription();
	}

	// 描述文字
	private void initDescription() {
		// Runs after showData, which has already stored the user's area code in DescriptionTool,
		// so the label shows that code.
		aq.id(R.id.tvDescription).text(
				getStr(DescriptionTool.getInstance().getCode(), ""));
		aq.id(R.id.llDescription).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The chosen code comes back through onActivityResult under DescriptionAct.CODE.
				BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DescriptionAct.CODE:
				if (data != null) {
					String str = data.getStringExtra("data");
					// An empty result is ignored, keeping the previous code.
					if (!StringUtil.isEmpty(str)) {
						// Updates the shared tool before reading getCode, so the label and the
						// later mobile validation use the new code.
						DescriptionTool.getInstance().getDescriptionStr(str);
						aq.id(R.id.tvDescription).text(
								DescriptionTool.getInstance().getCode());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private void showData() {
		JSONObject user = UserData.getInstance().getUserObj();
		if (user != null) {
			aq.id(R.id.etName).text(getStr(user.optString("name"), ""));
			int sex = user.optInt("sex");
			// 0 selects male; any other value, including a missing sex field, is handled as
			// follows: a missing field reads as 0 (male), and any non-zero value selects female.
			if (sex == 0) {
				aq.id(R.id.rbMan).checked(true);
			} else {
				aq.id(R.id.rbWoman).checked(true);
			}
			String birthDate = user.optString("birthDate");
			int birthType = user.optInt("birthType");
			int birthHour = user.optInt("birthHour");
			if (!StringUtils.isEmpty(birthDate)) {
				bt = birthType;
				// The stored birthHour is 1-based, while hour is a 0-based index into
				// Constant.hours. For example, birthHour 1 gives hour 0 and hours[0]; a birthHour
				// of 0 or none gives -1 and an empty hour text. LoadSave adds the 1 back.
				hour = birthHour - 1;
				try {
					// Calendar months are 0-based, hence the +1 below.
					Date date = sdf.parse(birthDate);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DATE);

					String hourStr;
					if (hour < 0) {
						hourStr = "";
					} else {
						hourStr = Constant.hours[hour];
					}

					// For lunar dates, the raw numbers are taken from the string. The lenient
					// Gregorian parse would roll a day such as the 30th of a short month into the
					// next month.
					if (bt == 1) {
						String[] birthDates = birthDate.split("-");
						year = Integer.parseInt(birthDates[0]);
						month = Integer.parseInt(birthDates[1]);
						day = Integer.parseInt(birthDates[2]);
					}
					aq.id(R.id.tvBirthday)
							.text((bt == 0 ? "阳历" : "阴历") + ": " + year + "年"
									+ month + "月" + day + "日" + " " + hourStr);
					// The mobile and area code are only prefilled when a birth date exists and
					// parses.
					aq.id(R.id.etMobile).text(
							getStr(user.optString("mobile"), ""));
					// Falls back to +86 when the user has no stored area code.
					DescriptionTool
							.getInstance()
							.setDescriptionObj("",
									getStr(user.optString("mAreaCode"), "+86"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRightClick(View view) {
		BaseStartActivity(LightOnHistoryAct.class);
	}

	// ---------------------------------点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLightOn:
			LoadSave();
			break;
		case R.id.llDateBirth:
			showBirthday(v);
			break;
		case R.id.btnToTamp:
			BaseStartActivity(TempleAct.class);
			// Closes this screen so the back button does not return to it.
			finish();
			break;
		default:
			break;
		}
	}

	// ---------------------时间选择
	private TextView tvBirthday;
	// +++++++++++++++++++时间选择数据
	private int year, month, day, hour;
	// 0为阳历，1为阴历
	private int bt = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private void showBirthday(View v) {
		BirthdayTimeNewView birthday = new BirthdayTimeNewView();
		birthday.setShowHour(true);
		// The callback overwrites the fields that LoadSave sends, and updates the label text that
		// LoadSave checks.
		birthday.show(act, v);
		birthday.setListener(new BirthdayTimeNewView.BDResultListener() {
			@Override
			public void onResultListener(String data, int year, int month,
					int day, int hour, int bt) {
				aq.id(R.id.tvBirthday).text(data);
				ApplyLightOnAct.this.year = year;
				ApplyLightOnAct.this.month = month;
				ApplyLightOnAct.this.day = day;
				ApplyLightOnAct.this.hour = hour;
				ApplyLightOnAct.this.bt = bt;
			}
		});

	}

	// --------------------------------网络请求
	private void Load() {
		LoadBP();
	}

	private void LoadBP() {
		// Only the sign-in application fetches detail, with a fixed id of 1. Other types keep the
		// lampOnId from the bundle and fetch no price or image.
		if (type == 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", 1);
			qtHttpClient.ajaxPost(BP, CloubApi.bpDetail, params,
					dataConstructor);
		}
	}

	private void LoadSave() {
		String wish = getStr(R.id.etMyWish);
		String name = getStr(R.id.etName);
		int sex;
		if (aq.id(R.id.rbMan).isChecked()) {
			sex = 0;
		} else {
			sex = 1;
		}
		// Built without zero padding, e.g. 1990, 3, 5 gives "1990-3-5".
		String bd = year + "-" + month + "-" + day;
		// Converts back to the 1-based server hour; the unset value -1 is sent as 0.
		int bh = hour + 1;
		String mobile = getStr(R.id.etMobile);
		String birthday = tvBirthday.getText().toString().trim();

		// Checks run in order; the first failure shows a toast and nothing is sent.
		if (StringUtils.isEmpty(wish)) {
			showToast("我的心愿不能为空");
		} else if (StringUtils.isEmpty(name)) {
			showToast("预约人不能为空");
		} else if (birthday.contains("请选择")) {
			showToast("请选择出生日期");
		} else if (StringUtils.isEmpty(mobile)) {
			showToast("联系方式不能为空");
		} else if (!StringUtil.isMobile(DescriptionTool.getInstance()
				.getCodeNoAdd(), mobile)) {
			showToast("联系方式格式不正确");
		} else {
			// 0 here means the bundle or the detail response supplied no usable lamp id.
			if (lampOnId == 0) {
				showToast("获取灯信息异常");
				finish();
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", UserData.getInstance().getSessionId());
			params.put("loId", lampOnId);
			params.put("wish", wish);
			params.put("name", name);
			params.put("sex", sex);
			params.put("bd", bd);
			params.put("bh", bh);
			params.put("bt", bt);
			// Sent joined with the area code, not as the bare number typed in.
			params.put("mobile", DescriptionTool.getInstance()
					.getCodeAndMobile(mobile));

			// 0代表是签到点灯；1代表是供奉点灯
			if (type == 0) {
				qtHttpClient.ajaxPost(SAVE, CloubApi.blSaveBySign, params,
						dataConstructor);
			} else {
				qtHttpClient.ajaxPost(SAVE, CloubApi.blSaveByLamp, params,
						dataConstructor);
			}
		}
	}

	protected void bpData(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if (obj != null) {
			// 如果是签到点灯，不需要获取其金额。
			if (type == 0) {
				// For sign-in applications, the server's lamp id replaces the default of 1 and is
				// used by the save request.
				lampOnId = obj.optInt("id");
				aq.id(R.id.tvPrice).text("0.0");
			} else {
				aq.id(R.id.tvPrice).text("" + obj.optDouble("price"));
			}
			// The image path is relative to the image servlet; a39 is the fallback drawable.
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE
					+ obj.optString("image"), ivImage, R.drawable.a39);
		}
	}

	private ImageView ivImage;

	/**
	 * Ajax ids that let the shared callback tell the detail response from the save response.
	 */
	private final int BP = 0;
	private final int SAVE = 1;

	// ///////////////////////////////////数据回调
	IDataConstructor dataConstructor = new IDataConstructor() {
		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		// 失败回调
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			int code = data.optInt("code");
			String desc = data.optString("desc");
			switch (ajaxId) {
			case BP:
				bpData(data);
				break;
			case SAVE:
				showToast(desc);
				// Code 1 means the save succeeded. Type 2 then opens the wish list before closing;
				// any other code keeps the form open and shows desc again as a tip.
				if (code == 1) {
					if (type == 2) {
						ApplyLightOnAct.this.BaseStartActivity(MyWishAct.class);
					}
					finish();
				} else {
					showTip(desc, -1);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};

}
