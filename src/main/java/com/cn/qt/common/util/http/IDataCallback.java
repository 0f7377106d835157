/*
 * Callback that gets a request's URL, JSON data and status.
 */
package com.cn.qt.common.util.http;

import com.cn.qt.aq.callback.AjaxStatus;

import org.json.JSONObject;

public interface IDataCallback {

    void cookieCb(String url, JSONObject data, AjaxStatus status);
}
