/*
 * Callback that delivers a conversation's notification status, or a Rong error code on failure.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public interface RCloudConversationNotificationStatusListener {
    void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus);
    void onError(RongIMClient.ErrorCode code);
}
