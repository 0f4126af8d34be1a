/*
 * Stand-in for the socket.io Java client's IOCallback (not served by any registry): the listener
 * that SocketIO.connect takes. See SocketIO for when each method is called.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

    /** Called once, when the connection is closed by either side (or by disconnect() while opening). */
    void onDisconnect();

    /** Called once, when the connection is open. */
    void onConnect();

    /** Called for each incoming frame that is not a JSON object. */
    void onMessage(String data, IOAcknowledge ack);

    /** Called for each incoming frame that is a JSON object. */
    void onMessage(JSONObject json, IOAcknowledge ack);

    /** Named events; the plain framing of this stand-in has none, so it is never called. */
    void on(String event, IOAcknowledge ack, Object... args);

    /** Called once, when the connection fails or is lost; no onDisconnect follows. */
    void onError(SocketIOException socketIOException);
}
