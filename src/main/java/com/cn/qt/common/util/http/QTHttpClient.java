package com.cn.qt.common.util.http;

import android.os.Handler;
import android.os.Looper;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.tool.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The screens' HTTP client (qtHttpClient): a form POST or a GET over okhttp, answered on the main
 * thread through IDataConstructor with the caller's ajaxId. The JSON envelope {code, desc, data} goes
 * to success; code 2 (not logged in) goes to dataSuccess, the log-in path; a request that fails, or an
 * answer that is not JSON, goes to fail.
 */
public class QTHttpClient {
    /** Code of the envelope when the session is missing or no longer valid. */
    public static final int CODE_NOT_LOGGED_IN = 2;

    private static OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public void ajaxPost(int ajaxId, String url, Map<String, Object> params, IDataConstructor listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        send(ajaxId, new Request.Builder().url(url).post(form.build()).build(), listener);
    }

    public void ajaxGet(int ajaxId, String url, IDataConstructor listener) {
        send(ajaxId, new Request.Builder().url(url).get().build(), listener);
    }

    private void send(final int ajaxId, Request request, final IDataConstructor listener) {
        listener.start(ajaxId);
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(call.request().url() + " " + e);
                deliver(ajaxId, null, new AjaxStatus(-101, String.valueOf(e.getMessage())), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AjaxStatus status = new AjaxStatus(response.code(), response.message());
                JSONObject result = null;
                try {
                    result = new JSONObject(response.body().string());
                } catch (Exception e) {
                    Logger.e(call.request().url() + " " + e);
                } finally {
                    response.close();
                }
                deliver(ajaxId, result, status, listener);
            }
        });
    }

    private void deliver(final int ajaxId, final JSONObject result, final AjaxStatus status,
                         final IDataConstructor listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result == null) {
                        listener.fail(ajaxId, new JSONObject(), status.getMessage());
                    } else if (result.optInt("code") == CODE_NOT_LOGGED_IN) {
                        listener.dataSuccess(ajaxId, result, status);
                    } else {
                        listener.success(ajaxId, result, status);
                    }
                } finally {
                    listener.end(ajaxId);
                }
            }
        });
    }
}
