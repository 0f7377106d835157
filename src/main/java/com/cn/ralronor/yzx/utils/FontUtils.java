package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The face of the surname pages: the platform's bold serif (no font file ships with the app).
 */
public class FontUtils {

    private static Typeface cmt;

    public static void setCMTFonts(Context context, TextView textView) {
        if (textView == null) {
            return;
        }
        if (cmt == null) {
            cmt = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        }
        textView.setTypeface(cmt);
    }
}
