/*
 * Animates a Point along a quadratic Bézier curve whose control point is fixed at construction.
 */
package com.cn.ralronor.yzx.widget.animphoto;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class LoveEvaluator implements TypeEvaluator<Point> {
    //声明一个二阶贝塞尔的点
    private Point dirPoint;

    //通过构造函数传递一个点，这个点最为二阶贝塞尔的控制点不是起点也不是终点
    public LoveEvaluator(Point dirPoint) {
        this.dirPoint = dirPoint;
    }


    @Override
    //重写evaluate方法，返回是一个point对象并且有三个参数t，起点，终点
    //各个参数的关系是 (1-t)^2*P0 + 2t(1-t)*P1+t*t*p2
    //起点是P0,控制点是P1,终点是P2
    public Point evaluate(float t, Point startValue, Point endValue) {
        // With start (0,0), control (100,200), end (200,0) and t 0.5, x = 50 + 50 = 100 and y =
        // 100; the int cast drops fractions.
        int x = (int) (Math.pow((1 - t), 2) * startValue.x + 2 * t * (1 - t) * dirPoint.x + Math.pow(t, 2) * endValue.x);
        int y = (int) (Math.pow((1 - t), 2) * startValue.y + 2 * t * (1 - t) * dirPoint.y + Math.pow(t, 2) * endValue.y);
        return new Point(x, y);
    }
}
