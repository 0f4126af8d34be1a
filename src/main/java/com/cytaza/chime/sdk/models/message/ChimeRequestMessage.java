/*
 * Base for outgoing requests. The constructor rejects a null id or credential with
 * IllegalArgumentException, copies the access token into auth and the destination into to, and
 * stamps ts with the current time. Subclasses only choose the destination.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.util.ChimeUtils;

import java.util.Date;

public abstract class ChimeRequestMessage extends ChimeMessage {

    public ChimeRequestMessage(String id, ChimeAuthCredential credential) {
        if (id == null) {
            throw new IllegalArgumentException("Message ID cannot be null");
        }
        if (credential == null) {
            throw new IllegalArgumentException("OAuth Token cannot be null");
        }

        // This call runs inside the base constructor, so a subclass's
        // getDestinationServiceFromCredential executes before that subclass's own fields are
        // initialized; overrides should read only the credential. Calling applyCredential again
        // later overwrites both auth and to.
        applyCredential(credential);
        this.ts = new Date();
        this.id = id;
    }

    public void applyCredential(ChimeAuthCredential credential) {
        auth = credential.getAccessToken();
        to = getDestinationServiceFromCredential(credential);
    }

    protected abstract String getDestinationServiceFromCredential(ChimeAuthCredential credential);

    public ChimeRequestMessage(ChimeAuthCredential credential) {
        this(ChimeUtils.randomId(), credential);
    }

    /**
     * Returns true here; subclasses may override it to opt out.
     */
    public boolean isRetryable() {
        return true;
    }

}
