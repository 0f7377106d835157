// Stand-in for RongCloud Push 2.x: the receiver the app extends to hear of push notifications. No push
// service is here, so none arrives by itself; a broadcast with ACTION_ARRIVED or ACTION_CLICKED and the
// extras conversationType ("private"...), targetId and targetUserName is handed to the app's methods.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.RongPushClient;

import java.util.Locale;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("conversationType");
        PushNotificationMessage message = new PushNotificationMessage(
                RongPushClient.ConversationType.valueOf((type == null ? "private" : type).toUpperCase(Locale.US)),
                intent.getStringExtra("targetId"), intent.getStringExtra("targetUserName"));
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }
}
