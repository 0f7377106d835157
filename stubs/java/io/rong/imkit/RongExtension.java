// Stand-in for RongCloud IMKit 2.x: the input bar under a conversation, a text box and a send button.
// Send clears the box and sends a TextMessage to the conversation through RongIM (so the app's
// OnSendMessageListener sees it first).
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Only plain text can be sent from this input bar, whereas the real kit's bar also offers emoji,
 * voice and plugin panels.
 */
public class RongExtension extends LinearLayout {

    private EditText input;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        super(context);
        build(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setHint("请输入消息");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
    }

    public EditText getInputEditText() {
        return input;
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().length() == 0 || targetId == null) {
            return;
        }
        input.setText("");
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }
}
