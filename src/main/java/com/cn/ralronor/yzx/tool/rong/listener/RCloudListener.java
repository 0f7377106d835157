/*
 * Connection callback: a string result, incorrect token, or Rong error code.
 */
package com.cn.ralronor.yzx.tool.rong.listener;

import io.rong.imlib.RongIMClient;

public interface RCloudListener {
    void onSuccess(String s);
    void onTokenIncorrect();
    void onError(RongIMClient.ErrorCode code);
}
