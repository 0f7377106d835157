package com.cn.ralronor.yzx.utils;

import android.content.Context;

import com.cn.ralronor.yzx.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provinces, cities and districts of China from res/raw/area_data.json (GB/T 2260 codes; data
 * of the china-area-data package, MIT licence, Copyright (c) 2016 Airyland). The file maps
 * each code to its children, {code: name}, with "86" holding the provinces. Items handed out
 * are {"Id": code, "Name": name}.
 */
public class AreaUtils {

    private static final String ROOT = "86";

    private static AreaUtils instance;

    /** Filled by loadAreaData; empty before. */
    public List<JSONObject> provinces = new ArrayList<JSONObject>();

    private JSONObject data;

    private AreaUtils() {
    }

    public static synchronized AreaUtils getInstance() {
        if (instance == null) {
            instance = new AreaUtils();
        }
        return instance;
    }

    /**
     * Reads the data file once (slow: call it off the main thread) and fills provinces.
     */
    public synchronized void loadAreaData(Context context) {
        if (data != null) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.area_data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = new JSONObject(out.toString("UTF-8"));
            List<JSONObject> list = children(ROOT);
            provinces.clear();
            provinces.addAll(list);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cities of a province; empty when it has none or the data isn't read yet.
     */
    public List<JSONObject> getCitys(String provinceId) {
        return children(provinceId);
    }

    /**
     * The districts of a city; empty when it has none or the data isn't read yet.
     */
    public List<JSONObject> getAreas(String cityId) {
        return children(cityId);
    }

    private List<JSONObject> children(String code) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject map = data == null || code == null ? null : data.optJSONObject(code);
        if (map == null) {
            return list;
        }
        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            String id = keys.next();
            JSONObject item = new JSONObject();
            try {
                item.put("Id", id);
                item.put("Name", map.optString(id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(item);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("Id").compareTo(b.optString("Id"));
            }
        });
        return list;
    }
}
