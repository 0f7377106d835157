/*
 * Integer message-type codes for the socket layer; the ten values are plain constants with no
 * range checks, and all are currently distinct.
 */
package com.cn.ralronor.yzx.socket;

public class IMType {

    public static final int IM_TYPE_Chat = 10001;//分组聊天
    public static final int IM_TYPE_Join = 10002;//分组进入
    public static final int IM_TYPE_Exit = 10003;//分组离开
    public static final int IM_TYPE_Close = 10004;//分组直播关闭
    public static final int IM_TYPE_Gag = 10005;//禁言
    public static final int IM_TYPE_Black = 10006;//黑名单
    public static final int IM_TYPE_Gift = 10007;//分组礼物
    public static final int IM_TYPE_Close_1 = 100040;//分组直播关闭
    public static final int IM_TYPE_Gift_1 = 30001;//分组礼物

    public static final int IM_TYPE_Back = 20001;
}
