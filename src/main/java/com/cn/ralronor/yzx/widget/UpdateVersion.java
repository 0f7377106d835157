/*
 * Offers an app update described by a JSON object and, if the user accepts, downloads and installs
 * it. showUpdate builds an IndexPresenter whose callbacks show toasts and launch the installer
 * when the download completes. It then shows the d_new_version dialog, whose confirm button passes
 * the url to the presenter. The isUpdate flag is set once download progress arrives, and while it
 * is set, a later call on the same instance only shows a toast.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.version.update.index.IndexContract;
import com.cn.ralronor.yzx.utils.version.update.index.IndexPresenter;

import java.io.File;

import org.json.JSONObject;

public class UpdateVersion {

    private MyDialog.Builder update;
    private AQuery aqu;
    private IndexPresenter mPresenter;
    Context context;
    boolean isUpdate = false;

    public void showUpdate(Context con, double version, JSONObject obj) {
        context = con;
        mPresenter = new IndexPresenter(new IndexContract.View() {
            @Override
            public void showUpdate(String version) {
                ToastTool.showShortMsg(context, "下载新版本:" + version);
            }

            @Override
            public void showProgress(int progress) {
                isUpdate = true;
            }

            @Override
            public void showFail(String error) {
                // Clearing the flag lets a later showUpdate offer the dialog again after a failed
                // download.
                isUpdate = false;
                ToastTool.showShortMsg(context, "下载异常:" + error);
            }

            @Override
            public void showComplete(File file) {
                Uri fileUri;
                try {
                    // FileProvider only returns a Uri for an authority registered for this app,
                    // here the package name plus .FileProvider.
                    String authority = context.getApplicationContext().getPackageName() + ".FileProvider";
                    fileUri = FileProvider.getUriForFile(context,  authority, file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android N a file Uri may not be handed to another app, so the content
                    // Uri with a read grant is used there, and older versions get the plain file
                    // Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    } else {
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }
                    // The process is killed right after the installer starts, so the isUpdate
                    // assignment below is reached only when a step in this block throws.
                    context.startActivity(intent);
                    //杀死原应用程序
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isUpdate = true;
            }
        });
        update = new MyDialog.Builder(con, R.layout.d_new_version);
        if (!update.create().isShowing()) {
            if (isUpdate) {
                ToastTool.showShortMsg(con, "正在更新");
            } else {
                update.create().show();
                aqu = new AQuery(update.dialogView());
                // optString gives empty text instead of throwing when desc, or url below, is
                // missing.
                aqu.id(R.id.tvDesc).text(obj.optString("desc"));
                // The version is a double, so 1.2 shows as V1.2 and 2 shows as V2.0.
                aqu.id(R.id.tvVersion).text("V" + version);
                aqu.id(R.id.btnCancel).clicked((view) -> {
                    update.dismiss1();
                });
                aqu.id(R.id.btnSubmit).clicked((view) -> {
                    update.dismiss1();
                    mPresenter.downApk(context, obj.optString("url"));
                });
            }
        }
    }

}
