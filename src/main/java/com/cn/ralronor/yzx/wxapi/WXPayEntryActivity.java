/*
 * Receives the WeChat Pay result. The launching intent, or a later intent, is handed to
 * IWXAPI.handleIntent, which calls back onResp. For a pay response, it shows a toast, sends two
 * broadcasts with the outcome and closes itself.
 */
package com.cn.ralronor.yzx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	/**
	 * These match the BaseResp errCode values for success, error and cancel.
	 */
	private static final int PAY_ERROR = -1;
	private static final int PAY_CANCEL = -2;
	private static final int PAY_SUCCESS = 0;
	private IWXAPI api;
	/**
	 * This intent is given no action; it only carries the CODE_WXPAY extra set in onResp.
	 */
	private Intent mIntent=new Intent();

	public static final String CODE_WXPAY="code_wxpay";
	public static final String ACTION_WXPAY="action_wxpay";
	public static final String CODE_SUCCESS="code_success";
	public static final String CODE_FAIL="code_fail";
	public static int type=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // The API object is created here and reused in onNewIntent, so onCreate must run first.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);

    }


	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent makes later getIntent calls return this one rather than the
		// launching intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses that are not pay responses are ignored, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Codes other than 0, -1 and -2 get no toast and no CODE_WXPAY extra, but both
			// broadcasts are still sent.
			if (resp.errCode == PAY_SUCCESS) {
				Toast.makeText(WXPayEntryActivity.this, "微信支付成功", Toast.LENGTH_SHORT).show();
				mIntent.putExtra(CODE_WXPAY, PAY_SUCCESS);
			}else if(resp.errCode == PAY_ERROR){
				Toast.makeText(WXPayEntryActivity.this, "微信支付错误", Toast.LENGTH_SHORT).show();
				mIntent.putExtra(CODE_WXPAY,PAY_ERROR);
			}else if(resp.errCode == PAY_CANCEL){
				Toast.makeText(WXPayEntryActivity.this, "微信支付取消", Toast.LENGTH_SHORT).show();
				mIntent.putExtra(CODE_WXPAY,PAY_CANCEL);
			}
			sendBroadcast(mIntent);
			// The second broadcast carries the raw errCode under "data" with the
			// Constant.PAY_ACTION action, whatever the code.
			sendToBroadcastReceiver(resp.errCode);
			// The activity closes after any pay response, so each result is handled once.
			finish();
		}
	}

	public void sendToBroadcastReceiver(int data){
		Intent intent = new Intent();
		intent.setAction(Constant.PAY_ACTION);
		intent.putExtra("data", data);
		sendBroadcast(intent);
	}

}
