/*
 * Base for requests to the presence service. The constructors defer to ChimeRequestMessage, which
 * calls the override here to take the presence address from the credential.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public class PresenceServiceRequestMessage extends ChimeRequestMessage {

    public PresenceServiceRequestMessage(String id, ChimeAuthCredential credential) {
        super(id, credential);
    }

    public PresenceServiceRequestMessage(ChimeAuthCredential credential) {
        super(credential);
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return credential.getChimeServices().getPresence();
    }
}
