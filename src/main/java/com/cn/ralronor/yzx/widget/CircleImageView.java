package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * Round avatar: de.hdodenhof's CircleImageView (civ_border_width, civ_border_color in layouts).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The circle is drawn from a bitmap taken once from the drawable, so Glide's cross-fade would
     * leave the placeholder for good; its last layer (the loaded image) is shown instead.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable) drawable;
            drawable = td.getDrawable(td.getNumberOfLayers() - 1);
        }
        super.setImageDrawable(drawable);
    }
}
