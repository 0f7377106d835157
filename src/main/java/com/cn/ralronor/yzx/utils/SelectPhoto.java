package com.cn.ralronor.yzx.utils;

import android.app.Activity;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.MyDialog;

/**
 * Asks whether a picture comes from the camera or the album (layout select_photo). The
 * clicked button (btnCamera or btnPhoto) goes to the listener after the sheet closes.
 */
public class SelectPhoto {

    public interface ResultListener {
        void onResultListener(View view);
    }

    private static SelectPhoto instance;

    private MyDialog.Builder builder;
    private ResultListener listener;

    private SelectPhoto() {
    }

    public static synchronized SelectPhoto getInstance() {
        if (instance == null) {
            instance = new SelectPhoto();
        }
        return instance;
    }

    /**
     * Read when a button is clicked, so it may be set after show().
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        builder = new MyDialog.Builder(activity, R.layout.select_photo);
        builder.create().show();
        View view = builder.dialogView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
                if (v.getId() != R.id.btnCancel && listener != null) {
                    listener.onResultListener(v);
                }
            }
        };
        view.findViewById(R.id.btnCamera).setOnClickListener(click);
        view.findViewById(R.id.btnPhoto).setOnClickListener(click);
        view.findViewById(R.id.btnCancel).setOnClickListener(click);
    }
}
