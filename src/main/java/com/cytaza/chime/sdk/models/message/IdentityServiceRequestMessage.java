/*
 * Base for requests to the identity service. The constructors defer to ChimeRequestMessage, whose
 * constructor calls the override here to take the identity address from the credential.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public class IdentityServiceRequestMessage extends ChimeRequestMessage {

    public IdentityServiceRequestMessage(String id, ChimeAuthCredential credential) {
        super(id, credential);
    }

    public IdentityServiceRequestMessage(ChimeAuthCredential credential) {
        super(credential);
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return credential.getChimeServices().getIdentity();
    }
}
