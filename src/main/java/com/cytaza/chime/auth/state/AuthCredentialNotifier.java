package com.cytaza.chime.auth.state;

import com.cytaza.chime.auth.task.LoginTask;

import java.util.Observable;

/** This {@link java.util.Observable} singleton class is used to hand off
 *  a {@link LoginTask.LoginResult} to its observers.
 *
 */
public class AuthCredentialNotifier extends Observable {
    // Singleton
    private static AuthCredentialNotifier instance;

    private LoginTask.LoginResult result;

    // Singleton
    private AuthCredentialNotifier() {
    }

    /**
     * Synchronized lazy creation keeps a single shared notifier.
     */
    public static synchronized AuthCredentialNotifier getInstance() {
        if (instance == null)
            instance = new AuthCredentialNotifier();
        return instance;
    }

    public void setResult(LoginTask.LoginResult result) {
        this.result = result;
        // Without setChanged() first, notifyObservers() does nothing.
        setChanged();
        // Observers receive the result synchronously on the calling thread.
        notifyObservers(result);
    }
}
