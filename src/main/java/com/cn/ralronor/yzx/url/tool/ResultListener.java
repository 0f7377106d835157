package com.cn.ralronor.yzx.url.tool;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Answer of an HttpTool request, called on OkHttp's thread: implementations post to the UI
 * thread themselves. id is the one the caller gave the request.
 */
public interface ResultListener {

    /**
     * true when the request starts, false when it has ended (before success or fail).
     */
    void state(int id, boolean isStartOrEnd);

    /**
     * The server answered with a JSON body; obj is the whole envelope {code, desc, msg, data}.
     */
    void success(int id, Call call, Response response, JSONObject obj);

    /**
     * No answer, or one that is not JSON.
     */
    void fail(int id, Call call, Exception e);
}
