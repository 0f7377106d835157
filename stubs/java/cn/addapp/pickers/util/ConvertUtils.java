// Stand-in for cn.addapp.pickers.util.ConvertUtils (android-pickers library; written from the app's callers).
package cn.addapp.pickers.util;

import android.content.Context;

public class ConvertUtils {

    /** dp to whole pixels, rounded. */
    public static int toPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
