package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search terms kept per key in SharedPreferences, newest first, each as {"title": term}.
 */
public class SearchHistoryTool {

    private static final String NAME = "search_history";
    /** How many terms a key keeps. */
    private static final int MAX = 10;

    private SharedPreferences sp;

    private SearchHistoryTool(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SearchHistoryTool getInstance(Context context) {
        return new SearchHistoryTool(context);
    }

    /**
     * Puts the term first; an earlier copy of it is dropped, and the oldest past MAX.
     */
    public void add(String key, String title) {
        if (StringUtils.isEmpty(title)) {
            return;
        }
        List<JSONObject> list = search(key);
        JSONArray ja = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            item.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ja.put(item);
        for (JSONObject obj : list) {
            if (ja.length() >= MAX) {
                break;
            }
            if (!title.equals(obj.optString("title"))) {
                ja.put(obj);
            }
        }
        sp.edit().putString(key, ja.toString()).apply();
    }

    /**
     * The terms of key, newest first; an empty list when there are none.
     */
    public List<JSONObject> search(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        String str = sp.getString(key, "");
        if (StringUtils.isEmpty(str)) {
            return list;
        }
        try {
            JSONArray ja = new JSONArray(str);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    list.add(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void del(String key) {
        sp.edit().remove(key).apply();
    }
}
