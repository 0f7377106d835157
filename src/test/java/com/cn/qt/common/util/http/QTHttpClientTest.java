/*
 * Tests QTHttpClient against a local HttpServer whose /api/ handler records the request body and
 * answers by path: a code-2 envelope for paths ending in /nologin, an HTML page for /html, and a
 * code-1 envelope with a data object otherwise. Each test records the IDataConstructor callbacks
 * in order and waits for the end callback while running the Robolectric main looper, so callbacks
 * posted to it run. The cases cover success with form fields, the code-2 route through
 * dataSuccess, and fail for a refused connection and a body that is not JSON.
 */
package com.cn.qt.common.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.qt.aq.callback.AjaxStatus;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of the screens' HTTP client, against an HTTP endpoint this test starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QTHttpClientTest {
    private HttpServer server;
    private String lastBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            // Kept so the tests can check which form fields were sent.
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String answer = path.endsWith("/nologin") ? "{\"code\":2,\"desc\":\"请先登录\"}"
                    : path.endsWith("/html") ? "<html></html>"
                    : "{\"code\":1,\"desc\":\"成功\",\"data\":{\"name\":\"张三\"}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + path;
    }

    /** Records the callbacks in the order they come. */
    private static class Recorder implements IDataConstructor {
        final List<String> calls = new ArrayList<>();
        JSONObject result;
        String desc;

        public void start(int ajaxId) { calls.add("start" + ajaxId); }
        public void end(int ajaxId) { calls.add("end" + ajaxId); }
        public void success(int ajaxId, JSONObject r, AjaxStatus s) { calls.add("success" + ajaxId); result = r; }
        public void dataSuccess(int ajaxId, JSONObject r, AjaxStatus s) { calls.add("dataSuccess" + ajaxId); result = r; }
        public void fail(int ajaxId, JSONObject r, String d) { calls.add("fail" + ajaxId); desc = d; }
    }

    private static void await(Recorder r) throws InterruptedException {
        // Waits at most 500 × 10ms, about 5s, for the end callback matching the id of the first
        // recorded start. On timeout it simply returns and the test's list comparison fails.
        for (int i = 0; i < 500 && !r.calls.contains("end" + startedId(r)); i++) {
            Thread.sleep(10);
            // Runs the tasks queued on the main looper so callbacks posted there are delivered.
            ShadowLooper.idleMainLooper();
        }
    }

    private static String startedId(Recorder r) {
        // The id follows the "start" prefix, so "start7" gives "7".
        return r.calls.isEmpty() ? "" : r.calls.get(0).substring("start".length());
    }

    @Test
    public void envelopeReachesSuccessWithTheFormFields() throws Exception {
        Recorder r = new Recorder();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000000");
        params.put("pageNumber", 1);
        new QTHttpClient().ajaxPost(7, url("user/get"), params, r);
        await(r);
        assertEquals(List.of("start7", "success7", "end7"), r.calls);
        assertEquals(1, r.result.optInt("code"));
        assertEquals("张三", r.result.optJSONObject("data").optString("name"));
        // The parameters arrive as form-encoded name=value pairs.
        assertTrue(lastBody.contains("mobile=13800000000"));
        assertTrue(lastBody.contains("pageNumber=1"));
    }

    @Test
    public void notLoggedInTakesTheLoginPath() throws Exception {
        Recorder r = new Recorder();
        new QTHttpClient().ajaxGet(3, url("nologin"), r);
        await(r);
        // A code-2 envelope goes to dataSuccess instead of success.
        assertEquals(List.of("start3", "dataSuccess3", "end3"), r.calls);
        assertEquals(2, r.result.optInt("code"));
    }

    @Test
    public void failedRequestsCallFail() throws Exception {
        int closed;
        // Opening and closing a socket yields a free port with nothing listening, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Recorder r = new Recorder();
        new QTHttpClient().ajaxPost(1, "http://127.0.0.1:" + closed + "/api/x", new HashMap<>(), r);
        await(r);
        assertEquals(List.of("start1", "fail1", "end1"), r.calls);
        assertNotNull(r.desc);

        Recorder notJson = new Recorder();
        // An HTML answer also ends in fail, since it is not JSON.
        new QTHttpClient().ajaxGet(2, url("html"), notJson);
        await(notJson);
        assertEquals(List.of("start2", "fail2", "end2"), notJson.calls);
    }
}
