/*
 * Shows a teacher-team screen as a titled pager. It starts with one "全部" tab built with an empty
 * service id, then posts request 0 for the service list. The success callback passes the reply to
 * ServiceListData, which adds one tab per service, builds the pager and, when type is nonzero,
 * moves to the tab whose id matches serviceId.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.one.fgm.TeacherTeamFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.titleviewpager.TitleViewPager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTeamAct extends QTBaseActivity {
	TitleViewPager mPager;
	private int type = 0;
	private String serviceId = "";
	private int position;

	@Override
	public int bindLayout() {
		return R.layout.a_titlepager;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			// A nonzero type means "open on the tab for serviceId"; zero keeps the pager on the
			// first tab.
			type = parms.getInt("type");
			serviceId = parms.getString("serviceId");
		}
	}

	@Override
	public void initView() {
		setTitle("师资团队", "", true);
		mPager = (TitleViewPager) aq.id(R.id.pager).getView();
		// This tab is added before the request, so it always sits at index 0 and every service tab
		// is shifted by one.
		mPager.put("全部", TeacherTeamFgm.newInstance(""));
		Load();
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	private void Load() {
		LoadServiceList();
	}

	// 获取服务列表
	private void LoadServiceList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id 0 passed here is the value success() switches on to reach ServiceListData.
		qtHttpClient.ajaxPost(0, CloubApi.serviceList, params, dataConstructor);
	}

	IDataConstructor dataConstructor = new IDataConstructor() {

		@Override
		public void start(int ajaxId) {
			showLoading();
		}

		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {
			switch (ajaxId) {
			case 0:
				ServiceListData(data);
				break;
			}
		}

		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {

		}

		@Override
		public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

		}
	};

	protected void ServiceListData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// Reset before each scan; if no service id matches, the pager stays on the "全部" tab.
		position = 0;
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					String id = obj.optString("id");
					if(type != 0){
						if (id.equals(serviceId)) {
							// Add 1 to skip the "全部" tab. For example, a match at array index 2
							// selects tab 3. If several ids match, the last one wins.
							position = i + 1;
						}
					}
					mPager.put(obj.optString("name"),
							TeacherTeamFgm.newInstance(id));
				}
			}
			// Runs only after every tab has been put, so the pager is built with the full tab
			// list.
			mPager.load();
			ViewPager vp= mPager.getViewPager(); 
			if(type != 0){
				// The title strip and the ViewPager are moved separately; false jumps straight to
				// the page with no scroll animation.
				mPager.setSelect(position);
				vp.setCurrentItem(position, false);
			}
			

		}
	}
}
