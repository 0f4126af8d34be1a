/*
 * A lazily created singleton that broadcasts each ChimeAuthCredential passed to setCredential to
 * its current observers.
 */
package com.cytaza.chime.auth.state;

import com.cytaza.chime.common.models.ChimeAuthCredential;

import java.util.Observable;

public class CredentialNotifier extends Observable {

    private ChimeAuthCredential credential;

    // Singleton
    private static CredentialNotifier instance;

    private CredentialNotifier() {}

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CredentialNotifier getInstance() {
        if (instance == null)
            instance = new CredentialNotifier();
        return instance;
    }

    public void setCredential(ChimeAuthCredential credential) {
        this.credential = credential;
        // notifyObservers does nothing unless the changed flag is set. Observers then run
        // synchronously on the caller's thread.
        setChanged();
        notifyObservers(credential);
    }
}
