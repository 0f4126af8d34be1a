/*
 * Common parent of the JiveW REST exceptions, under ChimeSDKException; each constructor passes its
 * message, cause or both unchanged to the superclass.
 */
package com.cytaza.chime.sdk.exceptions.rest.jivew;

import com.cytaza.chime.sdk.exceptions.ChimeSDKException;

public class JiveWRestException extends ChimeSDKException {

    public JiveWRestException(String message) {
        super(message);
    }

    public JiveWRestException(Throwable throwable) {
        super(throwable);
    }

    public JiveWRestException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
