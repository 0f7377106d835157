/*
 * Shows either the user's own surname or a chosen surname's details, picked by the "type" extra,
 * and lets the user collect that surname. initParms reads the extras. initView sets up the layout
 * and a fixed five-row topic list, then starts the first load. Load sends one of two requests
 * whose replies come back through the shared listener, which runs analysis on the UI thread with
 * the request id. analysis routes each reply to a handler that updates mData, nameType and
 * isCollect. nameType decides where the enter button leads, and isCollect drives the collect
 * button's selected state.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.NamesItemAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.FeedBackAct;
import com.cn.ralronor.yzx.ui.five.act.MyDataAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.FontUtils;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的姓氏, 姓氏详情
 */
public class SurNameAct extends QTBaseActivity implements View.OnClickListener {

	ListView listView;
	NamesItemAdapter adapter;

	/**
	 * Surname record being shown. It is set from the data extra in detail mode and replaced on
	 * each showSurnameState call, and its id is sent by the collect requests.
	 */
	JSONObject mData;
	int type = 0; // 0我的姓氏, 1姓氏详情
	TextView tvSurname, tvIntroTip;
	ImageButton ibCollect;

	@Override
	public int bindLayout() {
		return R.layout.a_my_names;
	}

	@Override
	public void initParms(Bundle parms) {
		// In detail mode setType and Load both read mData, so this mode expects a JSON "data"
		// extra; a parse failure only prints the stack trace and leaves mData null.
		if (parms != null) {
			type = parms.getInt("type");
			if (type == 1) {
				String data = parms.getString("data");
				if (!StringUtil.isEmpty(data)) {
					try {
						mData = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void initView() {
		listView = (ListView) aq.id(R.id.listView).getView();
		tvSurname = (TextView) aq.id(R.id.tvSurname).getView();
		tvIntroTip = (TextView) aq.id(R.id.tvIntroTip).getView();
		ibCollect = (ImageButton) aq.id(R.id.ibCollect).getView();
		aq.id(R.id.llFamilyNames).clicked(this);
		aq.id(R.id.btnEnter).clicked(this);
		aq.id(R.id.llMyCollect).clicked(this);
		aq.id(R.id.ibCollect).clicked(this);

		setType();
		setTextStyle();

		initListView();
		// When isLogin(false, false) is false the login prompt is shown with nameType 3, but Load
		// still runs, so a later reply can replace the prompt.
		if (!isLogin(false, false)) {
			nameType = 3;
			aq.id(R.id.no).visible();
			aq.id(R.id.tvNoTip).gone();
			aq.id(R.id.btnEnter).text("前往登录").visible();
		}
		Load();
		
		// This runs after the login check, so detail mode ends with nameType 2, for which the
		// enter button does nothing; setType has already shown the passed-in data.
		if (type == 1) {
			nameType = 2;
		}
	}

	/** 根据类型初始化按钮等样式 */
	private void setType() {
		setTitle(type == 0 ? "我的姓氏" : "姓氏详情", type == 0 ? R.drawable.cc80 : 0, true);
		if (type == 0) {
			aq.id(R.id.llMySurNames).visible();
			aq.id(R.id.llCollect).invisible();
			aq.id(R.id.llBg).background(R.drawable.k03);
		} else {
			aq.id(R.id.llMySurNames).invisible();
			aq.id(R.id.llCollect).visible();
			aq.id(R.id.llBg).background(R.drawable.k04);
			showSurnameState(2, mData);
		}
	}

	/** 设置字体样式 */
	private void setTextStyle() {
		FontUtils.setCMTFonts(act, tvSurname);
		FontUtils.setCMTFonts(act, tvIntroTip);
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		BaseStartActivity(SearchSurnameAct.class);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen, such as login or the profile editor, reloads so the
		// shown state matches the new session or profile.
		if (!isLogin(false, false)) {
			nameType = 3;
			aq.id(R.id.no).visible();
			aq.id(R.id.tvNoTip).gone();
			aq.id(R.id.btnEnter).text("前往登录").visible();
		} else {
			Load();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llFamilyNames:// 家谱起名
			BaseStartActivity(FamilyNamesAct.class);
			break;
		case R.id.btnEnter:
			// nameType picks the target: 0 the profile screen, 1 feedback, 3 login; 2 (surname
			// found) has no case, so the button does nothing.
			switch (nameType) {
			case 0:
				BaseStartActivity(MyDataAct.class);
				break;
			case 1:
				BaseStartActivity(FeedBackAct.class);
				break;
			case 3:
				BaseStartActivity(LoginAct.class);
				break;
			}
			break;
		case R.id.llMyCollect:// 我的收藏
			if (isLogin(true, false)) {
				Bundle data = new Bundle();
				data.putInt("type", 1);
				BaseStartActivity(MyCollectSurnameAct.class, data);
			}
			break;
		case R.id.ibCollect:// 收藏按钮
			if (isLogin(true, false)) {
				LoadCollect();
			}
			break;
		}
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new NamesItemAdapter(act, list, R.layout.item_names_item);
		}
		listView.setAdapter(adapter);
		// Rows are built only when the list is empty, so calling this again does not duplicate
		// them; each row's id equals its index.
		if (list.size() == 0) {
			for (int i = 0; i < items.length; i++) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("title", items[i]);
					obj.put("id", i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(obj);
			}
		}
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position goes straight to showSurnameDetail, so tapping the third row
				// (position 2) shows 【起源】 with the origin field; only indexes 0 to 4 are reachable
				// because items has five entries.
				adapter.setPosition(position);
				showSurnameDetail(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 加载数据 */
	private void Load() {
		// Request id 0 loads the user's own surname and id 3 loads one surname by id; analysis
		// sends both replies to SurNameData.
		if (type == 0) {
			LoadSurnameMy();
		} else if (type == 1) {
			LoadSurnameDetail(mData.optInt("id"));
		}
	}

	// 获取我的姓氏
	private void LoadSurnameMy() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		HttpTool.getInstance(act).HttpLoad(0, CloubApi.surnameMy, params, listener);
	}

	// 获取姓氏详情
	private void LoadSurnameDetail(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + id);
		params.put("sessionId", UserData.getInstance().getSessionId());
		HttpTool.getInstance(act).HttpLoad(3, CloubApi.surnameDetail, params, listener);
	}

	// 获取姓名是否收藏
	private void LoadIsCollect() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", "" + mData.optInt("id"));
		HttpTool.getInstance(act).HttpLoad(1, CloubApi.surnameIsCollect, params, listener);
	}

	// 收藏或取消收藏姓名
	private void LoadCollect() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("id", "" + mData.optInt("id"));
		HttpTool.getInstance(act).HttpLoad(2, CloubApi.surnameCollect, params, listener);
	}

	// 加载数据监听
	ResultListener listener = new ResultListener() {
		@Override
		public void state(int id, final boolean isStartOrEnd) {
			// Each UI change is posted with runOnUiThread so it runs on the UI thread; true marks
			// request start and shows the loading view, false hides it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isStartOrEnd) { // 开始
						showLoading();
					} else { // 结束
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

		@Override
		public void success(final int id, Call call, Response response, final JSONObject obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					analysis(id, obj);
				}
			});
		}
	};

	// 解析数据
	private void analysis(int id, JSONObject obj) {
		int code = obj.optInt("code");
		// Code 2 is checked before the request id, so a reply with code 2 from any of the four
		// requests takes the isLogin(true, true) path instead of its handler.
		if (code == 2) {
			isLogin(true, true);
		} else {
			switch (id) {
			case 0:
				SurNameData(obj);
				break;
			case 1:
				IsCollectData(obj);
				break;
			case 2:
				CollectData(obj);
				break;
			case 3:
				SurNameData(obj);
				break;

			default:
				break;
			}

		}
	}

	/** 姓氏详情 */
	private void SurNameData(JSONObject obj) {
		if (obj == null) {
			showToast("服务器异常");
		} else {
			// 根据状态展示
			JSONObject data = obj.optJSONObject("data");
			// Only "my surname" mode with no data picks a prompt: an empty user name means the
			// profile is incomplete (0), otherwise the surname is unknown (1). Otherwise state 2 is
			// shown when data is present.
			if (data == null && type == 0) {
				String name = UserData.getInstance().getName();
				if (StringUtil.isEmpty(name)) {
					showSurnameState(0, data);
				} else {
					showSurnameState(1, data);
				}
			} else if (data != null) {
				showSurnameState(2, data);
			}
		}
	}

	/**
	 * 展示姓氏状态
	 * 
	 * @param type
	 *            姓氏名称输入状态 0表示没有姓名输入 1表示没有姓氏 2表示有姓氏
	 */
	private void showSurnameState(int type, JSONObject data) {
		// Every state replaces mData, with null in states 0 and 1 when called from SurNameData.
		// The have, no and llName panels are hidden first so only the chosen one stays visible.
		mData = data;
		this.nameType = type;
		aq.id(R.id.have).gone();
		aq.id(R.id.no).gone();
		aq.id(R.id.llName).gone();
		switch (type) {
		case 0: // 没有姓名输入
			aq.id(R.id.no).visible();
			aq.id(R.id.tvNoTip).text("您还没完善信息, 识别不了您的姓氏");
			aq.id(R.id.btnEnter).text("完善个人信息");
			break;
		case 1: // 没有姓氏, 提交反馈
			aq.id(R.id.no).visible();
			aq.id(R.id.tvNoTip).text("您的姓氏暂未在系统中, 您可以向我们提交反馈\n我们将收集补充信息");
			aq.id(R.id.btnEnter).text("去反馈");
			break;
		case 2: // 有姓氏

			aq.id(R.id.llName).visible();
			aq.id(R.id.have).visible();
			aq.id(R.id.tvSurname).text(getStr(data.optString("name"), ""));
			aq.id(R.id.tvNameSpell).text(getStr(data.optString("pinyin"), ""));

			// A new record always opens on the synopsis (index 0), and its own isCollect flag sets
			// the collect button without a separate request.
			showSurnameDetail(0);

			isCollect = mData.optBoolean("isCollect");
			showCollect();
			break;
		}
	}

	/**
	 * 展示具体姓名信息
	 * 
	 * @param index
	 *            0简介 1始祖 2起源 3分布 4郡望 5对联 6历史 7近代 8名人
	 */
	private void showSurnameDetail(int index) {
		if (mData != null) {
			String tip = "简介";
			String desc = "";
			switch (index) {
			case 0:
				tip = "简介";
				desc = mData.optString("synopsis");
				break;
			case 1:
				tip = "始祖";
				desc = mData.optString("ancestor");
				break;
			case 2:
				tip = "起源";
				desc = mData.optString("origin");
				break;
			case 3:
				tip = "分布";
				desc = mData.optString("distribution");
				break;
			case 4:
				tip = "郡望";
				desc = mData.optString("junwang");
				break;
			case 5:
				tip = "对联";
				desc = mData.optString("couplet");
				break;

			case 6:
				tip = "历史";
				desc = mData.optString("history");
				break;
			case 7:
				tip = "近代";
				desc = mData.optString("modern");
				break;
			case 8:
				tip = "名人";
				desc = mData.optString("celebrity");
				break;
			default:
				break;
			}
			// The heading is wrapped in brackets, so index 4 gives 【郡望】 above the junwang text; an
			// unknown index keeps the 简介 heading and an empty description value.
			aq.id(R.id.tvIntroTip).text("【" + tip + "】");
			aq.id(R.id.tvIntro).text(getStr(desc, ""));
		}
	}

	/** 判断姓名是否收藏 */
	private void IsCollectData(JSONObject obj) {
		if (obj != null) {
			isCollect = obj.optBoolean("data");
			showCollect();
		}
	}

	/** 收藏或取消收藏 */
	private void CollectData(JSONObject obj) {
		if (obj != null) {
			int code = obj.optInt("code");
			// Only code 1 counts as success, and the state is flipped locally rather than reread:
			// false becomes true with the 添加收藏成功 toast, and true becomes false with 取消收藏成功.
			if (code == 1) {
				isCollect = !isCollect;
				showCollect();
				showToast(isCollect ? "添加收藏成功" : "取消收藏成功");
			}
		}
	}

	/** 检测是否收藏 */
	private void showCollect() {
		ibCollect.setSelected(isCollect);
	}

	/**
	 * Topic titles for the list, in the same order as the indexes handled by showSurnameDetail.
	 */
	String[] items = { "简介", "始祖", "起源", "分布", "郡望" };
	/**
	 * Set by showSurnameState (0, 1, 2) or by the login checks (3), and read when the enter button
	 * is clicked.
	 */
	int nameType = 0; // 名称状态
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Collected state of the shown surname, set from the record, from the is-collect reply or by a
	 * successful toggle.
	 */
	boolean isCollect = false;
}
