/*
 * Orders JSON entries by their "spell" string, putting "@" first and "#" last ('#' is code 35,
 * below 'A') and comparing the rest lexicographically.
 */
package com.cn.ralronor.yzx.utils.pinyin;

import java.util.Comparator;

import org.json.JSONObject;

public class PinyinComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject user1, JSONObject user2) {
        // 按照名字的首字母升序排序
        if (user1.optString("spell").equals(user2.optString("spell"))) {
            return 0;
        } else if (user1.optString("spell").equals("@") || user2.optString("spell").equals("#")) {
            return -1;
        } else if (user1.optString("spell").equals("#") || user2.optString("spell").equals("@")) {
            return 1;
        } else {
            return user1.optString("spell").compareTo(user2.optString("spell"));
        }
    }
}
