/*
 * Reacts to Rong IM connection status changes. Every status is logged. Only
 * KICKED_OFFLINE_BY_OTHER_CLIENT does more: it sends a broadcast with no extras and action
 * Constant.LOGIN_ACTION, limited to this app's package. Every other status falls to the empty
 * default case.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import android.content.Intent;

import com.cn.ralronor.yzx.mgr.MyApplication;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DebugUtil;

import io.rong.imlib.RongIMClient;

public class RCloudConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        DebugUtil.info("connect:"+connectionStatus.getMessage());
        switch (connectionStatus){
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                Intent intent = new Intent();
                intent.setAction(Constant.LOGIN_ACTION);
                intent.setPackage(MyApplication.getAppContext().getPackageName());
                MyApplication.getAppContext().sendBroadcast(intent);
                break;
            default:

                break;
        }
    }
}
