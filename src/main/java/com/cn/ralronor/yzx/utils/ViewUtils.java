package com.cn.ralronor.yzx.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /**
     * Shows a hidden password or hides a shown one, keeping the cursor at the end.
     *
     * @return true when the text is now shown
     */
    public static boolean changeEtShow(EditText et) {
        boolean show = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (show) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        et.setSelection(et.getText().length());
        return show;
    }
}
