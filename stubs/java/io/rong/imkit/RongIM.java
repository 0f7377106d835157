// Stand-in for RongCloud IMKit 2.x: the kit facade over the in-process RongIMClient. It keeps the app's
// providers and listeners, the message templates that render each message type, and runs sends through
// the app's OnSendMessageListener as the kit does.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to stop it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Why a send failed; onSent gets null when it went through. */
    public enum SentMessageErrorCode {
        UNKNOWN
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;
    private static ConversationBehaviorListener behaviorListener;
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();

    private OnSendMessageListener sendMessageListener;
    private boolean unreadMessageIcon;
    private UserInfo currentUserInfo;

    private RongIM() {
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /** Nothing to set up in-process: the client and its store are made on first use. */
    public static void init(Context context) {
        // The context is not used here, whereas the real kit's init reads the app key from the
        // manifest and sets up the client.
        getInstance();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The template renders the message type its @ProviderTag names. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored here, so every lookup goes to the provider; the real kit
        // keeps the answers when it is true.
        userInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        // isCacheGroupInfo is ignored here in the same way, so each lookup asks the provider.
        groupInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /** Signs in the user last given to setCurrentUserInfo with the token the app's server issued. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        UserInfo user = getInstance().currentUserInfo;
        // The user id comes from setCurrentUserInfo here, whereas the real kit's server works out
        // the user from the token alone.
        RongIMClient.getInstance().connect(token, user == null ? null : user.getUserId(), callback);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    public boolean isUnreadMessageIconEnabled() {
        return unreadMessageIcon;
    }

    /** Sends through the app's OnSendMessageListener: onSend may change or stop the message, onSent hears the outcome. */
    public void sendMessage(Message message, String pushContent, String pushData, final RongIMClient.ResultCallback<Message> callback) {
        // pushContent and pushData are ignored here; the real kit uses them for the push
        // notification that an offline receiver gets.
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        final Message toSend = message;
        RongIMClient.getInstance().sendMessage(toSend, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message sent) {
                if (listener != null) listener.onSent(sent, null);
                if (callback != null) callback.onSuccess(sent);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // Every failure is reported as UNKNOWN here, whereas the real enum has further
                // codes, such as for a sender who is not in the group.
                if (listener != null) listener.onSent(toSend, SentMessageErrorCode.UNKNOWN);
                if (callback != null) callback.onError(e);
            }
        });
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, sentTime, callback);
    }

    /** Opens the app's conversation screen: rong://{package}/conversation/{type}?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle extras) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- used by the kit's own views

    public static UserInfo getUserInfo(String userId) {
        return userInfoProvider == null || userId == null ? null : userInfoProvider.getUserInfo(userId);
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /** The template for a message type: the app's, else the kit's own text template, else null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider p = templates.get(type);
        if (p == null && type == TextMessage.class) {
            p = new TextMessageItemProvider();
            templates.put(type, p);
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    public static Spannable getContentSummary(MessageContent content) {
        if (content == null) {
            return new SpannableString("");
        }
        IContainerItemProvider.MessageProvider p = getMessageTemplate(content.getClass());
        if (p != null) {
            return p.getContentSummary(content);
        }
        if (content instanceof ImageMessage) {
            return new SpannableString("[图片]");
        }
        if (content instanceof VoiceMessage) {
            return new SpannableString("[语音]");
        }
        return new SpannableString("");
    }
}
