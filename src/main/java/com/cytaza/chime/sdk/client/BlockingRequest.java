/*
 * Blocks the calling thread until the matching reply arrives, then returns it cast to R. Failures
 * from awaitResponse are turned into ChimeSDK exceptions according to their cause.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.response.ChimeResponse;

import io.socket.SocketIOException;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class BlockingRequest<M extends ChimeRequestMessage, R extends ChimeResponse> extends AbstractRequest<M> {

    public BlockingRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        super(chimeClient, m);
    }

    /**
     * The reply is checked for errors here as well as inside awaitResponse. Failures are sorted by
     * the cause of the RuntimeException. A TimeoutException becomes a timeout naming the request
     * id, and NoSuchElementException or SocketIOException means the stream ended. A
     * ChimeSDKException is rethrown unchanged, and anything else becomes a request failure.
     */
    public R executeBlocking() throws ChimeSDKException {
        try {
            return (R) RequestErrorMapper.checkForError((ChimeResponse) awaitResponse().toBlocking().first());
        } catch (RuntimeException e) {
            if (e.getCause() instanceof TimeoutException) {
                throw new ChimeSDKResponseTimeoutException("Timeout waiting for response for message " + this.request.id, e.getCause());
            } else if (e.getCause() instanceof NoSuchElementException) {
                throw new ChimeSDKClientNotConnectedException("Stream closed while waiting for response", e.getCause());
            } else if (e.getCause() instanceof SocketIOException) {
                throw new ChimeSDKClientNotConnectedException("Stream closed while waiting for response", e.getCause());
            } else if (e.getCause() instanceof ChimeSDKException) {
                throw ((ChimeSDKException) e.getCause());
            } else {
                throw new ChimeSDKRequestFailedException("Blocking request failed", e.getCause());
            }
        } catch (Exception e) {
            throw new ChimeSDKRequestFailedException("Blocking request failed", e);
        }
    }
}
