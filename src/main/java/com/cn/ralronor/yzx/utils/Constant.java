package com.cn.ralronor.yzx.utils;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * App-wide constants: outside-service keys (placeholders), broadcast actions, pay types and the
 * display tables the screens index.
 */
public class Constant {

    /** Release build: analytics on, debug logs off. */
    public static final boolean RELEASE = false;

    // Keys of the outside services. Placeholders: the real ones belong to the app's accounts.
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WEIXIN_APP_SECRET = "00000000000000000000000000000000";
    public static final String QQ_APP_ID = "0000000000";
    public static final String QQ_APP_SECRET = "00000000000000000000000000000000";
    public static final String SINA_APP_ID = "0000000000";
    public static final String SINA_APP_SECRET = "00000000000000000000000000000000";

    // Broadcast actions (sent inside this package only).
    /** The server dropped the session: show the log-in dialog. */
    public static final String LOGIN_ACTION = "com.cn.ralronor.yzx.action.LOGIN";
    /** A text arrived on the IM socket; the raw text is in the "data" extra. */
    public static final String MSG_ACTION = "com.cn.ralronor.yzx.action.MSG";
    /** The result of a WeChat payment, sent by WXPayEntryActivity. */
    public static final String PAY_ACTION = "com.cn.ralronor.yzx.action.PAY";

    /** RongIM object name of the message that ends a paid consultation. */
    public static final String end_ask = "YZX:EndAsk";

    /** Share page of "my QR code" (share type 5) and its text. */
    public static final String url = "http://app.share.example/h5/Mallweb/stastus/register.html";
    public static final String mine_text = "您的贴心命理风水管家，扫描我的二维码一起来体验吧";

    // What the payment now in progress is for. pay_type holds one of the values below while a
    // WeChat or Alipay payment runs, so the PAY_ACTION receiver knows whose result it is.
    public static int pay_type = 0;
    public static final int pay_type_recharge = 1;
    public static final int pay_type_goods = 2;
    public static final int pay_type_video = 3;
    public static final int pay_type_live = 4;
    public static final int pay_type_reward = 5;
    public static final int pay_type_ws = 6;
    public static final int pay_type_video_ads = 7;
    public static final int pay_type_live_ads = 8;
    public static final int pay_type_video_index_ads = 9;
    public static final int pay_type_live_index_ads = 10;
    public static final int pay_type_video_collect = 11;
    public static final int pay_type_video_myclass = 12;
    public static final int pay_ask_chat = 13;
    public static final int pay_ask_name = 14;
    public static final int pay_ask_luckydays = 15;
    public static final int pay_ask_geomancy = 16;

    /** The twelve double-hours; birthHour n (1-based) is hours[n - 1]. */
    public static final String[] hours = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时",
            "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    /** Index letters of the surname list; "#" (last) takes every name without a letter. */
    public static final String[] heads = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /** Practice grades, indexed by the server's grade (0 first). */
    public static final String[] grades = {"初心", "入门", "精进", "安住", "明心", "自在", "圆满"};

    /** Background of each meditation grade page, in turn. */
    public static final int[] meditationBgs = {R.drawable.meditation_bg_1, R.drawable.meditation_bg_2,
            R.drawable.meditation_bg_3};

    /** Icon of each practice message type (msgType 1 is the first). */
    public static final int[] msgTypes = {R.drawable.practice_msg_1, R.drawable.practice_msg_2,
            R.drawable.practice_msg_3, R.drawable.practice_msg_4};

    /** Scene music for meditation: names and, at the same index, the file on the server. */
    public static final String[] musicsName = {"禅院清风", "山间流水", "夜雨听禅", "林中鸟语", "晨钟暮鼓"};
    public static final String[] musicsUrl = {
            CloubApi.SERVLET_URL_IMAGE + "/upload/music/1.mp3",
            CloubApi.SERVLET_URL_IMAGE + "/upload/music/2.mp3",
            CloubApi.SERVLET_URL_IMAGE + "/upload/music/3.mp3",
            CloubApi.SERVLET_URL_IMAGE + "/upload/music/4.mp3",
            CloubApi.SERVLET_URL_IMAGE + "/upload/music/5.mp3"};

    /** Surnames last loaded by SurnameSortedFgm, shared with the pinyin-sorted lists. */
    public static final List<JSONObject> surnameList = new ArrayList<JSONObject>();
}
