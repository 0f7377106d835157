package com.cn.ralronor.yzx.bean;

/**
 * A message the app sends on the IM socket, written by Gson as
 * {"type": int, "cate": sessionId, "msg": Base64 text, "zrId": room id}.
 */
public class Send {

    private int type;
    private String cate;
    private String msg;
    private int zrId;

    public Send(int type, String cate, String msg, int zrId) {
        this.type = type;
        this.cate = cate;
        this.msg = msg;
        this.zrId = zrId;
    }
}
