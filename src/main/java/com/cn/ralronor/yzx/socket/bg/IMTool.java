/*
 * Owns the single WsManager for the IM socket and the state shared by the socket callbacks and
 * message senders. sendLogin always tears down any current connection before it builds a new one
 * from the session id, and sendMsg lazily calls it when no manager exists. The listener attached
 * here calls sendLogin again on a server code-2 frame, so a reconnect can also start from inside
 * the socket callbacks. The synchronized methods share one lock and serialise login, stop and
 * send.
 */
package com.cn.ralronor.yzx.socket.bg;

import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.mgr.MyApplication;
import com.cn.ralronor.yzx.socket.WebSocketWsStatusListener;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.rabtman.wsmanager.WsManager;

import okhttp3.OkHttpClient;

public class IMTool {

    private static IMTool tool;
    private WsManager wsManager;

    private IMTool(){

    }

    public static synchronized IMTool getInstance() {
        if (tool == null) {
            tool = new IMTool();
        }
        return tool;
    }

    public synchronized boolean sendLogin(){
        try {
            String sessionId = UserData.getInstance().getSessionId();
            // The old connection is stopped before the session check, so an empty session id
            // leaves the socket closed and wsManager null.
            stopWebSocket();
            if (StringUtils.isEmpty(sessionId)){
                return false;
            }
            OkHttpClient client = HttpTool.getInstance(MyApplication.getAppContext()).getClient();
            wsManager = new WsManager.Builder(MyApplication.getAppContext())
                    .wsUrl(CloubApi.WEB_URL + sessionId).client(client).build();
            if (wsManager == null) {
                return false;
            } else {
                wsManager.setWsStatusListener(new WebSocketWsStatusListener());
                wsManager.startConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True is also returned after a caught exception, so true does not prove that a connection
        // was started.
        return true;
    }

    /**
     * Reconnects only an existing manager; it does nothing after stopWebSocket or before the first
     * sendLogin.
     */
    public void startWebSocket(){
        if (wsManager == null){
            return;
        }
        if (!wsManager.isWsConnected()) {
            wsManager.startConnect();
        }
    }

    public synchronized void stopWebSocket(){
        if (wsManager == null){
            return;
        }
        wsManager.stopConnect();
        // Clearing the field makes the next sendMsg rebuild the connection through sendLogin.
        wsManager = null;
    }

    public synchronized boolean sendMsg(String msg){
        synchronized (this){
            String sessionId = UserData.getInstance().getSessionId();
            if (StringUtils.isEmpty(sessionId)){
                return false;
            }
            if (wsManager == null) {
                sendLogin();
            }
            if (wsManager == null) {
                return false;
            } else if (wsManager.isWsConnected()) {
                wsManager.sendMessage(msg);
            } else{
                // While disconnected, msg is neither queued nor resent. Only a reconnect starts,
                // and false is returned.
                startWebSocket();
                return false;
            }
            return true;
        }
    }
    
}
