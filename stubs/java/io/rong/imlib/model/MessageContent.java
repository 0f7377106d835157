// Stand-in for RongCloud IMLib 2.x: the body of a message. Each concrete type carries @MessageTag and must
// be registered (built-in or RongIM.registerMessageType) before it can be sent. In-process, so no encoding.
package io.rong.imlib.model;

public abstract class MessageContent {
}
