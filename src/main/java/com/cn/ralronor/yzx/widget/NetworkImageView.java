/*
 * An image view whose scale type switches to CENTER while status is LOADING or FAILED. When status
 * returns to NONE, it restores the scale type it last remembered.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends CheckableImageView {

    public enum StatusEnum {
        NONE, LOADING, FAILED
    }

    private StatusEnum status = StatusEnum.NONE;
    private ImageView.ScaleType srcScaleType;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the superclass constructor calls setScaleType, status is still null at that point, so
        // the type is already stored. Otherwise the current type is captured here.
        if (srcScaleType == null) srcScaleType = getScaleType();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Only changes made while no status is shown are remembered, so the forced CENTER never
        // overwrites srcScaleType.
        if (status == StatusEnum.NONE || status == null) {
            srcScaleType = scaleType;
        }
    }


    public void setStatus(StatusEnum status) {
        this.status = status;
        if (status != StatusEnum.NONE) {
            setScaleType(ImageView.ScaleType.CENTER);
        } else {
            setScaleType(srcScaleType);
        }
    }

}
