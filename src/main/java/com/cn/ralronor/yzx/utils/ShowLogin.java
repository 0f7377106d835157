package com.cn.ralronor.yzx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.mgr.MyApplication;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.widget.MyDialog;

import java.lang.ref.WeakReference;

/**
 * The one "please log in" dialog of the app (layout d_no_login): "log in" opens LoginAct, the
 * other button closes it. Type 1 marks a forced log-out (the session was taken over), whose
 * dialog a touch outside does not close.
 */
public class ShowLogin {

    private static ShowLogin instance;

    private WeakReference<Activity> activityRef;
    private MyDialog.Builder builder;
    private int type = 0;

    private ShowLogin() {
    }

    public static synchronized ShowLogin getInstance() {
        if (instance == null) {
            instance = new ShowLogin();
        }
        return instance;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shows the dialog over activity; nothing happens while it already shows there.
     *
     * @param cancelable whether a touch outside closes it
     */
    public void showLogin(Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isShowing() && activityRef.get() == activity) {
            return;
        }
        closeDialog();
        activityRef = new WeakReference<Activity>(activity);
        builder = new MyDialog.Builder(activity, R.layout.d_no_login);
        builder.setTouchOutside(cancelable && type != 1);
        builder.create().show();
        View view = builder.dialogView();
        view.findViewById(R.id.btnNoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
    }

    /**
     * Closes the dialog and opens LoginAct, from the dialog's activity while it lives.
     */
    public void toLogin() {
        Activity activity = activityRef == null ? null : activityRef.get();
        dismiss();
        Context context = activity != null && !activity.isFinishing() ? activity : MyApplication.getAppContext();
        Intent intent = new Intent(context, LoginAct.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the dialog; the next one is an ordinary one again.
     */
    public void dismiss() {
        closeDialog();
        type = 0;
    }

    private void closeDialog() {
        if (builder != null) {
            builder.dismiss1();
            builder = null;
        }
    }

    private boolean isShowing() {
        return builder != null && builder.getMyDialog() != null && builder.getMyDialog().isShowing()
                && activityRef != null;
    }
}
