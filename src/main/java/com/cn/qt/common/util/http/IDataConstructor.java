package com.cn.qt.common.util.http;

import com.cn.qt.aq.callback.AjaxStatus;

import org.json.JSONObject;

/**
 * Listener of one QTHttpClient request. start and end bracket it; success gets the whole JSON
 * envelope; dataSuccess is the not-logged-in path (code 2); fail is a network or parse error.
 */
public interface IDataConstructor {

    void start(int ajaxId);

    void end(int ajaxId);

    void success(int ajaxId, JSONObject result, AjaxStatus status);

    void dataSuccess(int ajaxId, JSONObject result, AjaxStatus status);

    void fail(int ajaxId, JSONObject result, String desc);
}
