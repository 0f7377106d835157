// Stand-in for RongCloud IMKit 2.x: a conversation as a conversation-list row shows it (title and
// portrait from the app's user info provider).
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final Uri iconUrl;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
        UserInfo user = RongIM.getUserInfo(conversation.getTargetId());
        String name = user == null ? null : user.getName();
        this.title = name == null || name.length() == 0 ? conversation.getTargetId() : name;
        this.iconUrl = user == null ? null : user.getPortraitUri();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public Spannable getConversationContent() {
        return RongIM.getContentSummary(getMessageContent());
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    /** Nothing here sets a conversation on top. */
    public boolean isTop() {
        return false;
    }
}
