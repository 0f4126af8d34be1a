package com.cytaza.chime.auth.state;

import java.util.Observable;

/**
 * This {@link java.util.Observable} singleton class is used to notify when the loading state changes.
 *
 */
public class LoadingStateNotifier extends Observable {

    // Singleton
    private static LoadingStateNotifier instance;

    private boolean loading;

    // Singleton
    private LoadingStateNotifier() {}

    public static synchronized LoadingStateNotifier getInstance() {
        if (instance == null)
            instance = new LoadingStateNotifier();
        return instance;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setChanged();
        // The loading value is passed to observers as data.
        notifyObservers(loading);
    }
}
