package com.cytaza.chime.auth.state;

import java.util.Observable;

/** This {@link java.util.Observable} singleton class passes the syncing value to its observers.
 */
public class SyncStateNotifier extends Observable {
    // Singleton
    private static SyncStateNotifier instance;


    // Singleton
    private SyncStateNotifier() {
    }

    public static synchronized SyncStateNotifier getInstance() {
        if (instance == null)
            instance = new SyncStateNotifier();
        return instance;
    }

    public void setSyncing(boolean syncing) {
        // The syncing value is passed to observers as data.
        setChanged();
        notifyObservers(syncing);
    }
}
