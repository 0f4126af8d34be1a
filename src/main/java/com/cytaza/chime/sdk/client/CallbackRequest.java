/*
 * Sends a request asynchronously. The checked reply goes to the subclass's onResponse on a
 * scheduler, while failures go to a ResponseCallback. sendWithCallback returns right after
 * subscribing, and results arrive later on the scheduler thread.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.response.ChimeResponse;

import io.socket.SocketIOException;

import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public abstract class CallbackRequest<M extends ChimeRequestMessage, T> extends AbstractRequest<M> {

    private final Scheduler scheduler;

    /**
     * Receives only replies that passed RequestErrorMapper.checkForError; error replies come out
     * through the error path and reach the callback.
     */
    public abstract void onResponse(ChimeResponse chimeResponse);

    public CallbackRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        // Schedulers.newThread gives each subscription its own worker thread, so each request's
        // onResponse runs off the caller's thread.
        this(chimeClient, m, Schedulers.newThread());
    }

    protected CallbackRequest(ChimeClient chimeClient, M m, Scheduler scheduler) throws ChimeSDKClientNotConnectedException {
        super(chimeClient, m);
        this.scheduler = scheduler;
    }

    public void sendWithCallback(final ChimeClient.ResponseCallback<T> responseCallback) throws ChimeSDKClientNotConnectedException {
        // A disconnected client fails synchronously with an exception rather than through the
        // callback.
        if (this.connection.isConnected()) {
            awaitResponse().observeOn(this.scheduler).subscribe(new Action1<ChimeMessage>() {
                @Override
                public void call(ChimeMessage chimeMessage) {
                    try {
                        onResponse(RequestErrorMapper.checkForError((ChimeResponse) chimeMessage));
                    } catch (Exception e) {
                        // RxJava routes an exception thrown from the success action into the error
                        // action below. Since it matches no listed type, it reaches the callback
                        // wrapped in a ChimeSDKException.
                        throw new RuntimeException(e);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof TimeoutException) {
                        responseCallback.onError(new ChimeSDKResponseTimeoutException("Timed out waiting for response", throwable));
                    } else if ((throwable instanceof NoSuchElementException) || (throwable instanceof SocketIOException)) {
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
