// Stand-in for com.rabtman.wsmanager (WsManager): a WebSocket client on okhttp 3's WebSocket. It connects
// to wsUrl, sends text, reports its status on the main thread and, after a failure that stopConnect did
// not ask for, connects again with a growing pause.
package com.rabtman.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rabtman.wsmanager.listener.WsStatusListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsManager {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final long RECONNECT_BASE_MS = 1000;
    private static final long RECONNECT_MAX_MS = 30000;

    private final String wsUrl;
    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WsStatusListener listener;
    private WebSocket webSocket;
    private int status = DISCONNECTED;
    private boolean manualClose;
    private int reconnectCount;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReconnect();
            }
            connect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        client = builder.client != null ? builder.client : new OkHttpClient();
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isWsConnected() {
        return status == CONNECTED;
    }

    public synchronized void startConnect() {
        manualClose = false;
        connect();
    }

    public synchronized void stopConnect() {
        manualClose = true;
        handler.removeCallbacks(reconnect);
        reconnectCount = 0;
        if (webSocket != null) {
            if (!webSocket.close(1000, "normal close")) {
                webSocket.cancel();
            }
            webSocket = null;
        }
        status = DISCONNECTED;
    }

    public synchronized boolean sendMessage(String msg) {
        if (webSocket == null || status != CONNECTED) {
            return false;
        }
        return webSocket.send(msg);
    }

    private synchronized void connect() {
        if (status != DISCONNECTED) {
            return;
        }
        Request request = new Request.Builder().url(wsUrl).build();
        status = CONNECTING;
        webSocket = client.newWebSocket(request, new Listener());
    }

    private synchronized void scheduleReconnect() {
        if (manualClose) {
            return;
        }
        // The pause here doubles from 1 s up to a 30 s cap (1, 2, 4, 8, 16, 30, 30 s and so on);
        // the library instead lengthens it in fixed steps per retry up to a longer cap, and can be
        // built not to reconnect at all.
        long delay = Math.min(RECONNECT_BASE_MS << Math.min(reconnectCount, 5), RECONNECT_MAX_MS);
        reconnectCount++;
        handler.postDelayed(reconnect, delay);
    }

    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private class Listener extends WebSocketListener {

        private boolean current(WebSocket ws) {
            synchronized (WsManager.this) {
                return ws == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket ws, final Response response) {
            synchronized (WsManager.this) {
                if (ws != webSocket) {
                    return;
                }
                status = CONNECTED;
                reconnectCount = 0;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final String text) {
            if (!current(ws)) return;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final ByteString bytes) {
            if (!current(ws)) return;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(WebSocket ws, final int code, final String reason) {
            if (!current(ws)) return;
            ws.close(code, reason);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket ws, final int code, final String reason) {
            synchronized (WsManager.this) {
                if (ws != webSocket) return;
                status = DISCONNECTED;
                webSocket = null;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onClosed(code, reason);
                }
            });
            scheduleReconnect();
        }

        @Override
        public void onFailure(WebSocket ws, final Throwable t, final Response response) {
            synchronized (WsManager.this) {
                if (ws != webSocket) return;
                status = DISCONNECTED;
                webSocket = null;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFailure(t, response);
                }
            });
            scheduleReconnect();
        }
    }

    public static final class Builder {
        private String wsUrl;
        private OkHttpClient client;

        /**
         * The context is ignored in this stub; the library's Builder keeps it and uses it to check
         * network connectivity before connecting or reconnecting, staying disconnected while
         * offline.
         */
        public Builder(Context context) {
        }

        public Builder wsUrl(String url) {
            this.wsUrl = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
