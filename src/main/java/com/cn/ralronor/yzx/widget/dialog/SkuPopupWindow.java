/*
 * Bottom popup for choosing a product's specification and quantity. setData() supplies a default
 * selection, the SKU list, the attribute groups and the base product. show() builds one grid row
 * per attribute group and preselects values named in the default's properties. The current choice
 * of each row is kept in map, keyed by row index. showData() joins the choices into a label and an
 * id string, and showPrice() uses that id string to find the matching SKU, which updates the
 * price, image and skuObj. The confirm button passes skuObj, the label and the quantity to the
 * listener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SkuAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.RoundImageView;
import com.cn.ralronor.yzx.widget.dialog.tool.MyPopupWindow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuPopupWindow implements View.OnClickListener {
	private Context mContext;
	private MyPopupWindow.Builder builder;
	private View view;
	private AQuery aq;
	private JSONArray skus = new JSONArray();// 所有规格
	private JSONArray attrs = new JSONArray();// 所有属性还有相应值的图标什么的
	private JSONObject obj;// 普通attr产品
	/**
	 * Default selection. Its "properties" string decides which value of each attribute row starts
	 * out selected.
	 */
	JSONObject leastObj;

	public interface ResultListener {
		void onResult(JSONObject skuObj, String data,int num);
	}

	private ResultListener resultListener;

	/**
	 * Clears earlier choices and the matched SKU so a reused instance starts fresh. Must run
	 * before show(), because init() reads obj's price and image directly.
	 */
	public SkuPopupWindow setData(JSONObject leastObj, JSONArray skus, JSONArray attrs, JSONObject obj) {
		map.clear();
		skuObj = null;
		this.skus = skus;
		this.attrs = attrs;
		this.obj = obj;
		this.leastObj = leastObj;
		return this;
	}

	public View show(Context context, View downView) {
		mContext = context;
		if (builder != null)
			builder.dismiss();
		builder = new MyPopupWindow.Builder(context, R.layout.p_sku);
		builder.setStyle(R.style.Bottom_Show).setAll(true).setAsDown(false).setAlpha(0.7f).show(true, downView);
		view = builder.getView();
		aq = new AQuery(view);
		init();
		return view;
	}

	/**
	 * The popup stays open after onResult, so this is the way to close it.
	 */
	public void dimiss() {
		if (builder != null)
			builder.dismiss();
	}

	/**
	 * Resets the quantity to 1 and shows the base product's price and image until a SKU matches.
	 * Rows are removed before being re-added, so repeated show() calls do not stack rows.
	 */
	private void init() {
		aq.id(R.id.tvPrice).text(obj.optString("price"));
		num = 1;
		ivImage = (RoundImageView) aq.id(R.id.ivImage).getView();
		ImageHelper.load(mContext, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39);

		aq.id(R.id.btnEnter).clicked(this);
		aq.id(R.id.tvMin).clicked(this);
		aq.id(R.id.tvAdd).clicked(this);
		llSku = (LinearLayout) aq.id(R.id.llSku).getView();
		llSku.removeAllViews();
		addAttrs();
	}

	String properties;

	/**
	 * Rows are added in attrs order, and each row's index i becomes its key in map, which fixes
	 * the order of the summary text.
	 */
	private void addAttrs() {
		if (leastObj != null)
			properties = leastObj.optString("properties");
		if (attrs == null)
			return;
		int len = attrs.length();
		if (len == 0)
			return;
		for (int i = 0; i < len; i++) {
			JSONObject obj = attrs.optJSONObject(i);
			if (obj != null) {
				View view = addAttrItem(obj, i);
				if (view != null) {
					llSku.addView(view);
				}
			}
		}
	}

	LinearLayout llSku;
	RoundImageView ivImage;

	/**
	 * Key is the attribute row index, value is that row's current value object.
	 */
	Map<Integer, JSONObject> map = new HashMap<>();//用于排序

	/**
	 * Each value is tagged with "selected" and with "indexId" (its group's id), so showData can
	 * later build "indexId:id" tokens. If several values match properties, the last one sets
	 * position. If none matches, position stays 0: the first value goes into map but adds nothing,
	 * because its "selected" is false.
	 */
	private View addAttrItem(JSONObject obj, final int index) {
		View view = View.inflate(mContext, R.layout.include_sku_item, null);
		AQuery aqu = new AQuery(view);

		TextView tvName = (TextView) aqu.id(R.id.tvName).getView();
		GridView gridView = (GridView) aqu.id(R.id.gridView).getView();

		tvName.setText(obj.optString("name"));
		int position = 0;
		int id = obj.optInt("id");
		final List<JSONObject> list = new ArrayList<>();
		JSONArray ja = obj.optJSONArray("values");
		if (ja != null) {
			int len = ja.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					JSONObject item = ja.optJSONObject(i);
					if (item != null) {
						int itemId = item.optInt("id");
						// The token is "attrId:valueId" and is matched as a whole entry of
						// properties.
						String idStr = id + ":" + itemId;
						boolean selected = false;
						if (!StringUtil.isEmpty(properties))
							if (containsTokens(properties, idStr)) {
								position = i;
								selected = true;
							}
						try {
							item.put("selected", selected);
							item.put("indexId", obj.optInt("id"));
							list.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
		final SkuAdapter adapter = new SkuAdapter(mContext, list, R.layout.item_sku);
		adapter.setPosition(position);
		gridView.setAdapter(adapter);
		JSONObject obj1 = list.isEmpty() ? null : list.get(position);
		if (obj1 != null)
			map.put(index, obj1);
		// Runs once per row with a choice, so the summary is rebuilt as each attribute is added.
		if (!map.isEmpty())
			showData();

		adapter.setViewClick(new SkuAdapter.ViewClick() {

			// A tap replaces the row's entry in map with the tapped value. That value counts in
			// the summary only if its "selected" flag is true when showData reads it.
			@Override
			public void onViewClick(View v, int position, int type) {
				JSONObject obj = list.get(position);
				if (obj != null) {
					map.put(index, obj);
				}
				showData();
			}

			@Override
			public void click() {
				adapter.notifyDataSetChanged();
			}
		});

		return view;
	}

	String data = "";
	
	/**
	 * Only entries flagged selected are used, in ascending row order. For example, row 0 {indexId
	 * 5, id 12, content "Red"} and row 1 {indexId 7, id 3, content "L"} give the label "Red L "
	 * and the id string "5:12,7:3,".
	 */
	private void showData() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbId = new StringBuilder();
		map = sortMapByKey(map);
		for (Map.Entry<Integer, JSONObject> item : map.entrySet()) {
			int key = item.getKey();
			JSONObject obj = map.get(key);
			if (obj != null) {
				boolean selected = obj.optBoolean("selected");
				if (selected){
					sb.append(obj.optString("content")).append(" ");
					sbId.append(obj.optInt("indexId")).append(":").append(obj.optInt("id")).append(",");
				}
			}
		}
		
		showPrice(sbId.toString());
		
		data = sb.toString();

		aq.id(R.id.tvAttrs).text(data);
	}

	JSONObject skuObj;
	/**
	 * A SKU matches when every entry of its properties string is an entry of s. If several match,
	 * the last one sets the price, the image and skuObj. When none matches, skuObj is cleared.
	 */
	private void showPrice(String s) {
		skuObj = null;
		if(skus != null){
			int len = skus.length();
			if(len != 0){
				for(int i = 0; i < len; i++){
					JSONObject obj = skus.optJSONObject(i);
					if(obj != null){
						String properties = obj.optString("properties");
						if(containsTokens(s, properties)){
							aq.id(R.id.tvPrice).text(obj.optString("price"));
							DebugUtil.error("hello sku obj:"+obj.toString());
							
							String image = obj.optString("image");
							if(!StringUtil.isEmpty(image))
								ImageHelper.load(mContext, CloubApi.SERVLET_URL_IMAGE + image, ivImage, R.drawable.a39);

							skuObj = obj;
						}
					}
				}
			}
		}
	}

	/**
	 * Wrapping s in commas makes each token match only a whole comma-separated entry. For example,
	 * with s "5:12,7:3,", the token "5:12" is found but "5:1" is not, because ",5:1," is absent.
	 * Empty tokens are skipped, and a tokens string with no real token returns false.
	 */
	private static boolean containsTokens(String s, String tokens) {
		String wrapped = "," + s + ",";
		boolean found = false;
		for (String token : tokens.split(",")) {
			if (token.length() == 0)
				continue;
			if (!wrapped.contains("," + token + ","))
				return false;
			found = true;
		}
		return found;
	}

	static class MapKeyComparator implements Comparator<Integer> {

		@Override
		public int compare(Integer key1, Integer key2) {

			return key1.compareTo(key2);
		}
	}

	/**
	 * Returns a TreeMap ordered by ascending integer key, or null for a null or empty map.
	 * showData only calls it after map has received an entry.
	 */
	public static Map<Integer, JSONObject> sortMapByKey(Map<Integer, JSONObject> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<Integer, JSONObject> sortMap = new TreeMap<Integer, JSONObject>(new MapKeyComparator());

		sortMap.putAll(map);

		return sortMap;
	}

	/**
	 * Quantity passed to onResult, kept in step with the etNumber field.
	 */
	int num = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requires a matched SKU first. An empty quantity field counts as 1, and non-numeric text
		// shows a toast and stops before the listener is called.
		case R.id.btnEnter:
			if (skuObj == null) {
				ToastTool.showShortMsg(mContext, "请先选择分类");
				return;
			}
			String numStr = aq.id(R.id.etNumber).getText().toString();
			try {
				num = StringUtil.isEmpty(numStr) ? 1 : Integer.parseInt(numStr);
			} catch (NumberFormatException e) {
				ToastTool.showShortMsg(mContext, "请输入正确的数量");
				return;
			}
			if (resultListener != null) {
				resultListener.onResult(skuObj, data,num);
			}
			break;
		case R.id.tvMin:
			Number(false);
			break;
		case R.id.tvAdd:
			Number(true);
			break;
		}
	}

	/**
	 * Reads the field (empty counts as 1), steps it by one, clamps it at a minimum of 1 and writes
	 * it back. For example, "1" with minus becomes 0 and is clamped back to 1.
	 */
	private void Number(boolean add) {
		String numStr = aq.id(R.id.etNumber).getText().toString();
		if (StringUtil.isEmpty(numStr)) {
			num = 1;
		} else {
			num = Integer.parseInt(numStr);
		}

		if (add) {
			num++;
		} else {
			num--;
		}
		
		if(num < 1)
			num = 1;

		aq.id(R.id.etNumber).text("" + num);
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

}
