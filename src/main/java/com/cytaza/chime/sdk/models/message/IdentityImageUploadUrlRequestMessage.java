/*
 * Upload url request like the chat variant, but routed to the identity service address from the
 * credential, and it offers no room option.
 */
package com.cytaza.chime.sdk.models.message;

import com.cytaza.chime.common.models.ChimeAuthCredential;

public class IdentityImageUploadUrlRequestMessage extends ImageUploadUrlRequestMessage {

    public IdentityImageUploadUrlRequestMessage(String contentType, ChimeAuthCredential credential ) {
        super(contentType, credential);
    }

    @Override
    protected String getDestinationServiceFromCredential(ChimeAuthCredential credential) {
        return credential.getChimeServices().getIdentity();
    }

}
