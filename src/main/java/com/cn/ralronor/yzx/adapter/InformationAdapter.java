/*
 * Binds one JSON object per row into a list item that holds two alternative layouts, llItem1 and
 * llItem2, and shows one of them according to the object's display flag. Both layouts get the same
 * image, title, time, like count, comment count and liked-icon state, so either one can be shown
 * without extra binding. Taps on either like area go to the registered ViewClick with the row
 * position. A tap on the item opens InformationDescAct with the object as JSON text. The AQuery
 * wrapper is cached in the row view's tag so recycled rows reuse it.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.ui.one.one2.act.InformationDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class InformationAdapter extends QTBaseAdapter {

	/**
	 * Optional listener for like taps; while it is null, those taps do nothing.
	 */
	private ViewClick viewClick;

	public InformationAdapter(Context context, List<JSONObject> listObject,
			int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {
		// The tag holds the AQuery built for this row view the first time it was bound, so a
		// recycled view skips building a new one.
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Only the first row shows the top section; the else branch is needed because a recycled
		// view may still have it visible.
		if (position == 0) {
			aq.id(R.id.top).visible();
		} else {
			aq.id(R.id.top).gone();
		}

		ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
		ImageView ivImage1 = (ImageView) aq.id(R.id.ivImage1).getView();
		final JSONObject obj = listObject.get(position);

		if (obj != null) {

			// optInt gives 0 when display is missing or not a number, so such items use the
			// llItem1 layout.
			int display = obj.optInt("display");
			if (display == 0) {
				aq.id(R.id.llItem1).visible();
				aq.id(R.id.llItem2).gone();
			} else {
				aq.id(R.id.llItem1).gone();
				aq.id(R.id.llItem2).visible();
			}

			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage);
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage1);
			aq.id(R.id.tvTitle).text(getStr(obj.optString("title"), ""));
			aq.id(R.id.tvTitle1).text(getStr(obj.optString("title"), ""));
			String time = obj.optString("createTime");
			// Values shorter than 16 characters are blanked rather than shown, so a 10-character
			// value shows empty; longer values are shown whole, not cut.
			if (!StringUtils.isEmpty(time) && time.length() >= 16) {
				aq.id(R.id.tvTime).text(time);
				aq.id(R.id.tvTime1).text(time);
			} else {
				aq.id(R.id.tvTime).text("");
				aq.id(R.id.tvTime1).text("");
			}
			// Counts default to 0 when absent and become text by string concatenation.
			final int zanNum = obj.optInt("zanNum");
			int commentNum = obj.optInt("commentNum");
			aq.id(R.id.tvZan).text("" + zanNum);
			aq.id(R.id.tvZan1).text("" + zanNum);
			aq.id(R.id.tvComment).text("" + commentNum);
			aq.id(R.id.tvComment1).text("" + commentNum);
			final boolean isZan = obj.optBoolean("isZan");
			// Each layout has its own pair of liked and not-liked drawables, so both icons are
			// reset on every bind.
			if (isZan) {
				aq.id(R.id.ivZan).image(R.drawable.bb04);
				aq.id(R.id.ivZan1).image(R.drawable.bb56);
			} else {
				aq.id(R.id.ivZan).image(R.drawable.bb66);
				aq.id(R.id.ivZan1).image(R.drawable.bb52);
			}
			// position is captured when the row is bound, and each bind replaces the listener, so
			// a recycled row reports the index it currently shows.
			aq.id(R.id.llZan).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewClick != null) {
						viewClick.onViewClick(v, position);
					}
				}
			});
			aq.id(R.id.llZan1).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewClick != null) {
						viewClick.onViewClick(v, position);
					}
				}
			});

			aq.id(R.id.llItem).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					// The detail screen receives the whole object as JSON text under the key data.
					bundle.putString("data", obj.toString());
					BaseStartActivity(InformationDescAct.class,bundle);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * The click listeners read this field when clicked, so setting it after rows are bound still
	 * takes effect.
	 */
	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	/**
	 * view is the tapped like container, llZan or llZan1, so the receiver can tell which layout
	 * was used.
	 */
	public interface ViewClick {
		public void onViewClick(View view, int position);
	}

}
