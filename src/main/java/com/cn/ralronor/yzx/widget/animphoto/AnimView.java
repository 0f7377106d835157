/*
 * Sets up and runs a one-shot floating heart. The constructor fixes the heart's pixel size and
 * picks a random fill colour. onSizeChanged builds the heart outline to fit the measured box, and
 * onDraw fills it. Callers set both positions before startLoveAnimation, which reads them once to
 * place the view, pick a random control point and start moving, scaling and fading together. When
 * the whole set ends, the view removes itself from its parent, so each instance runs only once.
 */
package com.cn.ralronor.yzx.widget.animphoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * A heart that floats from the start position to the end position along a curve (LoveEvaluator),
 * growing in and fading out, then takes itself off its parent. Positions are in pixels, relative
 * to the parent.
 */
public class AnimView extends View {

    /**
     * Fill colours; the constructor picks one at random for each view.
     */
    private static final int[] COLORS = {0xFFE8414B, 0xFFF58A27, 0xFFE84C9A, 0xFFB44CE8, 0xFF3FA9E8};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    /**
     * Heart side in pixels (30 dp). It is both the requested measured size and the scale of the
     * control point's random jitter.
     */
    private final int size;
    private final Random random = new Random();
    /**
     * The setters keep the given Point objects, and startLoveAnimation reads them only when it
     * starts.
     */
    private Point startPosition = new Point(0, 0);
    private Point endPosition = new Point(0, 0);

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a density of 2 gives a 60 px heart.
        size = (int) (30 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLORS[random.nextInt(COLORS.length)]);
    }

    public void setStartPosition(Point startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(Point endPosition) {
        this.endPosition = endPosition;
    }

    /** 开始爱心动画：沿贝塞尔曲线飘动，结束后移除自己 */
    public void startLoveAnimation() {
        // Places the view at the start before any frame runs, so the first frame is not drawn
        // wherever the view last stood.
        setX(startPosition.x);
        setY(startPosition.y);
        // 控制点：在起点与终点之间随机偏移
        Point control = new Point((startPosition.x + endPosition.x) / 2 + random.nextInt(size * 4) - size * 2,
                (startPosition.y + endPosition.y) / 2 + random.nextInt(size * 4) - size * 2);
        // The control point is the midpoint plus up to 2 sizes either way. With size 60, start
        // (100, 800) and end (300, 200), the midpoint is (200, 500) and nextInt(240) - 120 puts x
        // in 80..319. The evaluator is given this point and turns each fraction into a Point
        // between start and end.
        ValueAnimator move = ValueAnimator.ofObject(new LoveEvaluator(control), startPosition, endPosition);
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setX and setY move the view through its translation, so each frame needs no new
                // layout pass.
                Point p = (Point) animation.getAnimatedValue();
                setX(p.x);
                setY(p.y);
            }
        });
        // Same length as the fade, so the heart is fully transparent when it reaches the end
        // point.
        move.setDuration(2000);

        AnimatorSet enter = new AnimatorSet();
        // Animates setScaleX and setScaleY by property name about the view's pivot; the heart
        // grows from 20% to full size in the first 300 ms only.
        enter.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1f));
        enter.setDuration(300);

        // Fades over the whole flight, starting from fully opaque.
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fade.setDuration(2000);

        AnimatorSet all = new AnimatorSet();
        // All three start together, and the set ends when the longest (2000 ms) finishes, so
        // removal waits for both move and fade.
        all.play(enter).with(move).with(fade);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips removal if the view has already been detached or its parent is not a
                // ViewGroup.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(AnimView.this);
                }
            }
        });
        all.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for size × size; resolveSize takes an exact spec as given and shrinks to an at-most
        // limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt whenever the size changes, so the outline always matches the current
        // box; reset drops the old outline first.
        heart.reset();
        // Tip at the bottom centre (0.9 h), two cubics up to a notch at 0.28 h and back. For a 60
        // px box the tip is at (30, 54) and the notch at (30, 16.8).
        heart.moveTo(w / 2f, h * 0.9f);
        heart.cubicTo(-w * 0.15f, h * 0.45f, w * 0.15f, -h * 0.1f, w / 2f, h * 0.28f);
        heart.cubicTo(w * 0.85f, -h * 0.1f, w * 1.15f, h * 0.45f, w / 2f, h * 0.9f);
        heart.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint uses FILL style, so the closed path is drawn solid.
        canvas.drawPath(heart, paint);
    }
}
