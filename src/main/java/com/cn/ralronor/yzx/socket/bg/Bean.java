package com.cn.ralronor.yzx.socket.bg;

import com.cn.ralronor.yzx.bean.Msg;

/**
 * A message from the IM socket, {"type": int, "data": {...}}, read by Gson; the type codes are
 * those of IMType.
 */
public class Bean {

    private int type;
    private Msg data;

    public int getType() {
        return type;
    }

    public Msg getData() {
        return data;
    }
}
