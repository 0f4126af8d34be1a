package com.cytaza.chime.auth.state;

import java.util.Observable;

/** This {@link java.util.Observable} singleton class notifies its observers without a payload.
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
        // Observers get null as data; only the notification itself carries meaning.
        setChanged();
        notifyObservers();
    }
}
