/*
 * Receives the WebSocket events for the IM connection; every callback first calls the superclass
 * and then logs. Only text frames drive behaviour: a frame whose text holds the "code":2 marker
 * makes IMTool rebuild the connection through sendLogin, and any other text goes unchanged to
 * MsgTool, which broadcasts it inside the app. Binary frames, reconnect, closing, closed and
 * failure events are logged and nothing more.
 */
package com.cn.ralronor.yzx.socket;

import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.socket.bg.MsgTool;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.rabtman.wsmanager.listener.WsStatusListener;

import okhttp3.Response;

import okio.ByteString;

public class WebSocketWsStatusListener extends WsStatusListener{

   private String TAG = "QALiveWeb";

    @Override
    public void onOpen(Response response) {
        super.onOpen(response);
        DebugUtil.error(TAG,"onOpen:"+response);
    }

    @Override
    public void onMessage(String text) {
        super.onMessage(text);
        DebugUtil.error(TAG,"onMessage:"+text);
        // This is a plain substring test, not a JSON parse, so "code":20 or "code":200 also match
        // and trigger a re-login instead of being broadcast.
        if(text.contains("\"code\":2")){
            IMTool.getInstance().sendLogin();
        }else {
            MsgTool.getInstance().sendToBroadcastReceiver(text);
        }
    }

    @Override
    public void onMessage(ByteString bytes) {
        super.onMessage(bytes);
        DebugUtil.error(TAG,"onMessage");
    }

    @Override
    public void onReconnect() {
        super.onReconnect();
        DebugUtil.error(TAG,"onReconnect");
    }

    @Override
    public void onClosing(int code, String reason) {
        super.onClosing(code, reason);
        DebugUtil.error(TAG,"onClosing");
    }

    @Override
    public void onClosed(int code, String reason) {
        super.onClosed(code, reason);
        DebugUtil.error(TAG,"onClosed");
    }

    @Override
    public void onFailure(Throwable t, Response response) {
        super.onFailure(t, response);
        DebugUtil.error(TAG,"onFailure");
    }
}
