/*
 * Pages a list of JSON arrays through a ViewPager, one page per array, each showing that array's
 * objects in a GridView backed by a new Gift1Adapter. Page views are inflated once per position
 * and kept in mViews for reuse. One selection is shared by all pages: a click in any grid sets
 * "select" true on that object, clears it on the previous one, redraws the pager and reports the
 * object to the ItemClickListener.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftGDAdapter extends PagerAdapter {

	private List<JSONArray> listJa = new ArrayList<JSONArray>();

	/**
	 * Page views keyed by pager position; destroyItem only detaches a view from the container, so
	 * re-instantiating that position reuses it.
	 */
	protected SparseArray<View> mViews;
	private Context context;
	private int layoutId;

	private ItemClickListener itemClickListener;
	private JSONObject selectObj;

	public JSONObject getSelectObj() {
		return selectObj;
	}

	public void setSelectObjNull() {
		if (selectObj != null)
			selectObj = null;
	}

	public GiftGDAdapter(Context context, List<JSONArray> listJa, int layoutId) {
		this.context = context;
		this.listJa = listJa;
		this.layoutId = layoutId;
		mViews = new SparseArray<View>();
	}

	@Override
	public int getCount() {

		return listJa.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page while the list is non-empty makes
		// notifyDataSetChanged destroy and re-create all pages, which is how a new selection
		// reaches the grids on other pages.
		return listJa.size() > 0 ? POSITION_NONE : super
				.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mViews.get(position);
		if (null == view) {

			view = LayoutInflater.from(container.getContext()).inflate(
					layoutId, null);
			mViews.put(position, view);
		}
		AQuery aq = new AQuery(view);
		JSONArray ja = listJa.get(position);
		GridView gridView = (GridView) aq.id(R.id.gridView).getView();
		List<JSONObject> listObject = new ArrayList<JSONObject>();
		// Null or non-object entries are skipped, so an empty or null array gives an empty grid.
		if (ja != null && ja.length() > 0) {
			JSONObject obj;
			for (int i = 0; i < ja.length(); i++) {
				obj = ja.optJSONObject(i);
				if (obj != null)
					listObject.add(obj);
			}
		}
		final Gift1Adapter adapter = new Gift1Adapter(context, listObject,
				R.layout.item_gift_1);
		adapter.setPbPosition(position);
		adapter.setViewClick(new Gift1Adapter.ViewClick() {

			@Override
			public void onViewClick(JSONObject obj, int pbPosition, int position) {
				try {
					// Clearing the old flag before setting the new one keeps at most one object
					// across all pages marked "select" true; a JSONException from put is only
					// printed.
					if (selectObj != null)
						selectObj.put("select", false);
					obj.put("select", true);
					selectObj = obj;
					adapter.notifyDataSetChanged();
					GiftGDAdapter.this.notifyDataSetChanged();
					if (itemClickListener != null)
						itemClickListener.onViewClick(selectObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		gridView.setAdapter(adapter);

		container.addView(view);
		return view;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);

		void onViewClick(JSONObject obj);
	}
}
