/*
 * Callback for a search across conversations: a list of SearchConversationResult matches, or a
 * Rong error code.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.SearchConversationResult;

import java.util.List;

public interface RCloudSearchAllRecordListener {
    void onSuccess(List<SearchConversationResult> matchList);
    void onError(RongIMClient.ErrorCode code);
}
