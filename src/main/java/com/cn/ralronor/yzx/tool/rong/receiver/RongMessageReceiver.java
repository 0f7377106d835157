package com.cn.ralronor.yzx.tool.rong.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.StringUtil;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送
 * */
public class RongMessageReceiver extends PushMessageReceiver {
	
	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
		DebugUtil.info("hello onNotificationMessageArrived");
		
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
		DebugUtil.info("hello onNotificationMessageClicked");
		
		RongPushClient.ConversationType type = message.getConversationType();
		String senderId = message.getTargetId();
		String senderName = message.getTargetUserName();
		
		// Without a target id there is no conversation to open, so false is returned and nothing
		// is started.
		if (StringUtil.isEmpty(senderId)) {
			return false;
		}
		
		// 打开对应的会话页面
		Intent intent = new Intent();
		// NEW_TASK is required because startActivity is called from a receiver's context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri.Builder uriBuilder;
		uriBuilder = Uri.parse("rong://" + context.getPackageName()).buildUpon();
		uriBuilder.appendPath("conversation").appendPath(type.getName())
		.appendQueryParameter("targetId", senderId)
		.appendQueryParameter("title", senderName);
		Uri uri = uriBuilder.build();
		intent.setData(uri);
		
		context.startActivity(intent);
		
		return true;
	}
	
}
