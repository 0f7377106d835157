/*
 * Success-only send callback with the sent Message; it has no error method.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.model.Message;

public interface RCloudSendResultListener {
    void onSuccess(Message message);
}
