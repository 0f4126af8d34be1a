package com.cytaza.chime.auth.state;

import java.util.Observable;

/**
 * This {@link java.util.Observable} singleton class is used to notify when a generalized error has been
 * encountered
 *
 */
public class ErrorNotifier extends Observable {

    // Singleton
    private static ErrorNotifier instance;

    // Singleton
    private ErrorNotifier() {}

    public static synchronized ErrorNotifier getInstance() {
        if (instance == null)
            instance = new ErrorNotifier();
        return instance;
    }

    public void setError(Exception error) {
        // Without setChanged() first, no observer is notified; the error, which may be null, is
        // passed as data.
        setChanged();
        notifyObservers(error);
    }
}
