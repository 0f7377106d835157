/*
 * Renders chat messages carrying a GoodsMessage as a product card in the Rong IM conversation
 * view. newView inflates the card layout and stores an AQuery on the view's tag. bindView reads
 * that tag back to fill the image, name and remark, so it depends on newView having prepared the
 * same view. getContentSummary supplies the preview text, and onItemClick opens ShopDescAct with
 * the goods id and the conversation's target id.
 */
package com.cn.ralronor.yzx.tool.rong.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.tool.rong.msg.GoodsMessage;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 商品信息
 * */
@ProviderTag(messageContent = GoodsMessage.class, showReadState = true)
public class MessageGoodsProvider extends IContainerItemProvider.MessageProvider<GoodsMessage> {
	/**
	 * Run of spaces appended after the remark text in bindView, padding the remark line.
	 */
	String tip = "                                                   ";

    @Override
    public void bindView(View v, int position, GoodsMessage model, final UIMessage message) {
    	// The tag is the AQuery stored by newView; if it is missing, the view is left unbound.
    	AQuery aq = (AQuery) v.getTag();
        if(aq != null){
        	ImageView ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        	// The message carries only an image path, which is appended to the image server base
        	// URL.
        	ImageHelper.load(v.getContext(), CloubApi.SERVLET_URL_IMAGE + model.image, ivImage, R.drawable.a39);
        	
        	aq.id(R.id.tvName).text(StringUtil.getEmptyStr(model.name, ""));
        	aq.id(R.id.tvRemark).text(StringUtil.getEmptyStr(model.remark + tip, ""));
    	}
    }

    @Override
    public Spannable getContentSummary(GoodsMessage model) {
        // For example, a name of "Tea" yields "推荐商品(Tea)".
        return new SpannableString("推荐商品(" + model.name + ")");
    }

	@Override
	public void onItemClick(View v, int position, GoodsMessage model, UIMessage message) {
		String goodsIdStr = model.goodsId;
		// Navigation happens only for a non-empty goods id. Both the goods id and the conversation
		// target id are parsed as ints, so both must be numeric strings.
		if (! StringUtils.isEmpty(goodsIdStr)) {
			int goodsId = Integer.parseInt(goodsIdStr);
			int tagerId = Integer.parseInt(message.getTargetId());
			
			Bundle data = new Bundle();
			data.putInt("id", goodsId);
			data.putInt("orderId", tagerId);
			data.putInt("type", 3);
			
			Context context = v.getContext();
			
			Intent intent = new Intent();
			intent.setClass(context, ShopDescAct.class);
			intent.putExtras(data);
			context.startActivity(intent);
		}
	}
    
    @Override
    public View newView(Context context, ViewGroup group) {
    	View layout = View.inflate(context, R.layout.item_rong_goods, null);
    	AQuery aq = new AQuery(layout);
    	// Keeping the AQuery on the tag lets bindView reuse it instead of building a new one for
    	// each bind.
    	layout.setTag(aq);
    	return layout;
    }
}
