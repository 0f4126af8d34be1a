package com.cytaza.chime.auth.state;

import java.util.Observable;

/**
 * This {@link java.util.Observable} singleton class is used to notify when an exception has been recieved.
 * The exception is then passed to the Observers.
 *
 */
public class AuthExceptionNotifier extends Observable {

    // Singleton
    private static AuthExceptionNotifier instance;

    private Exception exception;

    // Singleton
    private AuthExceptionNotifier() {}

    /**
     * Synchronized so concurrent first calls still create exactly one instance.
     */
    public static synchronized AuthExceptionNotifier getInstance() {
        if (instance == null)
            instance = new AuthExceptionNotifier();
        return instance;
    }

    public void setException(Exception exception) {
        this.exception = exception;
        // Observable drops notifyObservers() unless setChanged() was called first, so this order
        // is required.
        setChanged();
        // Observers run synchronously on the caller's thread and receive the exception as data.
        notifyObservers(exception);
    }
}
