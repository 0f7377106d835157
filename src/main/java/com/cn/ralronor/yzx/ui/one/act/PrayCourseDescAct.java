/*
 * Shows one prayer record, which arrives as a JSON string under the "data" extra: its image, name,
 * wish, creation time and day count, plus either the weak panel or the completed panel depending
 * on its state. Two buttons open the tribute shop or the immortal's details and pass the same JSON
 * along. The send-back button first asks for confirmation, then posts the record's iiId with the
 * session id. One dataConstructor serves every request and dispatches on the ajax id: 0 goes to
 * GetData with immortalGet replies, and 1 goes to the send result. The title's right button shares
 * the record.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.dialog.TipTitleToView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祈福历程 -详情
 */
public class PrayCourseDescAct extends QTBaseActivity implements View.OnClickListener {
	/**
	 * Parsed record shared by showData, the clicks and the requests; it stays null when the extra
	 * is missing, empty or not valid JSON.
	 */
	private JSONObject obj;
	private ImageView ivImage;
	
	@Override
	public int bindLayout() {
		return R.layout.a_praycourse_desc;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			String str = parms.getString("data");
			if (!StringUtils.isEmpty(str)) {
				try {
					// A parse failure is only printed, and obj stays null.
					obj = new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void initView() {
		setTitle("祈福历程", R.drawable.e13, true);
		ivImage=(ImageView)aq.id(R.id.ivImage).getView();
		aq.id(R.id.btnAddTribute).clicked(this);
		aq.id(R.id.btnSendFairyGod).clicked(this);
		aq.id(R.id.btnPlease).clicked(this);
		showData();
	}
	@Override
	public void onRightClick(View view) {
		// Sharing is skipped when no record was parsed; it passes the record's iiId and image
		// path.
		if (obj != null) {
			share(4, "我正在缘大师供奉了" + getStr(R.id.tvName) + "，快来帮我一起祈福吧！", "为自己和家人亲友及一切有情众生祈福许下善愿！", obj.optInt("iiId"), obj.optString("image"));
		}
	}

	private void showData() {
		// The image URL is the server image prefix followed by the record's image path.
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
		aq.id(R.id.tvName).text(getStr(obj.optString("name"), ""));
		aq.id(R.id.tvWish).text(getStr(obj.optString("desire"), ""));
		String time=obj.optString("createTime");
		// An empty time shows blank; otherwise only the first 11 characters of createTime are
		// shown.
		aq.id(R.id.tvTime).text(StringUtils.isEmpty(time)?"":time.substring(0,11));
		aq.id(R.id.tvNum).text(obj.optInt("num")+"天");
		// optInt gives 0 for a missing state, so such a record shows the weak panel.
		int state=obj.optInt("state");
		if(state==0){
			aq.id(R.id.llComp).gone();
			aq.id(R.id.llWeak).visible();
		}else{
			aq.id(R.id.llWeak).gone();
			aq.id(R.id.llComp).visible();
		}
		
	}

    protected void GetData(JSONObject data) {
        // Stores the reply's data object in descObj, which is declared further down; the image,
        // name and brief are refreshed only when it is present.
        descObj = data.optJSONObject("data");
        if (descObj != null) {
        	ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + descObj.optString("image"), ivImage, R.drawable.a39);
        	aq.id(R.id.tvName).text(getStr(descObj.optString("name"), ""));
        	aq.id(R.id.tvDetails).text(getStr(descObj.optString("brief"), ""));
        }
    }
	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.btnAddTribute://加供品
			// The tribute shop receives the whole record as a JSON string.
			data.putString("data", obj.toString());
			BaseStartActivity(TributeShopAct.class, data);
			break;
		case R.id.btnPlease:// 查看仙佛详情
			// The added "id" (copied from immortalId) stays on obj for later clicks.
			try {
				obj.put("id", obj.optInt("immortalId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	data.putString("data", obj.toString()); 
            BaseStartActivity(BuddhismDescAct.class,data);
			break;
		case R.id.btnSendFairyGod://送仙回天 
			// Only the confirm button in this dialog sends the request.
			showTip("一旦送仙回天将意味着您选择停止向此仙祈愿供奉,祈福数据记录将会清零,默认为实现愿望。请问是否确认要送仙回天?");
			break;
		}
	}
	public void showTip(String tip) {
		TipTitleToView titile=new TipTitleToView();
		titile.setData(tip,"暂不","确认");
		titile.show(act);
		titile.setListener(new TipTitleToView.ResultListener() {
			@Override
			public void onResultListener(View view) {
				switch (view.getId()) {
                case R.id.btnSubmit://确认送仙回天
                	LoadSend();
                    break;
                default:
                    break;
                }
			}
		});
	}
    protected void LoadSend() {
    	Map<String, Object> params = new HashMap<String, Object>();
    	// The session id comes from the UserData singleton.
    	params.put("sessionId", UserData.getInstance().getSessionId());
    	params.put("iiId", obj.optInt("iiId"));
        // Ajax id 1 routes the reply to the send branch of dataConstructor.
        qtHttpClient.ajaxPost(1, CloubApi.immortalSend, params, dataConstructor);
    }
   private JSONObject descObj;
   IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
        	// Code and desc are read for every reply, but they are checked only for the send
        	// request.
        	int code = data.optInt("code");
        	 String desc= data.optString("desc");
            switch (ajaxId) {
            case 0:
                GetData(data);
                break;
            case 1:
                // Code 1 means success: a toast with the record's name, an OK result, and this
                // screen closes.
                if (code==1) {
                	showToast("已成功将"+obj.optString("name")+"送回,愿君安康。");
                	setResult(RESULT_OK);
                    finish();
                }else{
                	// Any other code shows the server's desc text.
                	showToast(desc);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {

        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {

        }

        @Override
        public void end(int ajaxId) {
            // start and end wrap every request, so the loading view is shown and then hidden
            // around it.
            hiddenLoading();
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }
    };
    private void LoadGet() {
    	Map<String, Object> params = new HashMap<String, Object>();
        // immortalGet takes the record's iiId under the key "id"; ajax id 0 routes the reply to
        // GetData.
        params.put("id", obj.optInt("iiId"));
        qtHttpClient.ajaxPost(0, CloubApi.immortalGet, params, dataConstructor);
    }
}
