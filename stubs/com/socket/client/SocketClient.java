// Stands in for com.socket.client.SocketClient, the app's in-house websocket client (no registry
// serves it): it hands on to OkHttp's WebSocket at ws://host:port/ and passes OkHttp's callbacks to
// its Listener (on OkHttp's thread). A reconnect opens a new socket 5 seconds later.
package com.socket.client;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SocketClient {
    private static final long RECONNECT_DELAY_MS = 5000;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Listener listener;
    private final String url;
    private WebSocket webSocket;

    public interface Listener {
        void onOpen(WebSocket webSocket, Response response);

        void onMessage(WebSocket webSocket, String text);

        void onMessage(WebSocket webSocket, ByteString bytes);

        void onClosing(WebSocket webSocket, int code, String reason);

        void onFailure(WebSocket webSocket, Throwable t, Response response);
    }

    public SocketClient(Listener listener, String host, String port) {
        this.listener = listener;
        this.url = "ws://" + host + ":" + port + "/";
    }

    public synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                listener.onOpen(socket, response);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                listener.onMessage(socket, text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                listener.onMessage(socket, bytes);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                listener.onClosing(socket, code, reason);
                socket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                listener.onFailure(socket, t, response);
            }
        });
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
            webSocket = null;
        }
    }

    public void reconnect() {
        disconnect();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, RECONNECT_DELAY_MS);
    }

    public synchronized boolean send(String text) {
        return webSocket != null && webSocket.send(text);
    }
}
