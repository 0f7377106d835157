package com.cn.ralronor.yzx.bean;

/**
 * The data of a live-room socket message: who sent it and the text (Base64, see Base64Tool).
 * Read by Gson, so the field names are the JSON keys.
 */
public class Msg {

    private String userName;
    private String msg;
}
