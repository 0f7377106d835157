/*
 * Relays raw socket text to receivers inside the app. The broadcast carries action
 * Constant.MSG_ACTION, is limited to this app's own package by setPackage, and holds the unparsed
 * text under the "data" extra.
 */
package com.cn.ralronor.yzx.socket.bg;

import android.content.Intent;

import com.cn.ralronor.yzx.mgr.MyApplication;
import com.cn.ralronor.yzx.utils.Constant;

public class MsgTool {

    private static MsgTool tool;

    private MsgTool(){

    }

    public static synchronized MsgTool getInstance() {
        if (tool == null) {
            tool = new MsgTool();
        }
        return tool;
    }

    public void sendToBroadcastReceiver(String data){
        Intent intent = new Intent();
        intent.setAction(Constant.MSG_ACTION);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        intent.putExtra("data",data);
        MyApplication.getAppContext().sendBroadcast(intent);
    }
}
