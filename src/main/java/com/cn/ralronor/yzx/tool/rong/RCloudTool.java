package com.cn.ralronor.yzx.tool.rong;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.cn.ralronor.yzx.tool.rong.listener.RCloudSendResultListener;
import com.cn.ralronor.yzx.tool.rong.listener.RCloudUnReadMessageCountListener;
import com.cn.ralronor.yzx.utils.DebugUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 融云工具: signs the user in to RongCloud, keeps the names and portraits the chat screens show,
 * sends messages and opens private chats.
 */
public class RCloudTool {

    private static RCloudTool tool;
    private final Map<String, UserInfo> users = new HashMap<>();

    private RCloudTool() {
    }

    public static synchronized RCloudTool getInstance() {
        if (tool == null) {
            tool = new RCloudTool();
        }
        return tool;
    }

    /**
     * 初始化融云用户: keeps the user's own name and portrait and connects with the token the server
     * issued at login (ryToken).
     */
    public void InitUser(Activity act, String userId, String name, String head, String token) {
        addUserInfo(userId, name, head);
        RongIM.getInstance().setCurrentUserInfo(users.get(userId));
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                DebugUtil.info("rong connect:" + s);
            }

            @Override
            public void onTokenIncorrect() {
                DebugUtil.error("rong token incorrect");
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                DebugUtil.error("rong connect error:" + e);
            }
        });
    }

    /**
     * The chat input carries text only, so no extension module beyond the kit's own input bar is
     * registered.
     */
    public void ExtensionModule() {
    }

    public void addUserInfo(String userId, String name, String head) {
        users.put(userId, new UserInfo(userId, name, head == null ? null : Uri.parse(head)));
    }

    /**
     * A user not known yet comes back with the id "-1"; callers then load the user and call
     * addUserInfo.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = users.get(userId);
        return info != null ? info : new UserInfo("-1", "", null);
    }

    /**
     * The app has no group chats, so no group is known.
     */
    public Group getGroup(String groupId) {
        return null;
    }

    /**
     * Unread messages over all conversations; 0 while not connected.
     */
    public void UnReadMessageCount(final RCloudUnReadMessageCountListener listener) {
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                listener.unRead(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                listener.unRead(0);
            }
        });
    }

    /**
     * Sends a message held back before (e.g. until an ask is paid); it goes through the chat's send
     * listener again. Nothing is sent without a message.
     */
    public void sendMessag(Message message, final RCloudSendResultListener listener) {
        if (message == null) {
            return;
        }
        RongIM.getInstance().sendMessage(message, null, null, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message m) {
                listener.onSuccess(m);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                DebugUtil.error("rong send error:" + e);
            }
        });
    }

    /**
     * Opens the private chat (RongChatAct) with userId; data goes to the chat as its extras.
     */
    public void startPrivateChat(Activity act, String userId, String title, Bundle data) {
        RongIM.getInstance().startConversation(act, Conversation.ConversationType.PRIVATE, userId, title, data);
    }
}
