package com.cytaza.chime.auth.state;

import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

import java.util.Observable;

/**
 * This {@link java.util.Observable} singleton class is used to notify when an OAuthException has been recieved.
 *
 */
public class OAuthExceptionNotifier extends Observable {

    // Singleton
    private static OAuthExceptionNotifier instance;

    private IdentityOAuthException oauthException;

    // Singleton
    private OAuthExceptionNotifier() {
    }

    /**
     * Synchronized lazy creation keeps a single shared notifier.
     */
    public static synchronized OAuthExceptionNotifier getInstance() {
        if (instance == null)
            instance = new OAuthExceptionNotifier();
        return instance;
    }

    public void setOAuthException(IdentityOAuthException oauthException) {
        this.oauthException = oauthException;
        // setChanged() is required before notifyObservers(), or no observer is called.
        setChanged();
        // Observers receive the exception synchronously, on the thread that set it.
        notifyObservers(oauthException);
    }
}
