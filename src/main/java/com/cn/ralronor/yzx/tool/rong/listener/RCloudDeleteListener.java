/*
 * Callback for a delete that returns nothing on success, or a Rong error code.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;

public interface RCloudDeleteListener {
    void onSuccess();
    void onError(RongIMClient.ErrorCode code);
}
