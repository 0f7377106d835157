/*
 * Pairs a view with a presenter for updates: the presenter checks, ignores or downloads a version,
 * and the view shows failure text, update text, progress or the finished file.
 */
package com.cn.ralronor.yzx.utils.version.update.index;

import android.content.Context;

import java.io.File;

public interface IndexContract {
    interface View {
        public void showFail(String data);
        public void showComplete(File data);
        public void showUpdate(String data);
        public void showProgress(int data);

    }

    interface Presenter {
        public void checkUpdate(String version);
        public void setIgnore(String version);



        public void downApk(Context activity,String url);
        public void unbind(Context context);
    }
}
