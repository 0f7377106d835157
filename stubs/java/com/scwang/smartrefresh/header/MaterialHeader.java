// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.header.MaterialHeader, a round spinner header
// (own drawing code written from the app's callers).
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * A white disc with a coloured arc: the arc grows while the header is pulled and turns, cycling
 * through the colour scheme, while the refresh runs.
 */
public class MaterialHeader extends View implements RefreshHeader {

    private int[] colors = new int[]{Color.rgb(0x33, 0x99, 0xFF)};
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float percent;
    private boolean working;
    private long workStart;

    public MaterialHeader(Context context) {
        super(context);
        discPaint.setColor(Color.WHITE);
        discPaint.setShadowLayer(dp(2), 0, dp(1), 0x44000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(dp(3));
    }

    /** The spinner's colours; while refreshing it steps through them in turn. */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
            invalidate();
        }
    }

    @Override
    public void onMoving(float percent, boolean working) {
        if (working && !this.working) {
            workStart = SystemClock.uptimeMillis();
        }
        this.percent = percent;
        this.working = working;
        invalidate();
    }

    /**
     * Here a shadowed disc and one arc are drawn directly, and the arc's colour changes once per
     * second of refreshing; the library's header instead shows a material progress spinner in a
     * circle view and can also paint a bezier wave behind it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent <= 0 && !working) {
            return;
        }
        float radius = dp(20);
        float cx = getWidth() / 2f;
        float cy = getHeight() - radius - dp(8);
        canvas.drawCircle(cx, cy, radius, discPaint);

        float inner = radius - dp(8);
        arcRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        float start;
        float sweep;
        int color;
        if (working) {
            long t = SystemClock.uptimeMillis() - workStart;
            start = (t % 1000L) * 360f / 1000f;
            sweep = 270f;
            color = colors[(int) ((t / 1000L) % colors.length)];
            postInvalidateDelayed(16);
        } else {
            start = -90f;
            sweep = 300f * Math.min(1f, percent);
            color = colors[0];
        }
        arcPaint.setColor(color);
        canvas.drawArc(arcRect, start, sweep, false, arcPaint);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
