package com.cn.qt.aq.callback;

/**
 * Status of one request of QTHttpClient: the HTTP code (or a negative network error) and its message.
 */
public class AjaxStatus extends com.androidquery.callback.AjaxStatus {

    public AjaxStatus(int code, String message) {
        super(code, message);
    }
}
