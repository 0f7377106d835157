// Stand-in for cn.addapp.pickers.common.LineConfig (android-pickers library; written from the app's callers):
// how a wheel draws the two lines around its selected row.
package cn.addapp.pickers.common;

import android.graphics.Color;

public class LineConfig {

    private int color = Color.rgb(0x83, 0xCD, 0xE6);
    private int alpha = 220;
    private float ratio = 1f / 6f;
    private int thick = 2;
    private boolean shadowVisible = true;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** 0 (clear) to 255 (solid). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    /** Part of the width left blank at the two ends of each line, shared between both ends. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    /** Line thickness in pixels. */
    public void setThick(int thick) {
        this.thick = thick;
    }

    public int getThick() {
        return thick;
    }

    /** Whether the rows away from the selection are shaded. */
    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }
}
