/*
 * Callback for an operation that returns a Conversation or a Rong error code.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public interface RCloudConversationListener {
    void onSuccess(Conversation conversation);
    void onError(RongIMClient.ErrorCode code);
}
