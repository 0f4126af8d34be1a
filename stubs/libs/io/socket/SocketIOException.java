/*
 * Stand-in for the socket.io Java client's SocketIOException (not served by any registry): the
 * failure handed to IOCallback.onError when a connection cannot be made or is lost. The app only
 * tests for the type.
 */
package io.socket;

public class SocketIOException extends Exception {

    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
