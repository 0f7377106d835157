package com.cn.ralronor.yzx.url.tool;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's OkHttp client: form POSTs and multipart uploads answered through ResultListener, a
 * GET with the caller's own okhttp3.Callback, and the shared client of the IM socket. Answers
 * come on OkHttp's threads.
 */
public class HttpTool {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private static HttpTool instance;
    private final OkHttpClient client;

    private HttpTool() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpTool getInstance() {
        if (instance == null) {
            instance = new HttpTool();
        }
        return instance;
    }

    /**
     * Same instance as getInstance(); the context is not needed (the application makes it first).
     */
    public static HttpTool getInstance(Context context) {
        return getInstance();
    }

    /**
     * The shared client (its connection pool serves the API and the IM socket).
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * POSTs params as a form; null values are left out.
     */
    public void HttpLoad(int id, String url, Map<String, String> params, ResultListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        enqueue(id, new Request.Builder().url(url).post(form.build()).build(), listener);
    }

    /**
     * POSTs params and files as multipart/form-data; each file goes as a part named by its key.
     * Files that don't exist are left out.
     */
    public void HttpUpLoadMultiFiles(int id, String url, Map<String, String> params, Map<String, File> files,
                                     ResultListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    body.addFormDataPart(e.getKey(), e.getValue());
                    parts++;
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                if (e.getKey() != null && file != null && file.isFile()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = type == null ? OCTET : MediaType.parse(type);
                    body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
                    parts++;
                }
            }
        }
        if (parts == 0) {
            // a multipart body needs one part at least
            HttpLoad(id, url, params, listener);
            return;
        }
        enqueue(id, new Request.Builder().url(url).post(body.build()).build(), listener);
    }

    /**
     * GETs url with params added to its query; the answer goes to callback as it is.
     */
    public void HttpLoadGet(int id, String url, Map<String, String> params, Callback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFailure(null, new IOException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(callback);
    }

    private void enqueue(final int id, Request request, final ResultListener listener) {
        if (listener != null) {
            listener.state(id, true);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.state(id, false);
                    listener.fail(id, call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response.body().string());
                } catch (IOException e) {
                    failed(call, e);
                    return;
                } catch (JSONException e) {
                    failed(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (listener != null) {
                    listener.state(id, false);
                    listener.success(id, call, response, obj);
                }
            }

            private void failed(Call call, Exception e) {
                if (listener != null) {
                    listener.state(id, false);
                    listener.fail(id, call, e);
                }
            }
        });
    }
}
