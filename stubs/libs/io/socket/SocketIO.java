/*
 * Stand-in for the socket.io Java client's SocketIO (not served by any registry): one client
 * connection to a chat server, carried over OkHttp 3's WebSocket.
 *
 * Framing (the stand-in chat server speaks the same):
 * - The URL given to the constructor is the server's http:// or https:// URL (ws:// and wss:// are
 *   taken as they are); http maps to ws and https to wss, and the path and query are kept. The
 *   WebSocket is opened on that URL with no subprotocol and no handshake of its own.
 * - Each WebSocket text frame carries one message. send(JSONObject) writes the object's JSON text
 *   as one frame. An incoming frame whose text parses as a JSON object goes to
 *   IOCallback.onMessage(JSONObject, ack); any other frame goes to onMessage(String, ack) with its
 *   raw text. A binary frame is read as UTF-8 text and handled the same way. There are no event
 *   frames, acknowledgements, heartbeats or reconnects; the ack argument is always null.
 * - onConnect is called when the WebSocket opens. A connection ends with exactly one of
 *   onDisconnect (closed by disconnect(), also while still opening, or by a close frame from the
 *   server) or onError (the connection could not be made or broke); nothing is called after it. Callbacks run on OkHttp's
 *   WebSocket threads, except the onDisconnect that disconnect() itself makes.
 *
 * Log lines go to the java.util.logging logger "io.socket".
 */
package io.socket;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SocketIO {

    private static final Logger LOGGER = Logger.getLogger("io.socket");

    /** Shared so that every connection reuses one dispatcher and connection pool. */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private static volatile SSLContext defaultSslContext;

    private final HttpUrl url;

    private IOCallback callback;
    private WebSocket webSocket;
    private boolean open;
    /** Set once the connection has ended, so that only one of onDisconnect/onError is called. */
    private boolean ended;

    public SocketIO(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("No URL");
        }
        String httpForm = url;
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            httpForm = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            httpForm = "https:" + url.substring(4);
        }
        HttpUrl parsed = HttpUrl.parse(httpForm);
        if (parsed == null) {
            throw new MalformedURLException("Not an http(s) or ws(s) URL: " + url);
        }
        this.url = parsed;
    }

    /**
     * Sets the SSL context used by wss connections opened after this call.
     */
    public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
        defaultSslContext = sslContext;
    }

    /**
     * Starts opening the connection; the outcome reaches the callback. A SocketIO connects once.
     */
    public void connect(IOCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        synchronized (this) {
            if (this.callback != null) {
                throw new IllegalStateException("connect was already called");
            }
            this.callback = callback;
        }
        OkHttpClient client;
        try {
            client = buildClient();
        } catch (GeneralSecurityException e) {
            fail("Cannot set up TLS", e);
            return;
        }
        // OkHttp takes ws(s) URLs too; the http(s) form is the same request.
        Request request = new Request.Builder().url(url).build();
        LOGGER.fine("Connecting to " + url.redact());
        WebSocket socket = client.newWebSocket(request, new Listener());
        synchronized (this) {
            webSocket = socket;
        }
    }

    /**
     * Sends one JSON object as one text frame.
     *
     * @throws IllegalStateException when the connection is not open or the frame cannot be queued
     */
    public void send(JSONObject json) {
        WebSocket socket;
        synchronized (this) {
            if (!open || ended) {
                throw new IllegalStateException("Not connected");
            }
            socket = webSocket;
        }
        String text = json.toString();
        if (!socket.send(text)) {
            throw new IllegalStateException("The connection is closing");
        }
        LOGGER.finest("Sent " + text);
    }

    public synchronized boolean isConnected() {
        return open && !ended;
    }

    /**
     * Closes the connection. If it had not ended yet, onDisconnect is called before this returns.
     */
    public void disconnect() {
        WebSocket socket;
        boolean notify;
        synchronized (this) {
            socket = webSocket;
            notify = callback != null && !ended;
            ended = true;
            open = false;
        }
        if (socket != null) {
            if (!socket.close(1000, null)) {
                socket.cancel();
            }
        }
        if (notify) {
            LOGGER.fine("Disconnected from " + url.redact());
            callback.onDisconnect();
        }
    }

    private OkHttpClient buildClient() throws GeneralSecurityException {
        // A WebSocket may stay quiet for long, so reads never time out.
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS);
        SSLContext sslContext = defaultSslContext;
        if (sslContext != null && url.isHttps()) {
            builder.sslSocketFactory(sslContext.getSocketFactory(), platformTrustManager());
        }
        return builder.build();
    }

    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager");
    }

    private void fail(String message, Throwable cause) {
        WebSocket socket;
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            open = false;
            socket = webSocket;
        }
        if (socket != null) {
            socket.cancel();
        }
        LOGGER.log(Level.WARNING, message + ": " + url.redact(), cause);
        callback.onError(new SocketIOException(message, cause));
    }

    private void receive(String text) {
        synchronized (this) {
            if (ended) {
                return;
            }
        }
        LOGGER.finest("Received " + text);
        Object value;
        try {
            value = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            value = null;
        }
        if (value instanceof JSONObject) {
            callback.onMessage((JSONObject) value, null);
        } else {
            callback.onMessage(text, null);
        }
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (SocketIO.this) {
                if (ended) {
                    return;
                }
                SocketIO.this.webSocket = webSocket;
                open = true;
            }
            LOGGER.fine("Connected to " + url.redact());
            callback.onConnect();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            receive(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            receive(bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answer the server's close frame; onClosed follows.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (SocketIO.this) {
                if (ended) {
                    return;
                }
                ended = true;
                open = false;
            }
            LOGGER.fine("Closed by the server (" + code + "): " + url.redact());
            callback.onDisconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            String message = response == null
                    ? "Connection failed"
                    : "Connection refused with HTTP " + response.code();
            fail(message, t);
        }
    }
}
