/*
 * Carries a message plus a missingId string, which is stored as given and read back through
 * getMissingId.
 */
package com.cytaza.chime.sdk.exceptions;

public class ChimeSDKPushPayloadMissingException extends ChimeSDKException {

    /**
     * Package-private and not final, so code in this package can reassign it after construction.
     */
    String missingId;

    public ChimeSDKPushPayloadMissingException(final String message, final String missingId) {
        super(message);
        this.missingId = missingId;
    }

    public String getMissingId() {
        return missingId;
    }
}
