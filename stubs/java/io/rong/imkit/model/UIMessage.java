// Stand-in for RongCloud IMKit 2.x: a message as a conversation row shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage extends Message {
    public UIMessage(Message message) {
        super(message);
    }
}
