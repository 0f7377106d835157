// Stand-in for RongCloud Push 2.x: what a push notification tells about its conversation.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

/**
 * Carries three fields only; the library's class also holds push content and sender.
 */
public class PushNotificationMessage {
    private final RongPushClient.ConversationType conversationType;
    private final String targetId;
    private final String targetUserName;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String targetId, String targetUserName) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.targetUserName = targetUserName;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }
}
