/*
 * Each show creates a new LoadingDialogFragment tagged "missiles". dismiss closes only the latest
 * one and does nothing before any show.
 */
package com.cn.ralronor.yzx.widget;

import android.support.v4.app.FragmentManager;

public class LoadingDialogTool {
    public LoadingDialogFragment loading;

    public void show(FragmentManager fm){
        loading = new LoadingDialogFragment();
        loading.show(fm,"missiles");
    }
    public void dismiss(){
        if (loading != null){
            loading.dismiss();
        }
    }
}
