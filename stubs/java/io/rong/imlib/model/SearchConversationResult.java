// Stand-in for RongCloud IMLib 2.x: one conversation matching a search (only named by the app's listener).
package io.rong.imlib.model;

public class SearchConversationResult {
}
