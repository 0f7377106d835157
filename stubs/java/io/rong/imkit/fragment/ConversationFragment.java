// Stand-in for RongCloud IMKit 2.x: the conversation screen, a support Fragment with the messages in a
// ListView (each drawn by the template registered for its type) and the input bar (id rc_extension)
// under it. The conversation is the one its Activity's intent data names:
// rong://{package}/conversation/{type}?targetId=..; showing it marks its incoming messages read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private TextView unreadHint;
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private boolean firstShow = true;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null && uri.getLastPathSegment() != null) {
            try {
                conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                conversationType = Conversation.ConversationType.PRIVATE;
            }
            targetId = uri.getQueryParameter("targetId");
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        unreadHint = new TextView(context);
        unreadHint.setGravity(Gravity.CENTER);
        unreadHint.setVisibility(View.GONE);
        unreadHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only hides the hint here, whereas in the real kit it scrolls back to the
                // first unread message.
                v.setVisibility(View.GONE);
            }
        });
        root.addView(unreadHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        RongExtension extension = new RongExtension(context);
        extension.setId(context.getResources().getIdentifier("rc_extension", "id", context.getPackageName()));
        extension.setConversation(conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addObserver(refresh);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeObserver(refresh);
    }

    private void load() {
        if (targetId == null || listView == null) {
            return;
        }
        RongIMClient client = RongIMClient.getInstance();
        // The whole history is loaded at once and again on each refresh here, whereas the real
        // screen loads older messages in pages as the user scrolls up.
        List<Message> list = client.getHistoryMessages(conversationType, targetId);
        if (firstShow) {
            firstShow = false;
            int unread = 0;
            for (Message m : list) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                    unread++;
                }
            }
            if (unread > 0 && RongIM.getInstance().isUnreadMessageIconEnabled()) {
                unreadHint.setText(unread + "条新消息");
                unreadHint.setVisibility(View.VISIBLE);
            }
        }
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        client.clearMessagesUnreadStatus(conversationType, targetId);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final Message message = getItem(position);
            final UIMessage uiMessage = new UIMessage(message);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);

            final IContainerItemProvider.MessageProvider provider =
                    message.getContent() == null ? null : RongIM.getMessageTemplate(message.getContent().getClass());
            if (provider == null) {
                TextView tv = new TextView(context);
                tv.setText("[暂不支持的消息]");
                row.addView(tv);
                return row;
            }
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);

            if (tag == null || tag.showPortrait()) {
                final UserInfo user = RongIM.getUserInfo(message.getSenderUserId());
                TextView name = new TextView(context);
                name.setTextColor(Color.GRAY);
                name.setText(user == null || user.getName() == null || user.getName().length() == 0
                        ? message.getSenderUserId() : user.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                        if (l != null) l.onUserPortraitClick(context, conversationType, user);
                    }
                });
                name.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                        return l != null && l.onUserPortraitLongClick(context, conversationType, user);
                    }
                });
                row.addView(name);
            }

            final View item = provider.newView(context, row);
            provider.bindView(item, position, message.getContent(), uiMessage);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    if (l == null || !l.onMessageClick(context, v, message)) {
                        provider.onItemClick(v, position, message.getContent(), uiMessage);
                    }
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    // With no listener, or when the listener returns false, a long press does
                    // nothing here; the real kit then opens a menu of actions such as copy and
                    // delete.
                    return l != null && l.onMessageLongClick(context, v, message);
                }
            });
            row.addView(item);

            if (sent && tag != null && tag.showReadState()) {
                TextView state = new TextView(context);
                state.setTextColor(Color.GRAY);
                state.setText(RongIMClient.getInstance().isReadByTarget(message) ? "已读" : "未读");
                row.addView(state);
            }
            return row;
        }
    }
}
