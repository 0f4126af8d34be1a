/*
 * Stand-in for the socket.io Java client's IOAcknowledge (not served by any registry): the
 * acknowledgement handle passed with every incoming message. The app only receives it and never
 * calls it, and the plain framing of this stand-in (see SocketIO) carries no acknowledgements, so
 * the interface is empty.
 */
package io.socket;

public interface IOAcknowledge {
}
