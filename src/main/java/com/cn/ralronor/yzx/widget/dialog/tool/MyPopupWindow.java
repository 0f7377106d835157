/*
 * A PopupWindow subclass with a Builder that inflates a layout, sizes the window, and shows it
 * either as a drop-down under an anchor or at the bottom of the screen. The setters only change
 * fields, so they must be called before show, which reads them all. getView and dismiss use the
 * view and window that show creates. While a bottom popup is open, the host Activity's window
 * alpha is lowered, and the dismiss listener puts it back to 1.
 */
package com.cn.ralronor.yzx.widget.dialog.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cn.ralronor.yzx.R;

/**
 * 弹窗的管理类
 */
public class MyPopupWindow extends PopupWindow {
    public MyPopupWindow(Context context) {
        super(context);
    }

    public MyPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public static class Builder {
        //上下文
        private Context context;
        //布局id
        private int layoutId;

        private View view;

        private MyPopupWindow myPopupWindow;

        //显示样式
        private int style;
        /**
         * Together with asDown this picks the height. The height is MATCH_PARENT only when both
         * isAll and asDown are true, and WRAP_CONTENT in every other case. The width is always
         * MATCH_PARENT.
         */
        private boolean isAll = true;
        private boolean asDown = false;

        //背景透明度
        private float alpha = 0.3f;

        public Builder(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        /**
         * The value goes to setAnimationStyle. If it is never set it stays 0, which PopupWindow
         * treats as no animation.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setAsDown(boolean asDown) {
            this.asDown = asDown;
            return this;
        }

        public Builder setAll(boolean all) {
            isAll = all;
            return this;
        }

        /**
         * Used only in bottom mode. With the default 0.3 the host window is drawn at 30% opacity
         * until the popup is dismissed.
         */
        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * touchOutSide controls whether touches outside the window reach it. The view parameter is
         * the anchor, not the inflated content, which is kept in this.view. show needs an Activity
         * context, because setBackgroundAlpha casts the context in both branches.
         */
        public MyPopupWindow show(boolean touchOutSide, View view) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.view = inflater.inflate(layoutId, null);

            if (!isAll) {
                myPopupWindow = new MyPopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            } else {
                if (asDown) {
                    myPopupWindow = new MyPopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                } else {
                    myPopupWindow = new MyPopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
            }

            myPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            myPopupWindow.setOutsideTouchable(touchOutSide);

            myPopupWindow.setAnimationStyle(style);

            // In drop-down mode the popup sits directly under the anchor with zero offset, and
            // alpha is set to 1 so nothing is dimmed. In bottom mode it is placed at the bottom of
            // the anchor's window and the host is dimmed to alpha.
            if (asDown) {
                myPopupWindow.showAsDropDown(view, 0, 0);
                setBackgroundAlpha(1f);
            } else {
                myPopupWindow.showAtLocation(view,
                        Gravity.BOTTOM, 0, 0);
                setBackgroundAlpha(alpha);
            }

            // Restores full opacity on every dismissal, including an outside touch or a call to
            // dismiss.
            myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });

            return myPopupWindow;
        }

        public View getView() {
            return this.view;
        }

        /**
         * Does nothing while the host Activity is finishing. It must only be called after show,
         * since the window is created there.
         */
        public void dismiss() {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing())
                    return;
            }
            if (myPopupWindow.isShowing()) {
                myPopupWindow.dismiss();
            }
        }

        /**
         * Changes the alpha of the whole Activity window through its layout params, so all the
         * content behind the popup is dimmed together.
         */
        private void setBackgroundAlpha(float f) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
