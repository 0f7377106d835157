/*
 * Collects a naming or renaming request for a person or a company, checks it, and sends it to the
 * server; the answer either opens an order screen or starts a payment. The two radio groups set
 * genre and item, which decide which form section and old-name fields are shown and which keys
 * getParams_2 builds. Submitting runs getParams_2, keeps the map in params and posts request 1; a
 * code of 0 in the answer opens AskNameOrderAct with that map as JSON. Request 0, sent by save,
 * returns payment data that payType sends to Alipay, WeChat or balance. The Alipay and WeChat
 * paths end in paySuccess or payError, through mHandler or PayReceiver.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.ui.one.v5.AskNameOrderAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.ZodiacView;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问事改名取名
 */
public class AskNameAct extends QTBaseActivity implements View.OnClickListener {
	/** 类型（0:人、1:公司） **/
	private int genre = 0;
	/** 项目（0:取名、1:改名） **/
	private int item = 0;

	/**
	 * The type group sets genre and the project group sets item; both are wired to the shared
	 * rgListener in initRG.
	 */
	RadioGroup rgType, rgProject;
	/** 原名 **/
	EditText etOldName;
	/** 性别 **/
	RadioButton rbMan, rbWoMan;
	/** 出生年月 **/
	TextView tvBirthday;
	/** 祖籍 **/
	EditText etOrigin;
	/** 父亲姓名 **/
	EditText etFatherName;
	/** 父亲生肖 **/
	TextView tvFatherZodiac;
	/** 母亲姓名 **/
	EditText etMotherName;
	/** 母亲生肖 **/
	TextView tvMotherZodiac;
	/** 喜用字 **/
	EditText etLikeName;
	/** 忌用字 **/
	EditText etAvoid;
	/** 族谱用字 **/
	EditText etGenealogyName;
	/** 其他特殊用字 **/
	EditText etOtherName;

	// 公司
	/** 原公司名字 **/
	EditText etCompanyOldName;
	/** 名称行头 **/
	EditText etCompanyName;
	/** 经营范围 **/
	EditText etOperation;
	/** 喜用字 **/
	EditText etCompanyLikeName;
	/** 忌用字 **/
	EditText etCompanyAvoidName;
	/** 法人性别 **/
	RadioButton rbCompanyMan, rbCompanyWoMan;
	/** 法人姓名 **/
	EditText etCompanyLagelName;
	/** 法人生日 **/
	TextView tvCompanyLagelBirthday;
	/** 人物列表 **/
	LinearLayout llPeople, llAddPeople;

	EditText etRemark;

	@Override
	public int bindLayout() {
		return R.layout.a_ask_name;
	}

	/**
	 * Price passed in by the launching screen under the "price" key; it stays null when no bundle
	 * was given and is forwarded unchanged to the order screen.
	 */
	String price;

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			price = parms.getString("price");
		}

	}

	@Override
	public void initView() {
		// init must run before initRG, because the radio listener works on views that init binds.
		setTitle("改名命名", "命名须知", true);
		init();
		rgType = (RadioGroup) aq.id(R.id.rgType).getView();
		rgProject = (RadioGroup) aq.id(R.id.rgProject).getView();
		initRG();
	}

	private void init() {
		// 个人
		etOldName = aq.id(R.id.etOldName).getEditText();
		// Naming (item 0) is the starting project, so the old-name input starts hidden; rgListener
		// shows it again only when renaming is chosen.
		etOldName.setVisibility(View.GONE);
		rbMan = (RadioButton) aq.id(R.id.rbMan).getView();
		rbWoMan = (RadioButton) aq.id(R.id.rbWoMan).getView();
		tvBirthday = (TextView) aq.id(R.id.tvBirthday).getView();
		// The same birthdayOnClick serves this field, the legal person's birthday and every person
		// row, because it writes the picked date back into whichever view was clicked.
		tvBirthday.setOnClickListener(birthdayOnClick);
		etOrigin = (EditText) aq.id(R.id.etOrigin).getView();
		etFatherName = (EditText) aq.id(R.id.etFatherName).getView();
		tvFatherZodiac = (TextView) aq.id(R.id.tvFatherZodiac).getView();
		tvFatherZodiac.setOnClickListener(zodiacOnClick);
		etMotherName = (EditText) aq.id(R.id.etMotherName).getView();
		tvMotherZodiac = (TextView) aq.id(R.id.tvMotherZodiac).getView();
		tvMotherZodiac.setOnClickListener(zodiacOnClick);
		etLikeName = (EditText) aq.id(R.id.etLikeName).getView();
		etAvoid = (EditText) aq.id(R.id.etAvoid).getView();
		etGenealogyName = (EditText) aq.id(R.id.etGenealogyName).getView();
		etOtherName = (EditText) aq.id(R.id.etOtherName).getView();

		// 公司
		etCompanyOldName = (EditText) aq.id(R.id.etCompanyOldName).getView();
		etCompanyOldName.setVisibility(View.GONE);
		etCompanyName = (EditText) aq.id(R.id.etCompanyName).getView();
		etOperation = (EditText) aq.id(R.id.etOperation).getView();
		etCompanyLikeName = (EditText) aq.id(R.id.etCompanyLikeName).getView();
		etCompanyAvoidName = (EditText) aq.id(R.id.etCompanyAvoidName).getView();
		rbCompanyMan = (RadioButton) aq.id(R.id.rbCompanyMan).getView();
		rbCompanyWoMan = (RadioButton) aq.id(R.id.rbCompanyWoMan).getView();
		etCompanyLagelName = (EditText) aq.id(R.id.etCompanyLagelName).getView();
		tvCompanyLagelBirthday = (TextView) aq.id(R.id.tvCompanyLagelBirthday).getView();
		tvCompanyLagelBirthday.setOnClickListener(birthdayOnClick);
		llPeople = (LinearLayout) aq.id(R.id.llPeople).getView();
		llAddPeople = (LinearLayout) aq.id(R.id.llAddPeople).getView();

		etRemark = (EditText) aq.id(R.id.etRemark).getView();
		llAddPeople.setOnClickListener(this);
		aq.id(R.id.btnEnter).clicked(this);
		aq.id(R.id.btnService).clicked(this);

		// Starts the company member list with exactly one row, whose delete button addPeople
		// hides.
		addPeople(true);
		// Registers the WeChat app and the payment broadcast receiver once per screen; onDestroy
		// removes the receiver.
		initWx();
	}

	@Override
	public void onRightClick(View view) {
		BaseStartActivity(NameNoticeAct.class);
	}

	private void initRG() {
		rgType.setOnCheckedChangeListener(rgListener);
		rgProject.setOnCheckedChangeListener(rgListener);
	}

	/**
	 * Field initializers like this run at construction, so the listener already exists when initRG
	 * attaches it.
	 */
	private RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rgType:
				switch (checkedId) {
				case R.id.rbPeople:
					genre = 0;
					TypeChange(genre);
					break;
				case R.id.rbCompany:
					genre = 1;
					TypeChange(genre);
					// Switching to company rebuilds the member list as one empty row, discarding
					// rows entered earlier; switching back to person leaves the rows untouched.
					addPeople(true);
					break;
				}
				break;
			case R.id.rgProject:
				switch (checkedId) {
				case R.id.rbIntitle:
					item = 0;
					// Choosing naming hides both the person and company old-name rows, so
					// getParams_2 neither checks nor sends oldName while item is 0.
					aq.id(R.id.llPeopleOldName).gone();
					aq.id(R.id.llCompanyOldName).gone();
					etOldName.setVisibility(View.GONE);
					etCompanyOldName.setVisibility(View.GONE);
					break;
				case R.id.rbRename:
					item = 1;
					aq.id(R.id.llPeopleOldName).visible();
					aq.id(R.id.llCompanyOldName).visible();
					etOldName.setVisibility(View.VISIBLE);
					etCompanyOldName.setVisibility(View.VISIBLE);
					break;
				}
				break;
			}

		}
	};

	/**
	 * Shows one of the two form sections and hides the other; a type other than 0 or 1 changes
	 * nothing.
	 */
	private void TypeChange(int type) {
		switch (type) {
		case 0:// 个人
			aq.id(R.id.people).visible();
			aq.id(R.id.company).gone();
			break;
		case 1:// 公司
			aq.id(R.id.people).gone();
			aq.id(R.id.company).visible();
			break;
		}
	}

	/**
	 * Person rows in the order they were added; kept next to llPeople's children so getParams_2
	 * can read each row without walking the layout.
	 */
	private List<View> listPeople = new ArrayList<View>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEnter:
			LoadSend();
			break;
		case R.id.llAddPeople:
			addPeople(false);
			break;
		case R.id.btnService:
			BaseStartActivity(ServiceAct.class);
			break;
		}
	}

	/**
	 * With removeAll true the list is emptied before adding, so the result is always a single row;
	 * with false a row is appended.
	 */
	private void addPeople(boolean removeAll) {
		if (removeAll) {
			llPeople.removeAllViews();
			listPeople.clear();
		}
		addPeople();
	}

	private void addPeople() {
		View view = View.inflate(act, R.layout.item_add_people, null);
		AQuery aQuery = new AQuery(view);
		TextView tvPosition = (TextView) aQuery.id(R.id.tvPosition).getView();
		EditText etPosition = (EditText) aQuery.id(R.id.etPosition).getView();

		LinearLayout llMobile = (LinearLayout) aQuery.id(R.id.llMobile).getView();
		LinearLayout llData = (LinearLayout) aQuery.id(R.id.llData).getView();

		TextView tvBirthday = (TextView) aQuery.id(R.id.tvBirthday).getView();
		tvBirthday.setOnClickListener(birthdayOnClick);
		// The delete handler removes the row from both the layout and listPeople, keeping the two
		// in step.
		LinearLayout llDel = (LinearLayout) aQuery.id(R.id.llDel).visible().clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llPeople.removeView(view);
				listPeople.remove(view);

				// When only one row is left, its delete button is hidden and remembered, so the
				// last row can never be removed.
				if (listPeople.size() == 1) {
					View personView = listPeople.get(0);
					oneDelView = personView.findViewById(R.id.llDel);
					oneDelView.setVisibility(View.GONE);
				}
			}
		}).getView();

		// Every row is labelled and hinted as a job title, which matches the "职务" message
		// getParams_2 shows when it is empty.
		PositionChange(1, tvPosition, etPosition);
		listPeople.add(view);
		llPeople.addView(view);
		// Example: add A, so size 1 and A's delete is hidden and kept in oneDelView; add B, so
		// size 2 and both A and B show delete; remove A, so B's delete hides and becomes
		// oneDelView.
		if (listPeople.size() == 1) {
			llDel.setVisibility(View.GONE);
			oneDelView = llDel;
		} else {
			llDel.setVisibility(View.VISIBLE);
			if (oneDelView != null) {
				oneDelView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Delete button of the row that was last alone in the list; re-shown when a second row
	 * arrives.
	 */
	View oneDelView;

	/**
	 * 设置人物条目的标题和输入提示（0:关系、1:职务）
	 * 
	 * @param position
	 * @param tv
	 * @param et
	 */
	private void PositionChange(int position, TextView tv, EditText et) {
		switch (position) {
		case 0:
			tv.setText("关系");
			et.setHint("请输入关系");
			break;
		case 1:
			tv.setText("职务");
			et.setHint("请输入职务");
			break;
		case 2:

			break;

		}
	}

	/** 生日 **/
	View.OnClickListener birthdayOnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// A new picker is built on every click; hour selection is turned on, and the chosen
			// text replaces the clicked view's text.
			BirthdayTimeNewView birthday = new BirthdayTimeNewView();
			birthday.setShowHour(true);
			birthday.show(act, v);
			birthday.setListener(new BirthdayTimeNewView.BDResultListener() {

				@Override
				public void onResultListener(String data, int year, int month, int day, int hour, int bt) {
					if (v instanceof TextView) {
						TextView tvBirthday = (TextView) v;
						tvBirthday.setText(data);
					}
				}
			});
		}
	};
	/** 生肖 **/
	View.OnClickListener zodiacOnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Shared by the father and mother zodiac fields; the picked value is written into the
			// view that was clicked.
			ZodiacView zodiac = new ZodiacView();
			zodiac.show(act);
			zodiac.setListener(new ZodiacView.ResultListener() {

				@Override
				public void onResultListener(String data) {
					if (v instanceof TextView) {
						TextView tvZodiac = (TextView) v;
						tvZodiac.setText(data);
					}
				}
			});
		}
	};

	/** 请求返回 **/
	ResultListener listener = new ResultListener() {
		@Override
		public void success(int id, Call call, Response response, final JSONObject obj) {
			// All three callbacks post their work to the UI thread, so analysis, the loading
			// indicator and toasts touch views only there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}

		@Override
		public void state(int id, final boolean isStartOrEnd) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// True marks the start of a request and false its end, which shows and hides
					// the loading indicator around each call.
					if (isStartOrEnd) {
						showLoading();
					} else {
						hiddenLoading();
					}

				}
			});
		}

		@Override
		public void fail(int id, Call call, Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("服务器异常");
				}
			});
		}
	};

	/** 进行提交 **/
	private void LoadSend() {
		// A null map means a check failed and a toast was already shown, so nothing is sent.
		Map<String, String> params = getParams_2();
		if (params != null) {
			// Kept so toOrder can forward the same submitted values after the server answers
			// request 1.
			this.params = params;
			HttpTool.getInstance(act).HttpLoad(1, CloubApi.wywwRename, params, listener);
		}
	}

	/**
	 * Last map that passed the checks in getParams_2; toOrder does nothing while it is null.
	 */
	private Map<String, String> params;

	/** 跳转支付订单 **/
	private void toOrder(String orderNo) {
		if (params != null) {
			Bundle data = new Bundle();
			data.putInt("item", item);
			data.putInt("genre", genre);
			data.putString("orderNo", orderNo);
			data.putString("price", price);
			// The whole request map is turned into one JSON string so the order screen receives
			// every field in a single extra.
			data.putString("data", new JSONObject(params).toString());
			BaseStartActivity(AskNameOrderAct.class, data);
		}
	}

	/**
	 * 弹支付密码
	 * 
	 * @param params
	 */
	private void showPayPwd(final Map<String, String> params) {
		viewTop = aq.id(R.id.viewTop).getView();
		// Without a pay password on the user's account a tip is shown and no window opens;
		// otherwise the entered password is passed to save with the same map.
		if (!UserData.getInstance().getPayPwd()) {
			showTip("支付密码未设置", 3);
		} else {
			payPwd = new PayPwdPopupWindow();
			payPwd.show(act, viewTop);
			payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {

				@Override
				public void onSelectListener(View v, int state) {
				}

				@Override
				public void onResult(String pwd) {
					save(params, pwd);
				}
			});
		}
	}

	PayPwdPopupWindow payPwd;
	View viewTop;

	/**
	 * Payment method used when reading request 0's answer: 0 Alipay, 1 WeChat, 2 balance; it
	 * starts at 0.
	 */
	int payType;

	/** 进行提交 **/
	private void save(Map<String, String> params, String payPwd) {
		// Only the balance method needs a password; an empty one stops the request here, before
		// anything is sent.
		if (payType == 2) {
			if (StringUtil.isEmpty(payPwd)) {
				showToast("支付密码异常");
				return;
			}
			// Puts the password into the caller's map itself, so the key stays in that map
			// afterwards.
			params.put("payPwd", payPwd);
		}
		// Request id 0 tells analysis to handle the answer as a payment order rather than as the
		// submission.
		HttpTool.getInstance(act).HttpLoad(0, CloubApi.wantaskRenameCreateOrder, params, listener);
	}

	/** 获取请求参数 **/
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		// 个人
		if (genre == 0) {
			String oldName = etOldName.getText().toString();
			// Sex is sent as 0 when the male button is checked and 1 otherwise, so with neither
			// checked it is sent as 1.
			int sex = rbMan.isChecked() ? 0 : 1;
			String birthday = getStr(R.id.tvBirthday);
			String origin = getStr(R.id.etOrigin);
			String fatherName = getStr(R.id.etFatherName);
			String fatherZodiac = getStr(R.id.tvFatherZodiac);
			String motherName = getStr(R.id.etMotherName);
			String motherZodiac = getStr(R.id.tvMotherZodiac);
			String likeName = getStr(R.id.etLikeName);
			String avoidName = getStr(R.id.etAvoid);
			String genealogyName = getStr(R.id.etGenealogyName);
			String otherName = getStr(R.id.etOtherName);

			// The old name is required and sent only when renaming; when naming, oldName is left
			// out of the map.
			if (item == 1) {
				if (StringUtil.isEmpty(oldName)) {
					showToast("原名不能为空");
					return null;
				}
				params.put("oldName", oldName);
			}
			// Checks stop at the first empty field, show one toast and return null, so the user
			// sees one problem at a time.
			if (StringUtil.isEmpty(birthday)) {
				showToast("请先选择出生日期");
				return null;
			}
			if (StringUtil.isEmpty(origin)) {
				showToast("籍贯不能为空");
				return null;
			}
			if (StringUtil.isEmpty(fatherName)) {
				showToast("父亲姓名不能为空");
				return null;
			}
			if (StringUtil.isEmpty(fatherZodiac)) {
				showToast("请先选择父亲生肖");
				return null;
			}
			if (StringUtil.isEmpty(motherName)) {
				showToast("母亲姓名不能为空");
				return null;
			}
			if (StringUtil.isEmpty(motherZodiac)) {
				showToast("请先选择母亲生肖");
				return null;
			}

			if (StringUtil.isEmpty(likeName)) {
				showToast("请输入喜用字");
				return null;
			}
			if (StringUtil.isEmpty(avoidName)) {
				showToast("请输入忌用字");
				return null;
			}
			if (StringUtil.isEmpty(genealogyName)) {
				showToast("请输入族谱用字");
				return null;
			}
			params.put("sex", sex + "");
			params.put("birthday", birthday);
			params.put("origin", origin);
			params.put("fatherName", fatherName);
			params.put("fatherZodiac", fatherZodiac);
			params.put("motherName", motherName);
			params.put("motherZodiac", motherZodiac);
			params.put("likeName", likeName);
			params.put("avoidName", avoidName);
			params.put("genealogyName", genealogyName);
			// otherName is the only person field sent without an emptiness check.
			params.put("otherName", otherName);
		}
		// 公司
		else if (genre == 1) {

			String oldName = getStr(R.id.etCompanyOldName);
			String businessHead = getStr(R.id.etCompanyName);
			String operation = getStr(R.id.etOperation);
			String likeName = getStr(R.id.etCompanyLikeName);
			String avoidName = getStr(R.id.etCompanyAvoidName);
			int sex = rbCompanyMan.isChecked() ? 0 : 1;
			String legalName = getStr(R.id.etCompanyLagelName);
			String birthday = getStr(R.id.tvCompanyLagelBirthday);

			if (item == 1) {
				if (StringUtil.isEmpty(oldName)) {
					showToast("原名不能为空");
					return null;
				}
				params.put("oldName", oldName);
			}
			if (StringUtil.isEmpty(businessHead)) {
				showToast("名称行头不能为空");
				return null;
			}
			if (StringUtil.isEmpty(operation)) {
				showToast("经营范围不能为空");
				return null;
			}
			if (StringUtil.isEmpty(likeName)) {
				showToast("喜用字不能为空");
				return null;
			}
			if (StringUtil.isEmpty(avoidName)) {
				showToast("忌用字不能为空");
				return null;
			}
			if (StringUtil.isEmpty(legalName)) {
				showToast("法人姓名不能为空");
				return null;
			}
			if (StringUtil.isEmpty(birthday)) {
				showToast("请先选择法人出生日期");
				return null;
			}

			params.put("businessHead", businessHead);
			params.put("operation", operation);
			params.put("likeName", likeName);
			params.put("avoidName", avoidName);
			params.put("sex", sex + "");
			params.put("legalName", legalName);
			params.put("birthday", birthday);

			// Each person row becomes an object with name, relation and birthday, and the list is
			// sent as the single "member" string.
			JSONArray ja = new JSONArray();
			for (int i = 0; i < listPeople.size(); i++) {
				View view = listPeople.get(i);
				if (view == null) {
					continue;
				}
				EditText etName = (EditText) view.findViewById(R.id.etName);
				EditText etPosition = (EditText) view.findViewById(R.id.etPosition);
				TextView tvBirthday = (TextView) view.findViewById(R.id.tvBirthday);

				String name = etName.getText().toString();
				String relation = etPosition.getText().toString();
				String birthday1 = tvBirthday.getText().toString();

				if (StringUtil.isEmpty(name)) {
					showToast("姓名不能为空");
					return null;
				}
				// The job-title text is sent under the "relation" key.
				if (StringUtil.isEmpty(relation)) {
					showToast("职务不能为空");
					return null;
				}
				if (StringUtil.isEmpty(birthday1)) {
					showToast("请先选择生日");
					return null;
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("name", name);
					obj.put("relation", relation);
					obj.put("birthday", birthday1);
					ja.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// One empty field in any row stops the whole submission before this line is reached.
			params.put("member", ja.toString());
		}

		// Remark, genre, item and sessionId are added for both person and company requests.
		String remark = getStr(R.id.etRemark);
		params.put("remark", remark);
		params.put("genre", genre + "");
		params.put("item", item + "");
		params.put("sessionId", UserData.getInstance().getSessionId());
		return params;
	}

	private void analysis(int id, JSONObject obj) {
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		// A code of 2 on any request goes to isLogin before the request id is looked at.
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
			case 0:
				// Code 1 on the order request picks the payment path from payType.
				if (code == 1) {
					switch (payType) {
					case 0://支付宝
						payAlipay(obj);
						break;
					case 1://微信
						payWx(obj);
						break;
					case 2://余额
						showToast(desc);
						paySuccess();
						break;
					}
				} else if (code == 5) {
					// Codes 5 and 4 both show a tip with the server's desc, passing 3 and -1 as
					// the second argument.
					showTip(desc, 3);
				} else if (code == 4) {
					showTip(desc, -1);
				} else if (code == 2) {
					isLogin(true, true);
				} else {
					showToast(desc);
				}
				break;
			case 1:
				// Request 1 answers carry their text in "msg"; only code 0 continues, using "data"
				// as the order number.
				String msg = obj.optString("msg");
				showToast(msg);
				if (code == 0) {
					toOrder(obj.optString("data"));
				}
				break;
			}
		}

	}

	/** 微信 **/
	private IWXAPI wxApi;
	/** 广播 **/
	private PayReceiver payReceiver;

	private void initWx() {
		// The WeChat API must be registered with the app id before wxApi.sendReq is used in payWx.
		wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
		wxApi.registerApp(Constant.WX_APP_ID);

		initReceiver();
	}

	private void initReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PAY_ACTION);
		// Registered on act, so onDestroy must unregister it on that same object.
		act.registerReceiver(payReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Setting the field to null after unregistering keeps a second onDestroy call from
		// unregistering twice.
		if (payReceiver != null) {
			act.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
		super.onDestroy();
	}

	public class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The payment broadcast action can be shared, so this screen reacts only while
			// Constant.pay_type is the value payWx set for it.
			if (Constant.pay_type == Constant.pay_ask_name) {
				// A missing extra gives -1, the same value as PAY_ERROR, so it is reported as a
				// failed payment; cancel (-2) is also shown as a failure.
				int data = intent.getIntExtra("data", -1);
				if (data == PAY_SUCCESS) {
					paySuccess();
				} else if (data == PAY_ERROR) {
					payError();
				} else if (data == PAY_CANCEL) {
					payError();
				}
			}
		}

	}

	/** 支付结果 **/
	private static final int PAY_SUCCESS = 0;
	private static final int PAY_ERROR = -1;
	private static final int PAY_CANCEL = -2;
	/**
	 * Message tag that tells mHandler an Alipay result has arrived.
	 */
	private final int SDK_PAY_FLAG = 1001;

	/** 支付宝 **/
	private void payAlipay(JSONObject obj) {
		// For Alipay the "data" field is read as a string order; WeChat reads the same key as an
		// object.
		final String orderInfo = obj.optString("data");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the Alipay flow ends, so it runs on a new thread and its
				// result is sent to mHandler.
				PayTask alipay = new PayTask(act);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and can start screens and show
	 * toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paySuccess();
				} else {
					payError();
				}
				break;
			}
			}
		};
	};

	/** 支付微信 **/
	private void payWx(JSONObject obj) {
		// Set before sending so PayReceiver accepts the WeChat result broadcast meant for this
		// screen.
		Constant.pay_type = Constant.pay_ask_name;
		JSONObject json = obj.optJSONObject("data");
		// A "data" field that is missing or is not an object shows an error toast, and no request
		// is sent.
		if (json != null) {
			PayReq req = new PayReq();
			req.appId = json.optString("appid");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = json.optString("package");
			req.sign = json.optString("sign");
			req.extData = "app data";
			showToast("正在调起支付");
			wxApi.sendReq(req);
		} else {
			showToast("返回错误");
		}
	}

	/** 支付失败 **/
	private void payError() {
		showToast("支付失败");
	}

	/** 支付成功 **/
	private void paySuccess() {
		showToast("支付成功");
		Bundle data = new Bundle();
		data.putInt("index", 1);
		BaseStartActivity(ServiceRecordAct.class, data);
		finish();
	}
}
