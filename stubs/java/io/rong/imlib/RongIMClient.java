// Stand-in for RongCloud IMLib 2.x: the IM client, in-process with no cloud. Each user has a mailbox of
// messages; a message sent goes into the sender's mailbox and, as an unread incoming copy, into the
// target's. Conversations and unread counts are computed from the signed-in user's mailbox. Messages that
// reach a user while another is signed in are handed to the receive listener when that user connects.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

    public enum ErrorCode {
        IPC_DISCONNECT, PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTING("连接中"),
            CONNECTED("连接成功"),
            TOKEN_INCORRECT("token 无效"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("用户账户在其他设备登录");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private final Set<Class<? extends MessageContent>> messageTypes = new HashSet<>();
    private final Map<String, List<Message>> mailboxes = new HashMap<>();
    private final Map<String, List<Message>> undelivered = new HashMap<>();
    /** sender's copy -> target's copy, for the read state of sent messages */
    private final Map<Message, Message> peers = new IdentityHashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private String currentUserId;
    private int nextMessageId = 1;

    private RongIMClient() {
        messageTypes.add(TextMessage.class);
        messageTypes.add(ImageMessage.class);
        messageTypes.add(VoiceMessage.class);
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        RongIMClient client = getInstance();
        synchronized (client) {
            client.messageTypes.add(type);
        }
    }

    /**
     * Signs userId in. There is no cloud to resolve the token, so it only has to be present; the caller
     * names the user it belongs to.
     */
    public void connect(String token, String userId, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            status(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        if (userId == null || userId.length() == 0) {
            if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        status(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        List<Message> pending;
        synchronized (this) {
            currentUserId = userId;
            pending = undelivered.remove(userId);
        }
        status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(userId);
        if (pending != null && receiveListener != null) {
            for (int i = 0; i < pending.size(); i++) {
                receiveListener.onReceived(pending.get(i), pending.size() - 1 - i);
            }
        }
        changed();
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            if (currentUserId == null) {
                list = null;
            } else {
                Map<String, List<Message>> byTarget = new LinkedHashMap<>();
                for (Message m : mailbox(currentUserId)) {
                    String key = m.getConversationType().name() + "/" + m.getTargetId();
                    List<Message> msgs = byTarget.get(key);
                    if (msgs == null) {
                        msgs = new ArrayList<>();
                        byTarget.put(key, msgs);
                    }
                    msgs.add(m);
                }
                for (List<Message> msgs : byTarget.values()) {
                    Message latest = msgs.get(msgs.size() - 1);
                    list.add(new Conversation(latest.getConversationType(), latest.getTargetId(), latest, unread(msgs)));
                }
                Collections.sort(list, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation a, Conversation b) {
                        return Long.compare(b.getSentTime(), a.getSentTime());
                    }
                });
            }
        }
        if (callback == null) return;
        if (list == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
        } else {
            callback.onSuccess(list);
        }
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        Integer count = null;
        synchronized (this) {
            if (currentUserId != null) {
                count = unread(mailbox(currentUserId));
            }
        }
        if (count == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
        } else {
            callback.onSuccess(count);
        }
    }

    /** The signed-in user's messages of one conversation, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        if (currentUserId != null) {
            for (Message m : mailbox(currentUserId)) {
                if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** Marks the signed-in user's incoming messages of one conversation read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean any = false;
        synchronized (this) {
            for (Message m : getHistoryMessages(type, targetId)) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                    m.getReceivedStatus().setRead();
                    any = true;
                }
            }
        }
        if (any) changed();
    }

    /** Whether the target has read this sent message. */
    public synchronized boolean isReadByTarget(Message sent) {
        Message copy = peers.get(sent);
        return copy != null && copy.getReceivedStatus().isRead();
    }

    public void sendMessage(Message message, ResultCallback<Message> callback) {
        ErrorCode error = null;
        synchronized (this) {
            MessageContent content = message.getContent();
            if (currentUserId == null) {
                error = ErrorCode.IPC_DISCONNECT;
            } else if (content == null || !messageTypes.contains(content.getClass())
                    || message.getTargetId() == null || message.getTargetId().length() == 0
                    || message.getConversationType() == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else {
                long now = System.currentTimeMillis();
                message.setMessageId(nextMessageId++);
                message.setObjectName(objectName(content));
                message.setSenderUserId(currentUserId);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setReceivedStatus(new Message.ReceivedStatus(1));
                message.setSentTime(now);
                mailbox(currentUserId).add(message);

                Message copy = Message.obtain(currentUserId, message.getConversationType(), content);
                copy.setMessageId(nextMessageId++);
                copy.setObjectName(message.getObjectName());
                copy.setSenderUserId(currentUserId);
                copy.setMessageDirection(Message.MessageDirection.RECEIVE);
                copy.setReceivedStatus(new Message.ReceivedStatus(0));
                copy.setSentTime(now);
                copy.setExtra(message.getExtra());
                mailbox(message.getTargetId()).add(copy);
                List<Message> pending = undelivered.get(message.getTargetId());
                if (pending == null) {
                    pending = new ArrayList<>();
                    undelivered.put(message.getTargetId(), pending);
                }
                pending.add(copy);
                peers.put(message, copy);
            }
        }
        if (error != null) {
            if (callback != null) callback.onError(error);
            return;
        }
        changed();
        if (callback != null) callback.onSuccess(message);
    }

    /** Puts a message into the signed-in user's conversation as if targetId's side had sent it. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        ErrorCode error = null;
        synchronized (this) {
            if (currentUserId == null) {
                error = ErrorCode.IPC_DISCONNECT;
            } else if (content == null || !messageTypes.contains(content.getClass()) || targetId == null || type == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else {
                m.setMessageId(nextMessageId++);
                m.setObjectName(objectName(content));
                m.setSenderUserId(senderUserId);
                m.setMessageDirection(Message.MessageDirection.RECEIVE);
                m.setReceivedStatus(receivedStatus);
                m.setSentTime(sentTime);
                mailbox(currentUserId).add(m);
            }
        }
        if (error != null) {
            if (callback != null) callback.onError(error);
            return;
        }
        changed();
        if (callback != null) callback.onSuccess(m);
    }

    /**
     * A command message (a type with no content class, e.g. "YZX:EndAsk") from another user's client, a
     * side with no screen in this app such as a master's: like RongCloud's command messages it goes to the
     * receive listener and is not kept in the conversation; a user not signed in gets it on connecting.
     */
    public void sendCommand(String senderUserId, String targetUserId, Conversation.ConversationType type, String objectName) {
        Message m = Message.obtain(senderUserId, type, null);
        boolean signedIn;
        synchronized (this) {
            m.setMessageId(nextMessageId++);
            m.setObjectName(objectName);
            m.setSenderUserId(senderUserId);
            m.setMessageDirection(Message.MessageDirection.RECEIVE);
            m.setSentTime(System.currentTimeMillis());
            signedIn = targetUserId.equals(currentUserId);
            if (!signedIn) {
                List<Message> pending = undelivered.get(targetUserId);
                if (pending == null) {
                    pending = new ArrayList<>();
                    undelivered.put(targetUserId, pending);
                }
                pending.add(m);
            }
        }
        if (signedIn && receiveListener != null) {
            receiveListener.onReceived(m, 0);
        }
    }

    /** Runs observer on every change of the stored messages (views refresh themselves with it). */
    public synchronized void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    private void status(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    private void changed() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (Runnable r : copy) {
            r.run();
        }
    }

    private List<Message> mailbox(String userId) {
        List<Message> box = mailboxes.get(userId);
        if (box == null) {
            box = new ArrayList<>();
            mailboxes.put(userId, box);
        }
        return box;
    }

    private static int unread(List<Message> msgs) {
        int n = 0;
        for (Message m : msgs) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                n++;
            }
        }
        return n;
    }

    private static String objectName(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class).value();
    }
}
