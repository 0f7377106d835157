/*
 * Binds comment JSON objects into rows that show the commenter's avatar, name, content and time,
 * plus an optional reply block. The reply block appears only when the object has a non-empty
 * reply. It then shows a fixed name and logo, the reply text behind a colored HTML prefix naming
 * the commenter, and the reply time. The row view caches its AQuery in its tag so recycled views
 * reuse it.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class InformationCommentAdapter extends QTBaseAdapter {

	private ViewClick viewClick;

	public InformationCommentAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq = (AQuery) convertView.getTag();
		if (aq == null) {
			aq = new AQuery(convertView);
			convertView.setTag(aq);
		}
		// Only the first row shows the top section; the else branch is needed because recycled
		// views may have it visible.
		if (position == 0) {
			aq.id(R.id.top).visible();
		} else {
			aq.id(R.id.top).gone();
		}

		CircleImageView ivImage = (CircleImageView) aq.id(R.id.ivImage).getView();
		CircleImageView ivImage1 = (CircleImageView) aq.id(R.id.ivImage1).getView();
		final JSONObject obj = listObject.get(position);

		if (obj != null) {
			final int userId = obj.optInt("userId");
			// The last argument is computed by HeadTool from userId, which optInt reads as 0 when
			// absent.
			ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("userHead"), ivImage,HeadTool.getInstance().Head(userId));
			aq.id(R.id.tvName).text(getStr(obj.optString("userName"), ""));
			aq.id(R.id.tvContent).text(getStr(obj.optString("content"), ""));
			aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"), ""));
			String reply = obj.optString("reply");
			// optString returns an empty string for a missing key, so comments without a reply
			// hide llReply. The hide must be explicit because a recycled row may have shown it.
			if (StringUtils.isEmpty(reply)) {
				aq.id(R.id.llReply).gone();
			} else {
				aq.id(R.id.llReply).visible();
				ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE, ivImage1,R.drawable.logo);
				aq.id(R.id.tvName1).text("缘大师");
				// Html.fromHtml turns the font tag into a colored span, so only the prefix with
				// the commenter's name is colored and the reply text after it keeps the default
				// style.
				String content = "<font color='#B86811'>回复 " + obj.optString("userName") + "</font> " + reply;
				aq.id(R.id.tvContent1).text(Html.fromHtml(content));
				aq.id(R.id.tvTime1).text(getStr(obj.optString("replyTime"), ""));
			}
		}

		return convertView;
	}

	

	public void setViewClick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	public interface ViewClick {
		public void onViewClick(View view, int position);
	}

}
