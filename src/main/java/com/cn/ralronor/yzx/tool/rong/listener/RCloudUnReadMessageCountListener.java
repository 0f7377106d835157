/*
 * Callback that receives a single unread message count as an int.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

public interface RCloudUnReadMessageCountListener {
    void unRead(int unReadCount);
}
