package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The brush-style face of the surname pages. No font file ships with the app, so the
 * platform's bold serif face stands in for it.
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
