/*
 * Opens a dialog that lists recommended shops from a JSONArray supplied earlier through setData().
 * Elements that are not JSON objects are skipped, and the rest feed a ShopTJAdapter. The cancel
 * icon and a click on any row both close the dialog.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopTJAdapter;
import com.cn.ralronor.yzx.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendShopView {
	private MyDialog.Builder builder;
	private View view;
	private AQuery aq;
	JSONArray data;
	/**
	 * Must be called before show(), which reads data only at that point. A null array yields an
	 * empty list.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}
	public void show(final Context context) {
		builder = new MyDialog.Builder(context, R.layout.d_recommend_shop);
		builder.create().show();
		view = builder.dialogView();
		aq = new AQuery(view);

		aq.id(R.id.ivCancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss1();
			}
		});

		ListView listView = (ListView) aq.id(R.id.listView).getView();

		List<JSONObject> list = new ArrayList<>();
		if(data != null){
			for(int i = 0; i < data.length(); i++){
				JSONObject item = data.optJSONObject(i);
				if(item != null)
					list.add(item);
			}
		}
		
		ShopTJAdapter adapter = new ShopTJAdapter( context, list, R.layout.item_inthe);
		listView.setAdapter(adapter);
		// The row click only dismisses the dialog. Nothing about the clicked shop is passed back
		// to the caller.
		adapter.setViewClick(new ShopTJAdapter.ViewClick() {

			@Override
			public void onViewClick(View v, int position) {
				builder.dismiss1();
			}
		});
	}
}
