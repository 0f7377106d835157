/*
 * Checks a version against one the user chose to ignore, and downloads an update APK with OkHttp,
 * reporting to an IndexContract.View. The download runs on OkHttp's background thread. Every
 * report is posted to a main-thread Handler and is delivered only while call is non-null. unbind
 * cancels the call, clears call and drops queued reports, so the view hears nothing after it. A
 * later downApk replaces call.
 */
package com.cn.ralronor.yzx.utils.version.update.index;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cn.ralronor.yzx.url.tool.HttpTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Version update: offers a new version unless the user ignored it, downloads the APK and
 * reports progress, the finished file or the failure to the view on the main thread.
 */
public class IndexPresenter implements IndexContract.Presenter {

    private final IndexContract.View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until setIgnore is called; after that, checkUpdate stays silent for exactly that
     * string.
     */
    private String ignoreVersion;
    /**
     * Set by downApk, cleared by unbind. Posted reports check it to decide whether the view should
     * still hear from this presenter.
     */
    private Call call;

    public IndexPresenter(IndexContract.View view) {
        this.view = view;
    }

    /**
     * Offers version unless setIgnore was called with it.
     */
    @Override
    public void checkUpdate(String version) {
        // A null version is never treated as ignored, so it is still passed to showUpdate.
        if (version != null && version.equals(ignoreVersion)) {
            return;
        }
        view.showUpdate(version);
    }

    /**
     * The version the user does not want to be offered again (while this presenter lives).
     */
    @Override
    public void setIgnore(String version) {
        ignoreVersion = version;
    }

    /**
     * Downloads url into the app's cache folder as update.apk.
     */
    @Override
    public void downApk(Context activity, String url) {
        Context context = activity.getApplicationContext();
        // Uses the external cache when it is available and falls back to the internal cache. Each
        // download overwrites the same update.apk.
        final File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "update.apk");
        Request request;
        // OkHttp's builder throws IllegalArgumentException for a url it cannot parse. The view is
        // told at once on the calling thread, without posting.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            view.showFail("下载地址错误");
            return;
        }
        call = HttpTool.getInstance(context).getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A status outside 2xx, or a missing body, ends the download here; for example, a
                // 404 reports "HTTP 404".
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    fail("HTTP " + response.code());
                    return;
                }
                // -1 when the server sends no length; progress then stays 0 until completion.
                long total = body.contentLength();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = body.byteStream();
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int last = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is a whole percent: 8192 of 20000 bytes gives 819200 / 20000 =
                        // 40. Only a change from the last value is posted, so there are at most
                        // 101 progress posts.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (IndexPresenter.this.call != null) {
                                        view.showProgress(progress);
                                    }
                                }
                            });
                        }
                    }
                    out.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (IndexPresenter.this.call != null) {
                                view.showComplete(file);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Also reached when unbind cancels the call mid-read; call is then null, so
                    // the posted failure is not shown.
                    fail(e.getMessage());
                } finally {
                    close(in);
                    close(out);
                    response.close();
                }
            }
        });
    }

    /**
     * Stops a download under way.
     */
    @Override
    public void unbind(Context context) {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // Drops progress and result reports that are queued but have not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    private void fail(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (call != null) {
                    view.showFail(error);
                }
            }
        });
    }

    /**
     * Closes quietly: a close error is only printed, so the finally block still closes the other
     * stream and the response.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
