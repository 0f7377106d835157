/*
 * Runs a screen where the user lights a lamp with a wish: it picks a lamp period, enters a name
 * and a wish, and pays with a pay password. On start it posts two requests through the shared
 * dataConstructor, whose ajaxId selects the handler: 0 loads the period list into listObject, and
 * 2 loads a default lamp record when no lampId was passed in. The period dialog binds an adapter
 * over listObject. LoadLightOn then validates the input, builds params and opens a confirm dialog.
 * Its pay button opens the password popup, and the entered password goes to save, which posts
 * request 1 and acts on the returned code.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.LightOnLimitAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑祈福信息
 */
public class EditLightOnWish2Act extends QTBaseActivity implements OnClickListener{

	/**
	 * Set from the extras or, when they give none, from the bpDetail reply; it is sent as "lampId"
	 * in the purchase.
	 */
	private String lampId;
	private String imageUrl;
	
	private ImageView   ivImage;
	private TextView    tvLp;
	private RadioButton rbOpen;
	private TextView    tvDay,tvPrice,tvPriceType;
	private Button      btnPay;
	private Button      btnSubmit1;
	private ListView    listView;
	private ImageView   ivCancal;
	/**
	 * Created only when the period dialog first opens, so LoadLightOn treats a null adapter as no
	 * period chosen.
	 */
	private LightOnLimitAdapter adapter;
	private View limitView, confirmWishView,viewTop;
	/**
	 * Built by LoadLightOn and completed by save, so the password step works only after a confirm
	 * has filled it.
	 */
	private Map<String, Object> params;
	/**
	 * The period record picked at confirm time; the confirm dialog reads its "day" field.
	 */
	private JSONObject obj;
	
	@Override
	public int bindLayout() {
		return R.layout.a_edit_lighton_wish;
	}

	@Override
	public void initParms(Bundle parms) {
		if(parms != null){
			lampId   = parms.getString("lampId");
			imageUrl = parms.getString("image");
		}
	}

	@Override
	public void initView() {
		setTitle("点灯许愿", "", true);
		ivImage    = (ImageView) aq.id(R.id.ivImage).getView();
		tvLp       = (TextView) aq.id(R.id.tvLp).getView();
		rbOpen     = (RadioButton) aq.id(R.id.rbOpen).getView();
        viewTop    = aq.id(R.id.viewTop).getView();
		
		aq.id(R.id.llLightOnLimit).clicked(this);
		aq.id(R.id.btnLightOn).clicked(this);
		Load();
		// 显示传入的灯图片
		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + imageUrl, ivImage, R.drawable.a39);
	}
	
	private void Load()
	{
		LoadLampPayType();
		LoadBP();
	}
	/*
	 * 获取点灯期限数据
	 */
	private void LoadLampPayType()
	{
	      Map<String, Object> params = new HashMap<String, Object>();
	      this.qtHttpClient.ajaxPost(0, CloubApi.lampPayType, params, dataConstructor);
	}
	
	private void LoadBP(){
		// Only when no lampId came in does this fetch the record with id 1; bpData then adopts
		// that record's id.
		if(StringUtils.isEmpty(lampId)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", 1);
			qtHttpClient.ajaxPost(2, CloubApi.bpDetail, params, dataConstructor);
		}
	}

	protected void bpData(JSONObject data) {
		JSONObject obj = data.optJSONObject("data");
		if(obj != null){
			// Overwrites lampId, so the purchase refers to the record just fetched.
			lampId = obj.optString("id");
			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);
			// Shown as a double string, so a price of 12 appears as "12.0".
			aq.id(R.id.tvPrice).text(obj.optDouble("price") +"" );
		}
	}

	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private MyDialog.Builder builder;
	
	IDataConstructor dataConstructor = new IDataConstructor() {
		
		@Override
		public void success(int ajaxId, JSONObject data, AjaxStatus status) {

	        // Read for every reply but used only by the purchase reply, case 1.
	        int code = data.optInt("code");
	        String desc = data.optString("desc");
			switch (ajaxId) {
			case 0:
			    LightOnLimitData(data);
				break;
            case 1:
                showToast(desc);
                // Code 1 opens MyWishAct and closes this screen; 5 and 4 show a tip with different
                // second arguments; 2 goes through isLogin; any other code only shows the toast
                // above.
                if (code == 1) {
                    BaseStartActivity(MyWishAct.class);
                    finish();
                } else if (code == 5) {
                    showTip(desc, 3);
                } else if (code == 4) {
                    showTip(desc, -1);
                } else if (code == 2) {
                    isLogin(true, true);
                }
                break;
			case 2:
				bpData(data);
				break;
			}
		}
		
		@Override
		public void start(int ajaxId) {
			showLoading();
		}
		
		@Override
		public void fail(int ajaxId, JSONObject data, String desc) {
		}
		
		@Override
		public void end(int ajaxId) {
			hiddenLoading();
		}

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            // Calls isLogin whatever the ajaxId is.
            isLogin(true, true);
        }
	};
	

	protected void LightOnLimitData(JSONObject data) {
		JSONArray ja = data.optJSONArray("data");
		// Records are appended in reply order, and the adapter shares this list, so an adapter
		// position indexes the same record here.
		if(ja != null && ja.length() > 0)
		{
         for (int i = 0; i < ja.length(); i++) {
             JSONObject obj = ja.optJSONObject(i);
         listObject.add(obj);
         }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLightOnLimit:
			showLightOnLimit();
			break;
			
		//点灯许愿
		case R.id.btnLightOn:
			LoadLightOn();
			break;
		}
	}
	
	 /**
     * 点灯许愿
     */
    private void LoadLightOn()
    {
		int lp = 0;
		String name = getStr(R.id.etName);
		String wish = getStr(R.id.etWish);
		int io;
		// io is 0 when rbOpen is checked and 1 otherwise.
		if(rbOpen.isChecked())
		{
			io = 0;
		}
		else
		{
			io = 1;
		}
		
		if(StringUtils.isEmpty(name))
		{
            ToastTool.showViewMsg(act,
                    R.layout.view_toast_tip, R.id.tvText,
                    "为谁点灯很重要\n缘主不能为空哦");
			return;
		}

		if(StringUtils.isEmpty(wish))
		{
            ToastTool.showViewMsg(act,
                    R.layout.view_toast_tip, R.id.tvText, "写下您的心愿\n让神明为您祈福");
			return;
		}
		
		// A null adapter means the period dialog never opened, which is handled the same as no
		// selection.
		if(adapter != null)
		{
			int position = adapter.getSelectPosition();
			if(position == -1)
			{
				ToastTool.showViewMsg(act,
                        R.layout.view_toast_tip, R.id.tvText,
                        "点灯期限您还没选择呢");
				return;
			}
			else
			{
				// The position is valid for listObject because the adapter was built over that
				// same list.
				obj = listObject.get(position);
			}
			
			if(obj != null)
			{
				// lp is the record's "id"; optInt gives 0 when the field is absent.
				lp = obj.optInt("id");
			}
		}
		else
		{
			ToastTool.showViewMsg(act,
                    R.layout.view_toast_tip, R.id.tvText,
                    "点灯期限您还没选择呢");
			return;
		}
		
		// A fresh map on each attempt, so a payPwd from an earlier attempt is not carried over.
		params = new HashMap<String, Object>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("lampId", lampId);
		params.put("wish",   wish);
		params.put("name",   name);
		params.put("io",     io);
		params.put("lp",     lp);
		showConfirmWish(params, obj);
    }
    
    /**
     * 点灯祈福
     * @param pwd 支付密码
     */
    private void save(String pwd) {
    	// An empty password only shows a toast, and no request is sent.
    	if (StringUtil.isEmpty(pwd)) {
			showToast("支付密码异常");
		} else {
			// Adds the password to the map that LoadLightOn built; the reply comes back as ajaxId
			// 1.
			params.put("payPwd",pwd);
			qtHttpClient.ajaxPost(1, CloubApi.lampBuy, params, dataConstructor);
		}
	}

	private void showConfirmWish(Map<String, Object> params, JSONObject obj)
	{
		builder = new MyDialog.Builder(act, R.layout.d_confirm_wish);
		builder.create().show();
		
		confirmWishView  = builder.dialogView();
		tvDay       = (TextView) confirmWishView.findViewById(R.id.tvDay);
		tvPrice     = (TextView) confirmWishView.findViewById(R.id.tvPrice);
		tvPriceType = (TextView) confirmWishView.findViewById(R.id.tvPriceType);
		btnPay      = (Button) confirmWishView.findViewById(R.id.btnPay);
		
	    // For example, a record with day 30 displays "30天".
	    tvDay.setText(obj.optInt("day") + "天");
	    
	    String priceTypeStr = "缘分";
	    if (adapter != null) {
            int position = adapter.getSelectPosition();
            if (position == -1) {
                showToast("请选择点灯期限");
                return;
            } else {
                JSONObject obj1 = listObject.get(position);
                // A priceType of 1 shows 青龙币; 0 or any other value keeps the default 缘分.
                int priceType = obj1.optInt("priceType");
                //0=缘分、1=青龙币
                if (priceType == 0) {
                    priceTypeStr = "缘分";
                } else if (priceType == 1) {
                    priceTypeStr = "青龙币";
                }
                double price = obj1.optDouble("price");
                tvPriceType.setText("扣除金额");
                // A zero price shows 免费; otherwise, for example, price 10 with type 1 shows
                // "10.0个青龙币".
                if (price == 0) {
                	 tvPrice.setText("免费");
                } else {
                    tvPrice.setText(price + "个" + priceTypeStr);
                }
                
                btnPay.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed before the password popup opens over the
                        // page.
                        builder.dismiss1();
                        showPayPwd();
                    }
                });
                
                ivCancal = (ImageView) confirmWishView.findViewById(R.id.ivCancel);
                ivCancal.setOnClickListener(new OnClickListener() {

                	@Override
                	public void onClick(View v) {
                		builder.dismiss1();
                	}
                });
            }
        } else {
            showToast("请选择点灯期限");
        }
	    
	}

	PayPwdPopupWindow payPwd;
	/**
	 * 显示密码键盘
	 */
	private void showPayPwd() {
		// 判断是否设置支付密码
		if (!UserData.getInstance().getPayPwd()) {
			this.showTip("支付密码未设置", 3);
			return;
		}

		payPwd = new PayPwdPopupWindow();
		// The popup is anchored to viewTop.
		payPwd.show(act, viewTop);
		payPwd.setResultListener(new ResultListener() {

			@Override
			public void onSelectListener(View v, int state) {
			}

			@Override
			public void onResult(String pwd) {
				// The entered password goes straight to save; onSelectListener ignores selection
				// events.
				save(pwd);
			}
		});

	}
	
	private void showLightOnLimit()
	{
		// Each opening replaces builder, so the close handlers dismiss whichever dialog opened
		// last.
		builder = new MyDialog.Builder(act, R.layout.d_select_limit);
		builder.create().show();
		
		limitView = builder.dialogView();
		listView = (ListView) limitView.findViewById(R.id.listView);
		ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
		btnSubmit1 = (Button) limitView.findViewById(R.id.btnSubmit);
		initListView();
		
		ivCancal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});
		
		btnSubmit1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection lives in the adapter, and LoadLightOn reads it again later.
				int position = adapter.getSelectPosition();
				if(position == -1)
				{
					showToast("请先选择点灯期限");
				}else
				{
					builder.dismiss1();
					JSONObject obj = listObject.get(position);
					if(obj != null)
					{
						// Shows the chosen period's name on the page; the record itself is looked
						// up again at confirm time.
						tvLp.setText(obj.optString("name"));
					}
				}
			}
		});
	}
	
	
	private void initListView() {
		// The adapter is made once, so the selection survives reopening, but it is bound again to
		// each new dialog's ListView.
		if(adapter == null)
		{
			adapter = new LightOnLimitAdapter(act, listObject, R.layout.item_lighton_limit);
		}
		listView.setAdapter(adapter);
	}
	
}
