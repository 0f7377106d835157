/*
 * Holds the signed-in user's state for the process in one lazily created instance: the server
 * session id, the user JSON, and login and payment-password flags. Setting the user JSON also
 * feeds the user's id, name and head image URL to RCloudTool, and setting an empty session id
 * stops the IM websocket.
 */
package com.cn.ralronor.yzx.bean;

import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtil;

import org.json.JSONObject;

public class UserData {

    private static UserData instance;

    private String sessionId;
    private JSONObject userObj;
    private boolean isLogin;
    private boolean payPwd;

    private UserData() {
    }

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public void setUserObj(JSONObject userObj) {
        this.userObj = userObj;
        if (userObj != null) {
            // optString yields "" for missing keys, so a user with no head gets just the image
            // base URL; a null userObj clears the field but leaves the earlier RCloudTool entry in
            // place.
            RCloudTool.getInstance().addUserInfo(userObj.optString("userId"), userObj.optString("name"), CloubApi.SERVLET_URL_IMAGE + userObj.optString("head"));
        }
    }

    public JSONObject getUserObj() {
        return userObj;
    }

    public String getMobile() {
        return userObj == null ? "" : userObj.optString("mobile");
    }

    public String getAreaCode() {
        return userObj == null ? "" : userObj.optString("mAreaCode");
    }

    public String getName() {
        return userObj == null ? "" : userObj.optString("name");
    }

    public void setSessionId(String sessionId) {
        // An empty id stops the IM websocket before it is stored; a non-empty id leaves the socket
        // alone.
        if (StringUtil.isEmpty(sessionId)) {
            IMTool.getInstance().stopWebSocket();
        }
        this.sessionId = sessionId;
    }

    public int getSex() {
        // Returns 0 both when no user is loaded and when the sex key is missing.
        return userObj == null ? 0 : userObj.optInt("sex");
    }

    public String getSessionId() {
        return sessionId;
    }


    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(boolean payPwd) {
        this.payPwd = payPwd;
    }
}
