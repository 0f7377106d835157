/*
 * Callback for a message search: the matching Message list, or a Rong error code.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

public interface RCloudSearchRecordListener {
    void onSuccess(List<Message> matchList);
    void onError(RongIMClient.ErrorCode code);
}
