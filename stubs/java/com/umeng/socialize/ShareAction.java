// Stand-in for Umeng share (com.umeng.socialize 6.x): the share board. open() lists the platforms; the
// platform picked needs its own app to share, which is not here, so the listeners hear an error when the
// app is missing and a cancel when it is there but gives no answer.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener[] listeners = new UMShareListener[0];
    String text;
    String title;
    String targetUrl;
    UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = UMShareAPI.label(displayList[i]);
        }
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(displayList[which]);
            }
        }).show();
    }

    private void share(SHARE_MEDIA platform) {
        boolean installed = UMShareAPI.isInstalled(activity, platform);
        for (UMShareListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            if (installed) {
                listener.onCancel(platform);
            } else {
                listener.onError(platform, new IllegalStateException("未安装" + UMShareAPI.label(platform) + "客户端"));
            }
        }
    }
}
