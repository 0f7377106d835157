// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.footer.ClassicsFooter, a text footer
// (own code written from the app's callers).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * A line of text under the content that tells the pull-up state.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {

    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.rgb(0x66, 0x66, 0x66));
        setText("上拉加载更多");
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        if (style != null) {
            spinnerStyle = style;
        }
        return this;
    }

    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onMoving(float percent, boolean working) {
        if (working) {
            setText("正在加载...");
        } else if (percent >= 1f) {
            setText("释放立即加载");
        } else {
            setText("上拉加载更多");
        }
    }
}
