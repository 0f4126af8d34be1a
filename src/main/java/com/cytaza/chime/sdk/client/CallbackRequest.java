package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.response.ChimeResponse;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

/**
 * Subclasses handle successful replies in onResponse. All errors go to the ResponseCallback passed
 * to sendWithCallback.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public abstract class CallbackRequest<M extends ChimeRequestMessage, T> extends AbstractRequest<M> {

    private final h.e_2 scheduler;

    /**
     * Receives only replies that have already passed checkForError.
     */
    public abstract void onResponse(ChimeResponse chimeResponse);

    public CallbackRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        this(chimeClient, m, h.g.d_2.b());
    }

    protected CallbackRequest(ChimeClient chimeClient, M m, h.e_2 scheduler) throws ChimeSDKClientNotConnectedException {
        super(chimeClient, m);
        this.scheduler = scheduler;
    }

    /**
     * Throws at once when the client is not connected. The reply is handled asynchronously.
     */
    public void sendWithCallback(final ChimeClient.ResponseCallback<T> responseCallback) throws ChimeSDKClientNotConnectedException {
        if (this.connection.isConnected()) {
            awaitResponse().a(this.scheduler).a(new h.b.b_2<ChimeMessage>() {
                @Override
                public void a(ChimeMessage chimeMessage) {
                    try {
                        // Exceptions from checkForError or onResponse are rethrown unchecked from
                        // the success handler. They are not passed to responseCallback here.
                        onResponse(RequestErrorMapper.checkForError((ChimeResponse) chimeMessage));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }, new h.b.b_2<Throwable>() {
                @Override
                public void a(Throwable throwable) {
                    // Unlike fire-and-forget, a timeout is reported to the caller.
                    if (throwable instanceof TimeoutException) {
                        responseCallback.onError(new ChimeSDKResponseTimeoutException("Timed out waiting for response", throwable));
                    } else if ((throwable instanceof NoSuchElementException) || (throwable instanceof b.a.g_2)) {
                        responseCallback.onError(new ChimeSDKClientNotConnectedException("Stream closed while waiting for response", throwable));
                    } else if (throwable instanceof ChimeSDKException) {
                        responseCallback.onError((ChimeSDKException) throwable);
                    } else {
                        responseCallback.onError(new ChimeSDKException(throwable));
                    }
                }
            });
            return;
        }
        throw new ChimeSDKClientNotConnectedException("Client not connected");
    }
}
