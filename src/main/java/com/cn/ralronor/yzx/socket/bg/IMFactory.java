/*
 * Builds outgoing IM messages and parses incoming ones with one shared Gson instance. sendMsg
 * Base64-encodes the text, wraps it in a Send with type, cate and zrId, serialises it to JSON and
 * hands it to IMTool. toBean turns received JSON into a Bean.
 */
package com.cn.ralronor.yzx.socket.bg;

import android.util.Log;

import com.cn.ralronor.yzx.bean.Send;
import com.cn.ralronor.yzx.utils.Base64Tool;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.google.gson.Gson;

public class IMFactory {

    private static IMFactory instance;
    private Gson gson;

    private IMFactory(){
        gson = new Gson();
    }

    public static IMFactory getInstance(){
        if (instance == null){
            instance = new IMFactory();
        }
        return instance;
    }

    public void sendMsg(int type, int zrId,String cate, String msg){
        String msg64 = Base64Tool.encode(msg);
        Send send = new Send(type, cate, msg64, zrId);

        String msgStr = gson.toJson(send);
        Log.e("QALive","IM MSG:"+msgStr);
        // The boolean from IMTool.sendMsg is dropped, so a message refused while disconnected is
        // lost with no signal to the caller.
        IMTool.getInstance().sendMsg(msgStr);
    }

    public Bean toBean(String data){
        // Null or empty input yields null rather than a parse attempt, so callers must null-check
        // the result.
        if (StringUtils.isEmpty(data)){
            return null;
        }else {
            return gson.fromJson(data, Bean.class);
        }
    }
}
