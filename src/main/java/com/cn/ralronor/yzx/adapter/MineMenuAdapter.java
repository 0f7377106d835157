/*
 * Shows one page of a paged menu. The full list is shared, and mIndex and mPagerSize choose the
 * slice this adapter serves. Each cell shows a name and an image resource id and hides a notice
 * badge, and reports taps to ItemViewClick with the index into the whole list. The badge of page
 * position 2 is kept in tvNotice for getTvNotice.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MineMenuAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> lists =  new ArrayList<JSONObject>();
	private int mIndex;
	private int mPagerSize;
	private ItemViewClick viewClick;
	private TextView tvNotice;
	
	public TextView getTvNotice() {
		return tvNotice;
	}

	public MineMenuAdapter(Context context, List<JSONObject> lists, int mIndex, int mPagerSize) {
		this.context = context;
		this.lists = lists;
		this.mIndex = mIndex;
		this.mPagerSize = mPagerSize;
	}

	static class ViewHolder {
		private TextView tv_name;
		private ImageView iv_image;
		private LinearLayout llItem;
		private TextView tvNoticeDs;
	}

	/**
	 * Returns a full page unless the list ends inside this page. For example, 10 items with page
	 * size 8 give 8 for page 0 and 10 - 8 = 2 for page 1. An mIndex past the end gives a negative
	 * count.
	 */
	@Override
	public int getCount() {
		return lists.size() > (mIndex + 1) * mPagerSize ? mPagerSize
				: (lists.size() - mIndex * mPagerSize);
	}

	@Override
	public Object getItem(int arg0) {
		// Adds the page offset to the page-relative position, so position 1 on page 1 with page
		// size 8 reads lists[9].
		return lists.get(mIndex * mPagerSize + arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return mIndex * mPagerSize + arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,R.layout.item_view, null);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.tvNoticeDs = (TextView) convertView.findViewById(R.id.tvNoticeDs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// pos indexes the whole list, and this is the value passed to the click callback.
		final int pos = position + mIndex * mPagerSize;
		JSONObject obj = lists.get(pos);

		holder.tv_name.setText(obj.optString("name"));
		// image holds a drawable resource id, not a URL. A missing value gives 0.
		holder.iv_image.setImageResource(obj.optInt("image"));
		holder.tvNoticeDs.setVisibility(View.GONE); //消息条数
		
		// Only page position 2 is captured. Because views are recycled, tvNotice refers to
		// whichever cell view was last bound at that position.
		if(position == 2){
			tvNotice = holder.tvNoticeDs;
		}
		
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (viewClick != null){
					viewClick.OnViewClick(v,pos);
				}
			}
		});

		return convertView;
	}

	public void setViewClick(ItemViewClick viewClick){
		this.viewClick = viewClick;
	}

	public interface ItemViewClick{
		void OnViewClick(View v, int position);
	}

}
