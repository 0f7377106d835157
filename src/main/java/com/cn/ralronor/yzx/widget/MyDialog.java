package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cn.ralronor.yzx.R;

/**
 * Dialog showing one layout on a dimmed, untitled, transparent window. Made by MyDialog.Builder:
 * {@code new MyDialog.Builder(context, R.layout.d_x)}, create().show(), dialogView() for the views,
 * dismiss1() to close.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private View contentView;
        private MyDialog myDialog;
        private boolean touchOutside = true;

        /**
         * The layout is inflated here, so dialogView() gives the same views before and after
         * create().
         */
        public Builder(Context context, int layoutId) {
            this.context = context;
            this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
        }

        /**
         * Builds the dialog once; later calls return the same dialog, so create().isShowing()
         * tells whether it is up.
         */
        public MyDialog create() {
            if (myDialog == null) {
                myDialog = new MyDialog(context, R.style.MyDialogStyle);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(contentView);
                myDialog.setCanceledOnTouchOutside(touchOutside);
                Window window = myDialog.getWindow();
                if (window != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (dm.widthPixels * 0.85f);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                }
            }
            return myDialog;
        }

        public View dialogView() {
            return contentView;
        }

        public MyDialog getMyDialog() {
            return myDialog;
        }

        /**
         * Whether a touch outside the dialog closes it (default true).
         */
        public void setTouchOutside(boolean touchOutside) {
            this.touchOutside = touchOutside;
            if (myDialog != null) {
                myDialog.setCanceledOnTouchOutside(touchOutside);
            }
        }

        public void dismiss1() {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }
}
