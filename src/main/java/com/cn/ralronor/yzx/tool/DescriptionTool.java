/*
 * Keeps one shared record of the currently selected dialing code, a JSON object with "address" and
 * "code" keys, plus a built-in table of region entries of the same shape to pick a new one from.
 * The single instance is built eagerly and seeds the record with a default. The setters replace
 * the record from a JSON string, a JSON object or an address/code pair, and getCode reads it back,
 * restoring the default if the record has become null. getCodeAndMobile joins the current code to
 * a number as "code-mobile", and getShow turns such a joined string into "+code mobile" for
 * display.
 */
package com.cn.ralronor.yzx.tool;

import com.cn.ralronor.yzx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields of the one object held by ourInstance. A change made through
 * any setter is therefore seen by every later caller of the getters, wherever in the program it
 * happens.
 */
public class DescriptionTool {
    /**
     * Created eagerly when the class is initialised. That runs the private constructor once, so
     * descriptionObj already holds the default record before getInstance can hand the object out.
     */
    private static DescriptionTool ourInstance = new DescriptionTool();

    /**
     * Returns the same object on every call. There is no lazy creation path to race on, and the
     * constructor's default is already in place by the time any caller gets here.
     */
    public static DescriptionTool getInstance() {
        return ourInstance;
    }

    /**
     * The currently selected record, which getCode and getCodeNoAdd read through its "code" key.
     * Any of the setters may replace it, and setDescriptionObj(JSONObject) can even set it to
     * null.
     */
    private JSONObject descriptionObj;
    // Country/region names with their dialing codes, as a JSON array
    private String address="[\n" +
            "        {\n" +
            "        \"address\":\"中国\",\n" +
            "        \"code\":\"+86\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"address\":\"新加坡\",\n" +
            "        \"code\":\"+65\"\n" +
            "    },\n" +
            "  {\n" +
            "    \"address\" : \"冈比亚\",\n" +
            "    \"code\" : \"+220\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"刚果（布）\",\n" +
            "    \"code\" : \"+242\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"刚果（金）\",\n" +
            "    \"code\" : \"+243\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"格陵兰\",\n" +
            "    \"code\" : \"+299\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"格林纳达\",\n" +
            "    \"code\" : \"+1473\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"格鲁吉亚\",\n" +
            "    \"code\" : \"+995\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"哥伦比亚\",\n" +
            "    \"code\" : \"+57\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"哥斯达黎加\",\n" +
            "    \"code\" : \"+506\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"关岛\",\n" +
            "    \"code\" : \"+1671\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"古巴\",\n" +
            "    \"code\" : \"+53\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圭亚那\",\n" +
            "    \"code\" : \"+592\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"海地\",\n" +
            "    \"code\" : \"+509\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"韩国\",\n" +
            "    \"code\" : \"+82\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"哈萨克斯坦\",\n" +
            "    \"code\" : \"+7\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"黑山\",\n" +
            "    \"code\" : \"+382\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"荷兰\",\n" +
            "    \"code\" : \"+31\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"荷属安地列斯群岛\",\n" +
            "    \"code\" : \"+599\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"洪都拉斯\",\n" +
            "    \"code\" : \"+504\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"瓦利斯和富图纳\",\n" +
            "    \"code\" : \"+681\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"瓦努阿图\",\n" +
            "    \"code\" : \"+678\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"危地马拉\",\n" +
            "    \"code\" : \"+502\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"委内瑞拉\",\n" +
            "    \"code\" : \"+58\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"文莱\",\n" +
            "    \"code\" : \"+673\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"乌干达\",\n" +
            "    \"code\" : \"+256\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"乌克兰\",\n" +
            "    \"code\" : \"+380\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"乌拉圭\",\n" +
            "    \"code\" : \"+598\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"乌兹别克斯坦\",\n" +
            "    \"code\" : \"+998\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"加纳\",\n" +
            "    \"code\" : \"+233\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"加拿大\",\n" +
            "    \"code\" : \"+1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"柬埔寨\",\n" +
            "    \"code\" : \"+855\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"加蓬\",\n" +
            "    \"code\" : \"+241\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"吉布提\",\n" +
            "    \"code\" : \"+253\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"捷克共和国\",\n" +
            "    \"code\" : \"+420\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"吉尔吉斯斯坦\",\n" +
            "    \"code\" : \"+996\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"基里巴斯\",\n" +
            "    \"code\" : \"+686\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"津巴布韦\",\n" +
            "    \"code\" : \"+263\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"几内亚\",\n" +
            "    \"code\" : \"+224\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"几内亚比绍\",\n" +
            "    \"code\" : \"+245\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"西班牙\",\n" +
            "    \"code\" : \"+34\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"希腊\",\n" +
            "    \"code\" : \"+30\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"新喀里多尼亚\",\n" +
            "    \"code\" : \"+687\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"新西兰\",\n" +
            "    \"code\" : \"+64\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"匈牙利\",\n" +
            "    \"code\" : \"+36\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"叙利亚\",\n" +
            "    \"code\" : \"+963\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"开曼群岛\",\n" +
            "    \"code\" : \"+1345\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"喀麦隆\",\n" +
            "    \"code\" : \"+237\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"卡塔尔\",\n" +
            "    \"code\" : \"+974\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"科科斯（基林）群岛\",\n" +
            "    \"code\" : \"+61\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"克罗地亚\",\n" +
            "    \"code\" : \"+385\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"科摩罗\",\n" +
            "    \"code\" : \"+269\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"肯尼亚\",\n" +
            "    \"code\" : \"+254\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"科特迪瓦\",\n" +
            "    \"code\" : \"+225\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"科威特\",\n" +
            "    \"code\" : \"+965\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"库克群岛\",\n" +
            "    \"code\" : \"+682\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"牙买加\",\n" +
            "    \"code\" : \"+1876\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"亚美尼亚\",\n" +
            "    \"code\" : \"+374\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"也门\",\n" +
            "    \"code\" : \"+967\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"意大利\",\n" +
            "    \"code\" : \"+39\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"伊拉克\",\n" +
            "    \"code\" : \"+964\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"伊朗\",\n" +
            "    \"code\" : \"+98\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"印度\",\n" +
            "    \"code\" : \"+91\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"印度尼西亚\",\n" +
            "    \"code\" : \"+62\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"英国\",\n" +
            "    \"code\" : \"+44\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"英属维京群岛\",\n" +
            "    \"code\" : \"+1284\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"以色列\",\n" +
            "    \"code\" : \"+972\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"约旦\",\n" +
            "    \"code\" : \"+962\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"越南\",\n" +
            "    \"code\" : \"+84\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"莱索托\",\n" +
            "    \"code\" : \"+266\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"老挝\",\n" +
            "    \"code\" : \"+856\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"拉脱维亚\",\n" +
            "    \"code\" : \"+371\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"黎巴嫩\",\n" +
            "    \"code\" : \"+961\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"利比里亚\",\n" +
            "    \"code\" : \"+231\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"利比亚\",\n" +
            "    \"code\" : \"+218\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"列支敦士登\",\n" +
            "    \"code\" : \"+423\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"立陶宛\",\n" +
            "    \"code\" : \"+370\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"罗马尼亚\",\n" +
            "    \"code\" : \"+40\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"卢森堡\",\n" +
            "    \"code\" : \"+352\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"卢旺达\",\n" +
            "    \"code\" : \"+250\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"赞比亚\",\n" +
            "    \"code\" : \"+260\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"乍得\",\n" +
            "    \"code\" : \"+235\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"直布罗陀\",\n" +
            "    \"code\" : \"+350\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"智利\",\n" +
            "    \"code\" : \"+56\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中非共和国\",\n" +
            "    \"code\" : \"+236\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中国澳门特别行政区\",\n" +
            "    \"code\" : \"+853\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中国香港特别行政区\",\n" +
            "    \"code\" : \"+852\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马达加斯加\",\n" +
            "    \"code\" : \"+261\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马尔代夫\",\n" +
            "    \"code\" : \"+960\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马耳他\",\n" +
            "    \"code\" : \"+356\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马来西亚\",\n" +
            "    \"code\" : \"+60\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马拉维\",\n" +
            "    \"code\" : \"+265\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马里\",\n" +
            "    \"code\" : \"+223\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"曼岛\",\n" +
            "    \"code\" : \"+44\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"毛里求斯\",\n" +
            "    \"code\" : \"+230\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"毛里塔尼亚\",\n" +
            "    \"code\" : \"+222\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马其顿\",\n" +
            "    \"code\" : \"+389\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马绍尔群岛\",\n" +
            "    \"code\" : \"+692\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马约特\",\n" +
            "    \"code\" : \"+262\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"美国\",\n" +
            "    \"code\" : \"+1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"美属萨摩亚\",\n" +
            "    \"code\" : \"+1684\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"美属维京群岛\",\n" +
            "    \"code\" : \"+1340\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"蒙古\",\n" +
            "    \"code\" : \"+976\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"孟加拉国\",\n" +
            "    \"code\" : \"+880\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"蒙特塞拉特\",\n" +
            "    \"code\" : \"+1664\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"缅甸\",\n" +
            "    \"code\" : \"+95\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"密克罗尼西亚\",\n" +
            "    \"code\" : \"+691\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"秘鲁\",\n" +
            "    \"code\" : \"+51\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"摩尔多瓦\",\n" +
            "    \"code\" : \"+373\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"摩洛哥\",\n" +
            "    \"code\" : \"+212\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"摩纳哥\",\n" +
            "    \"code\" : \"+377\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"莫桑比克\",\n" +
            "    \"code\" : \"+258\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"墨西哥\",\n" +
            "    \"code\" : \"+52\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"纳米比亚\",\n" +
            "    \"code\" : \"+264\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"南非\",\n" +
            "    \"code\" : \"+27\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"南极洲\",\n" +
            "    \"code\" : \"+672\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"瑙鲁\",\n" +
            "    \"code\" : \"+674\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"尼泊尔\",\n" +
            "    \"code\" : \"+977\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"尼加拉瓜\",\n" +
            "    \"code\" : \"+505\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"尼日尔\",\n" +
            "    \"code\" : \"+227\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"尼日利亚\",\n" +
            "    \"code\" : \"+234\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"纽埃\",\n" +
            "    \"code\" : \"+683\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"挪威\",\n" +
            "    \"code\" : \"+47\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿尔巴尼亚\",\n" +
            "    \"code\" : \"+355\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿尔及利亚\",\n" +
            "    \"code\" : \"+213\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿富汗\",\n" +
            "    \"code\" : \"+93\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿根廷\",\n" +
            "    \"code\" : \"+54\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"爱尔兰\",\n" +
            "    \"code\" : \"+353\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"埃及\",\n" +
            "    \"code\" : \"+20\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"埃塞俄比亚\",\n" +
            "    \"code\" : \"+251\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"爱沙尼亚\",\n" +
            "    \"code\" : \"+372\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿拉伯联合酋长国\",\n" +
            "    \"code\" : \"+971\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿鲁巴\",\n" +
            "    \"code\" : \"+297\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿曼\",\n" +
            "    \"code\" : \"+968\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"安道尔\",\n" +
            "    \"code\" : \"+376\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"安哥拉\",\n" +
            "    \"code\" : \"+244\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"安圭拉\",\n" +
            "    \"code\" : \"+1264\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿提瓜和巴布达\",\n" +
            "    \"code\" : \"+1268\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"澳大利亚\",\n" +
            "    \"code\" : \"+61\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"奥地利\",\n" +
            "    \"code\" : \"+43\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"阿塞拜疆\",\n" +
            "    \"code\" : \"+994\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴巴多斯\",\n" +
            "    \"code\" : \"+1246\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴布亚新几内亚\",\n" +
            "    \"code\" : \"+675\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴哈马\",\n" +
            "    \"code\" : \"+1242\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"白俄罗斯\",\n" +
            "    \"code\" : \"+375\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"百慕大\",\n" +
            "    \"code\" : \"+1441\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴基斯坦\",\n" +
            "    \"code\" : \"+92\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴拉圭\",\n" +
            "    \"code\" : \"+595\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴林\",\n" +
            "    \"code\" : \"+973\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴拿马\",\n" +
            "    \"code\" : \"+507\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"保加利亚\",\n" +
            "    \"code\" : \"+359\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"巴西\",\n" +
            "    \"code\" : \"+55\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"北马里亚纳群岛\",\n" +
            "    \"code\" : \"+1670\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"贝宁\",\n" +
            "    \"code\" : \"+229\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"比利时\",\n" +
            "    \"code\" : \"+32\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"冰岛\",\n" +
            "    \"code\" : \"+354\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"博茨瓦纳\",\n" +
            "    \"code\" : \"+267\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"波多黎各\",\n" +
            "    \"code\" : \"+1787\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"波兰\",\n" +
            "    \"code\" : \"+48\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"玻利维亚\",\n" +
            "    \"code\" : \"+591\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"伯利兹\",\n" +
            "    \"code\" : \"+501\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"波斯尼亚和黑塞哥维那\",\n" +
            "    \"code\" : \"+387\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"不丹\",\n" +
            "    \"code\" : \"+975\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"布基纳法索\",\n" +
            "    \"code\" : \"+226\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"布隆迪\",\n" +
            "    \"code\" : \"+257\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"帕劳\",\n" +
            "    \"code\" : \"+680\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"皮特凯恩群岛\",\n" +
            "    \"code\" : \"+870\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"葡萄牙\",\n" +
            "    \"code\" : \"+351\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中国\",\n" +
            "    \"code\" : \"+86\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中国香港特别行政区\",\n" +
            "    \"code\" : \"+852\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"台湾\",\n" +
            "    \"code\" : \"+886\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"中国澳门特别行政区\",\n" +
            "    \"code\" : \"+853\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"新加坡\",\n" +
            "    \"code\" : \"+65\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"马来西亚\",\n" +
            "    \"code\" : \"+60\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"朝鲜\",\n" +
            "    \"code\" : \"+850\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"赤道几内亚\",\n" +
            "    \"code\" : \"+240\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"丹麦\",\n" +
            "    \"code\" : \"+45\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"德国\",\n" +
            "    \"code\" : \"+49\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"东帝汶\",\n" +
            "    \"code\" : \"+670\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"多哥\",\n" +
            "    \"code\" : \"+228\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"多尼米加共和国\",\n" +
            "    \"code\" : \"+1809\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"多米尼克\",\n" +
            "    \"code\" : \"+1767\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"日本\",\n" +
            "    \"code\" : \"+81\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"瑞典\",\n" +
            "    \"code\" : \"+46\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"瑞士\",\n" +
            "    \"code\" : \"+41\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"厄瓜多尔\",\n" +
            "    \"code\" : \"+593\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"厄立特里亚\",\n" +
            "    \"code\" : \"+291\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"俄罗斯\",\n" +
            "    \"code\" : \"+7\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"萨尔瓦多\",\n" +
            "    \"code\" : \"+503\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塞尔维亚\",\n" +
            "    \"code\" : \"+381\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塞拉利昂\",\n" +
            "    \"code\" : \"+232\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塞内加尔\",\n" +
            "    \"code\" : \"+221\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塞浦路斯\",\n" +
            "    \"code\" : \"+357\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塞舌尔\",\n" +
            "    \"code\" : \"+248\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"萨摩亚\",\n" +
            "    \"code\" : \"+685\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"沙特阿拉伯\",\n" +
            "    \"code\" : \"+966\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣巴泰勒米\",\n" +
            "    \"code\" : \"+590\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣诞岛\",\n" +
            "    \"code\" : \"+61\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣多美和普林西比\",\n" +
            "    \"code\" : \"+239\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣赫勒拿\",\n" +
            "    \"code\" : \"+290\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣基茨和尼维斯\",\n" +
            "    \"code\" : \"+1869\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣卢西亚\",\n" +
            "    \"code\" : \"+1758\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣马力诺\",\n" +
            "    \"code\" : \"+378\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣皮埃尔和密克隆群岛\",\n" +
            "    \"code\" : \"+508\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"圣文森特和格林纳丁斯\",\n" +
            "    \"code\" : \"+1784\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"斯里兰卡\",\n" +
            "    \"code\" : \"+94\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"斯洛伐克\",\n" +
            "    \"code\" : \"+421\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"斯洛文尼亚\",\n" +
            "    \"code\" : \"+386\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"斯威士兰\",\n" +
            "    \"code\" : \"+268\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"苏丹\",\n" +
            "    \"code\" : \"+249\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"苏里南\",\n" +
            "    \"code\" : \"+597\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"所罗门群岛\",\n" +
            "    \"code\" : \"+677\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"索马里\",\n" +
            "    \"code\" : \"+252\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"法国\",\n" +
            "    \"code\" : \"+33\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"法罗群岛\",\n" +
            "    \"code\" : \"+298\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"梵蒂冈\",\n" +
            "    \"code\" : \"+379\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"法属波利尼西亚\",\n" +
            "    \"code\" : \"+689\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"法属圣马丁\",\n" +
            "    \"code\" : \"+1599\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"斐济\",\n" +
            "    \"code\" : \"+679\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"菲律宾\",\n" +
            "    \"code\" : \"+63\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"芬兰\",\n" +
            "    \"code\" : \"+358\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"佛得角\",\n" +
            "    \"code\" : \"+238\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"福克兰群岛\",\n" +
            "    \"code\" : \"+500\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"泰国\",\n" +
            "    \"code\" : \"+66\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"台湾\",\n" +
            "    \"code\" : \"+886\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"塔吉克斯坦\",\n" +
            "    \"code\" : \"+992\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"汤加\",\n" +
            "    \"code\" : \"+676\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"坦桑尼亚\",\n" +
            "    \"code\" : \"+255\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"特克斯和凯科斯群岛\",\n" +
            "    \"code\" : \"+1649\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"特立尼达和多巴哥\",\n" +
            "    \"code\" : \"+1868\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"土耳其\",\n" +
            "    \"code\" : \"+90\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"土库曼斯坦\",\n" +
            "    \"code\" : \"+993\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"突尼斯\",\n" +
            "    \"code\" : \"+216\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"托克劳\",\n" +
            "    \"code\" : \"+690\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"address\" : \"图瓦卢\",\n" +
            "    \"code\" : \"+688\"\n" +
            "  }\n" +
            "]";
    /**
     * Private so that ourInstance stays the only instance. Field initialisers, including the
     * address table string, have already run when this body executes, so their order relative to
     * this call does not matter.
     */
    private DescriptionTool() {
        // Seeds the selection with a valid JSON literal, so parsing succeeds and descriptionObj is
        // non-null from the start. getCode reuses the same literal as its fallback, so the two
        // must be kept in step if the default ever changes.
        setDescriptionStr("{\"address\":\"中国\",\"code\":\"+86\"}");
    }

    /**
     * Returns the live shared object, not a copy. A caller that puts keys into it changes what
     * getCode, getCodeNoAdd and getCodeAndMobile return afterwards.
     */
    public JSONObject getDescriptionObj(){
        // May be null if setDescriptionObj(JSONObject) was last called with null. Unlike getCode,
        // this getter restores no default before returning.
        return descriptionObj;
    }

    /**
     * Despite the getter-style name, this parses jsonStr and stores the result as the new shared
     * selection before returning it. It acts like setDescriptionStr followed by getDescriptionObj,
     * so calling it only to inspect a string still changes the selection.
     */
    public JSONObject getDescriptionStr(String jsonStr){
        // When StringUtil reports the string empty, no parse happens and the current selection is
        // returned untouched.
        if(!StringUtil.isEmpty(jsonStr)) {
            try {
                // The field is assigned only after the JSONObject constructor returns. A malformed
                // string therefore cannot leave descriptionObj half-built or set to null.
                descriptionObj=new JSONObject(jsonStr);
            } catch (JSONException e) {
                // The parse error is only printed, and the caller receives the previous selection
                // with no sign that its input was rejected. For example, passing "not json"
                // returns whatever record was selected before the call.
                e.printStackTrace();
            }
        }
        // The result can be null only if the selection had already been cleared through
        // setDescriptionObj(JSONObject) and the new input was empty or failed to parse.
        return descriptionObj;
    }

    /**
     * Replaces the selection with the caller's object itself, stored by reference, so later
     * changes the caller makes to it show through here. Null is accepted, after which getCode
     * restores the default on its next call.
     */
    public void setDescriptionObj(JSONObject descriptionObj) {
        this.descriptionObj = descriptionObj;
    }

    /**
     * Builds a fresh record from an address and a code. The code is normalised so that getCode
     * returns it with a plus sign, whether the caller supplied one or the default is used.
     */
    public void setDescriptionObj(String address, String code) {
        // An empty code, as judged by StringUtil, is replaced by "+86" rather than stored as
        // empty. This keeps getCodeAndMobile from producing a bare leading hyphen.
        if (!StringUtil.isEmpty(code)) {
            // The check looks for a plus sign anywhere in the string, not only at its start. So
            // "86" becomes "+86", while "+65" is kept as it is.
            if (!code.contains("+")) {
                // For example, "852" is stored as "+852", which getCodeAndMobile and getCodeNoAdd
                // later strip back to "852".
                code = "+" + code;
            }
        }else{
            // The address is not adjusted to match the substituted code. A call with any address
            // and an empty code stores that address alongside "+86".
            code = "+86";
        }
        // A new object is created rather than the old one being updated. Any reference previously
        // handed out by getDescriptionObj keeps its earlier values.
        descriptionObj = new JSONObject();
        // Both puts share one try block, so a failure in the first one skips the second.
        try {
            // The address is stored exactly as given, with no check against the entries that
            // getList returns.
            descriptionObj.put("address", address);
            // Once this line completes, the record holds exactly the two keys "address" and
            // "code". No other keys from the previous selection carry over.
            descriptionObj.put("code", code);
        } catch (JSONException e) {
            // A failure here is only printed. Because descriptionObj was already replaced above,
            // it would then hold only whatever keys were put before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Parses jsonStr into the selection under the same rules as getDescriptionStr, but returns
     * nothing. The constructor and getCode both use it to install the default literal.
     */
    public void setDescriptionStr(String jsonStr){
        // Empty input, as reported by StringUtil, leaves the current selection in place.
        if(!StringUtil.isEmpty(jsonStr)) {
            try {
                // As in getDescriptionStr, the field is written only after a successful parse.
                descriptionObj=new JSONObject(jsonStr);
            } catch (JSONException e) {
                // On malformed input the previous selection is kept and the error is only printed.
                // Callers therefore cannot tell whether the change took effect.
                e.printStackTrace();
            }
        }
      }

    /**
     * Returns every object-valued entry of the built-in address table, in the order they appear in
     * the string, for example to fill a picker. Nothing is cached between calls.
     */
    public List<JSONObject> getList(){
        // Created before the parse, so a parse failure still yields an empty list rather than
        // null.
        List<JSONObject> list=new ArrayList<>();
        try {
            // The whole table string is parsed again on each call. Each caller gets fresh
            // JSONObject instances that it can change without affecting later calls.
            JSONArray ja=new JSONArray(this.address);
            if(ja!=null) {
                // Entries are not deduplicated. An address that occurs several times in the table
                // string occurs the same number of times in the returned list.
                for (int i = 0; i < ja.length(); i++) {
                   // optJSONObject yields null for an element that is not a JSON object, instead
                   // of throwing.
                   JSONObject item= ja.optJSONObject(i);
                   // Such non-object elements are skipped, so the list may be shorter than the
                   // array, but every item in it is a record.
                   if(item!=null){
                      // Items are appended in array index order, which keeps the order of the
                      // table string.
                      list.add(item);
                   }
                }
            }
        } catch (JSONException e) {
            // If the table does not parse, the error is printed and the empty list created above
            // is returned.
            e.printStackTrace();
        }
        // Never null; the caller always receives a list that it owns and may change.
        return list;
    }

    /**
     * Joins the current dialing code, with its plus signs removed, to the given number with a
     * hyphen, which is the form getShow expects. For example, with code "+852" and mobile
     * "91234567" the result is "852-91234567".
     */
    public String getCodeAndMobile(String mobile){
        // Going through getCode rather than reading descriptionObj directly means a cleared
        // selection falls back to the default first. replace drops every plus sign, not only a
        // leading one.
        String code=getCode().replace("+","");
        // The mobile is appended as given. A null mobile turns into the text "null" through Java
        // string concatenation, for example "86-null".
        return code+"-"+mobile;
    }

    /**
     * Returns the "code" value of the current selection, including its plus sign, for example
     * "+86" right after construction.
     */
    public String getCode(){
        // Covers the case where setDescriptionObj(JSONObject) stored null. Without this step, the
        // optString call below would throw a NullPointerException.
        if(descriptionObj==null){
            // The default literal always parses, so descriptionObj is non-null again before the
            // read below.
            setDescriptionStr("{\"address\":\"中国\",\"code\":\"+86\"}");
        }
        // optString returns an empty string when the selection has no "code" key, for example
        // after getDescriptionStr parsed an object without one. getCodeAndMobile would then
        // produce a hyphen followed directly by the number.
        return descriptionObj.optString("code");
    }

    /**
     * Returns the current code with its plus signs removed, so "+44" becomes "44". Unlike getCode
     * it restores no default, so descriptionObj must be non-null when this is called.
     */
    public String getCodeNoAdd(){
        return descriptionObj.optString("code").replace("+","");
    }

    // Turns "code-mobile" into "+code mobile"; other input is returned unchanged
    public String getShow(String codeAndMobile){
        // split takes a regular expression, but a single hyphen has no special meaning there, so
        // the string is cut at every hyphen. Trailing empty pieces are dropped, so "86-" yields a
        // single piece.
        String[] valuse=codeAndMobile.split("-");
        // At least two pieces are needed to have both a code and a number. When there are more,
        // only the first two are used, so "1-268-5550100" shows as "+1 268".
        if(valuse.length>=2) {
            // Reverses the format built by getCodeAndMobile, so "852-91234567" becomes "+852
            // 91234567".
            return "+" + valuse[0] + " " + valuse[1];
        }
        // For example, both "13800000000" and "86-" end up here, because each splits into a single
        // piece.
        return codeAndMobile;
    }
}
