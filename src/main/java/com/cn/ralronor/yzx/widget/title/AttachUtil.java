package com.cn.ralronor.yzx.widget.title;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells a DragTopLayout whether the list inside may hand a downward drag to the panel.
 */
public class AttachUtil {

    /**
     * @return true when the list shows its first row at the very top (or is empty), i.e. it
     * cannot scroll further up.
     */
    public static boolean isAdapterViewAttach(AbsListView view) {
        if (view == null || view.getChildCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first.getTop() >= view.getListPaddingTop();
    }
}
