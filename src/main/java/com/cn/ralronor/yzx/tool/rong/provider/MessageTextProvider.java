/*
 * Colours plain text chat bubbles by message direction: white for messages the user sent and grey
 * #666666 for received ones. The rest of the binding is handed to the library's
 * TextMessageItemProvider.
 */
package com.cn.ralronor.yzx.tool.rong.provider;

import android.graphics.Color;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 普通文本消息
 * */
@ProviderTag(messageContent = TextMessage.class, showPortrait = true, showSummaryWithName = true)
public class MessageTextProvider extends TextMessageItemProvider {

	@Override
	public void bindView(View v, int position, TextMessage content, UIMessage message) {
		AutoLinkTextView tv = (AutoLinkTextView) v.findViewById(android.R.id.text1);
		
		Message.MessageDirection messageDirection = message.getMessageDirection();
		
		if (messageDirection == Message.MessageDirection.SEND) {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			tv.setTextColor(Color.parseColor("#666666"));
		}
		
		// The colour is set first; the superclass then binds the message text into the same view.
		super.bindView(v, position, content, message);
	}
	
}
