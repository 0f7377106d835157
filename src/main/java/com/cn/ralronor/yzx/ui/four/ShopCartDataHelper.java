/*
 * Keeps one shared list of cart items as JSON objects and tracks which are selected through a
 * boolean "select" key on each item. The select methods set or flip that key on the items in
 * place. The aggregate methods then read it to count quantities, total prices, join IDs and
 * serialize the selected items. Every object obtained through getIntance shares one list, and
 * setCartList replaces it with the caller's own list instead of a copy, so flag changes are seen
 * through the caller's objects too.
 */
package com.cn.ralronor.yzx.ui.four;

import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartDataHelper {

    public static ShopCartDataHelper intance;

    public List<JSONObject> cartList = new ArrayList<>();

    private ShopCartDataHelper() {
    }

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static ShopCartDataHelper getIntance() {
        if (intance == null) {
            intance = new ShopCartDataHelper();
        }
        return intance;
    }

    public void setCartList(List<JSONObject> cartList) {
        this.cartList = cartList;
    }

    public void selectAll() {
        if (cartList != null) {
            for (int i = 0; i < cartList.size(); i++) {
                JSONObject object = cartList.get(i);
                try {
                    object.put("select", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeAll() {
        if (cartList != null) {
            for (int i = 0; i < cartList.size(); i++) {
                JSONObject object = cartList.get(i);
                try {
                    object.put("select", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 操作购物车商品
     *
     * @param id 购物车商品ID
     */
    public void operateId(int id) {
        // Flips "select" on the first item whose "id" matches and then stops; an item without the
        // key counts as unselected and becomes selected.
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                int goodsId = obj.optInt("id");
                if (id == goodsId) {
                    boolean selected = !obj.optBoolean("select");
                    try {
                        obj.put("select", selected);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }

    }

    /**
     * 是否全选
     */
    public boolean isSelectAll() {
        // An empty list returns true; null entries are skipped.
        boolean isSelect = true;
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (!select) {
                    isSelect = false;
                    break;
                }
            }
        }

        return isSelect;
    }

    /**
     * Sums "num" over selected items, e.g. quantities 2 and 3 give 5.
     */
    public int getSize() {
        int size = 0;
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (select) {
                    int num = obj.optInt("num");
                    size = size + num;
                }
            }
        }
        return size;
    }

    /**
     * Adds price × num for selected items with a positive price, e.g. 9.9×2 + 5×1 = 24.8, then
     * passes the sum through StringUtil.m2. A missing price gives NaN, fails the > 0 test and is
     * skipped.
     */
    public double getPrice() {
        double sum = 0;
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (select) {
                    int num = obj.optInt("num");
                    double price = obj.optDouble("price");
                    if (price > 0) {
                        sum = price * num + sum;
                    }
                }
            }

        }

        return StringUtil.m2(sum);
    }

    /**
     * Joins the selected items' "id" values with commas, e.g. 3 and 7 give "3,7"; a missing id
     * becomes 0, and no selection gives "".
     */
    public String getIds() {
        String ids = "";
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (select) {
                    ids += obj.optInt("id") + ",";
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if (!StringUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Same as getIds but reads "goodsId" instead of the cart item "id".
     */
    public String getGoodsIds() {
        String ids = "";
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (select) {
                    ids += obj.optInt("goodsId") + ",";
                }
            }
        }
        if (!StringUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Serializes the selected item objects whole into one JSON array string; with nothing selected
     * the result is "[]".
     */
    public String getJSONArray() {
        JSONArray cartArray = new JSONArray();
        for (int i = 0; i < cartList.size(); i++) {
            JSONObject obj = cartList.get(i);
            if (obj != null) {
                boolean select = obj.optBoolean("select");
                if (select) {
                    cartArray.put(obj);
                }

            }
        }

        return cartArray.toString();
    }

}
