/*
 * Supplies FlowLayout tags for a history list: each JSON object becomes an item_history view
 * showing its "title", and tapping the title reports the tag's position through ViewClick.
 */
package com.cn.ralronor.yzx.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.flow.FlowLayout;
import com.cn.ralronor.yzx.utils.flow.TagAdapter;

import java.util.List;

import org.json.JSONObject;

public class HistoryAdapter extends TagAdapter<JSONObject> {
	private ViewClick viewClick;

	public HistoryAdapter(List<JSONObject> datas) {
		super(datas);
	}

	public HistoryAdapter(JSONObject[] datas) {
		super(datas);
	}

	@Override
	public View getView(FlowLayout parent, final int position, JSONObject obj) {
		// A new view is inflated on every call, and nothing is recycled; a missing "title" shows
		// as an empty string through optString.
		View view = View.inflate(parent.getContext(), R.layout.item_history,
				null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(obj.optString("title"));
		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewClick != null)
					viewClick.onViewClick(v, position);
			}
		});
		return view;
	}

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		void onViewClick(View view, int position);
	}

}
