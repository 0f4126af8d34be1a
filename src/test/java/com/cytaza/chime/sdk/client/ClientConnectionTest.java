/*
 * Runs a MockWebServer that upgrades one request to a WebSocket and records each peer socket and
 * each text frame it receives in blocking queues. A ClientConnection to that URL is observed
 * through connectionState and inboundMessages, which both feed one events queue, so their relative
 * order is checked too. The test walks from UNUSED to CONNECTED, through an inbound pong parsed
 * into a PongMessage and an outbound message sent as JSON, to DISCONNECTED. Each poll waits up to
 * five seconds and yields null on timeout, which fails the assertion.
 */
package com.cytaza.chime.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.PongMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rx.functions.Action1;

/** The live connection runs through ClientConnection over the socket stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConnectionTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server's threads and polled by the test thread, so blocking queues hand frames
     * across safely.
     */
    private final BlockingQueue<String> framesAtServer = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> peers = new LinkedBlockingQueue<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void connectsReceivesSendsAndDisconnects() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                peers.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                framesAtServer.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the client's close with code 1000 completes the closing handshake, so
                // the client reaches DISCONNECTED.
                webSocket.close(1000, null);
            }
        }));
        server.start();
        ClientConnection connection = new ClientConnection(server.url("/socket").toString(), "INFO");
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        connection.connectionState().subscribe(new Action1<ClientConnection.ConnectionState>() {
            @Override
            public void call(ClientConnection.ConnectionState state) {
                events.add(state);
            }
        });
        connection.inboundMessages().subscribe(new Action1<ChimeMessage>() {
            @Override
            public void call(ChimeMessage message) {
                events.add(message);
            }
        });
        // UNUSED arrives right after subscribing, before connect is called.
        assertEquals(ClientConnection.ConnectionState.UNUSED, events.poll(5, TimeUnit.SECONDS));

        connection.connect().subscribe();
        assertEquals(ClientConnection.ConnectionState.CONNECTED, events.poll(5, TimeUnit.SECONDS));

        // The peer is polled only after CONNECTED; the "pong" type picks PongMessage, and id and
        // re fill its fields.
        peers.poll(5, TimeUnit.SECONDS).send("{\"type\":\"pong\",\"id\":\"m-1\",\"re\":\"r-1\"}");
        ChimeMessage inbound = (ChimeMessage) events.poll(5, TimeUnit.SECONDS);
        assertTrue(inbound instanceof PongMessage);
        assertEquals("m-1", inbound.id);
        assertEquals("r-1", inbound.re);

        ChimeMessage outbound = new ChimeMessage();
        outbound.id = "m-2";
        outbound.to = "room-9";
        // Putting a message on outboundMessages sends it; the server receives a JSON frame
        // carrying its id and to.
        connection.outboundMessages().onNext(outbound);
        JSONObject sent = new JSONObject(framesAtServer.poll(5, TimeUnit.SECONDS));
        assertEquals("m-2", sent.getString("id"));
        assertEquals("room-9", sent.getString("to"));

        connection.disconnect();
        assertEquals(ClientConnection.ConnectionState.DISCONNECTED, events.poll(5, TimeUnit.SECONDS));
        // After DISCONNECTED, isConnected reports false.
        assertTrue(!connection.isConnected());
    }
}
