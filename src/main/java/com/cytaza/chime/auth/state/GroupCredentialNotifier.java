package com.cytaza.chime.auth.state;

import com.cytaza.chime.auth.utils.ChimeAuthApi;

import java.util.Observable;

/** This {@link java.util.Observable} singleton class is used to hand off the retrieved pair of
 * OAuth credentials to its {@link java.util.Observer}s.
 *
 */
public class GroupCredentialNotifier extends Observable {
    // Singleton
    private static GroupCredentialNotifier instance;

    private ChimeAuthApi.OAuthCredentialPair credentials;

    // Singleton
    private GroupCredentialNotifier() {
    }

    /**
     * Synchronized lazy creation keeps one notifier shared by all observers.
     */
    public static synchronized GroupCredentialNotifier getInstance() {
        if (instance == null)
            instance = new GroupCredentialNotifier();
        return instance;
    }

    public void setCredentials(ChimeAuthApi.OAuthCredentialPair credentials) {
        this.credentials = credentials;
        // setChanged() is required before notifyObservers(), or no observer is called.
        setChanged();
        // The credential pair is passed as data; observers may cast it.
        notifyObservers(credentials);
    }
}
