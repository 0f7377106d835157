/*
 * Shows toast messages built from a layout whose text view receives the message. Most helpers go
 * through showViewMsg, which reuses one static Toast made from the application context on first
 * use and gives it a newly inflated view on each call. A new message therefore replaces the view
 * of the shared toast rather than stacking a second toast. getNewToast instead builds a separate
 * toast from a layout and ids the caller supplies.
 */
package com.cn.qt.common.util.tool;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.R;
import com.nanchen.compresshelper.StringUtil;

public class ToastTool {
    /**
     * Shared toast for showMsg and showViewMsg; it stays null until one of them first runs.
     */
    static Toast toast = null;

    public static void getNewToast(Context context, String content, int resourceID, int id, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The context is cast to Activity, so passing a context that is not an Activity throws
        // ClassCastException here.
        View layout = inflater.inflate(resourceID, (ViewGroup) ((Activity) context).findViewById(id));
        TextView text = (TextView) layout.findViewById(layoutId);
        text.setText(content);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 80, 250);
        toast.show();

    }

    public static void showLongMsg(Context context, String msg) {
        ToastTool.showMsg(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 获取短的吐司
     *
     * @param context
     * @param msg
     * @param duration
     */
    public static void showMsg(Context context, String msg, int duration) {
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setDuration(duration);
        showViewMsg(context,R.layout.view_toast_tip,R.id.tvText,msg);
        // Reset after showing so the shared toast is short again for later calls, since
        // showViewMsg never sets the duration itself.
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * 获取短的吐司
     */
    public static void showShortMsg(Context context, String msg) {
        // Null or empty messages are skipped; showShortCenterMsg below has no such check.
        if (!StringUtil.isEmpty(msg)) {
            showViewMsg(context,R.layout.view_toast_tip,R.id.tvText,msg);
        }
    }

    public static void showShortCenterMsg(Context context, String msg) {

        showViewMsg(context,R.layout.view_toast_tip,R.id.tvText,msg);
    }


    public static void showViewMsg(Context context, int   layoutId, int textId, String msg) {
        View v=View.inflate(context,layoutId,null);
        if(toast==null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setView(v);
        TextView tvText=(TextView) v.findViewById(textId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        tvText.setText(msg);
        toast.show();
    }
}
