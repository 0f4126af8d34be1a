/*
 * Sends a request that expects no reply, waiting only so that stream failures reach an
 * ErrorCallback. The normal end is the timeout, which is swallowed. A matching success reply is
 * logged as unexpected.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;

import io.socket.SocketIOException;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class FireAndForgetRequest<M extends ChimeRequestMessage> extends AbstractRequest<M> {
    private final Scheduler scheduler;

    public FireAndForgetRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        this(chimeClient, m, Schedulers.newThread());
    }

    protected FireAndForgetRequest(ChimeClient chimeClient, M m, Scheduler scheduler) throws ChimeSDKClientNotConnectedException {
        super(chimeClient, m);
        this.scheduler = scheduler;
    }

    /**
     * Overloads the inherited no-argument send(), which awaitResponse uses to transmit the
     * message. This method only starts the subscription and returns.
     */
    public void send(final ChimeClient.ErrorCallback errorCallback) throws ChimeSDKClientNotConnectedException {
        // A disconnected client fails here synchronously instead of through errorCallback.
        if (this.connection.isConnected()) {
            // Holds the subscription so the error action can cancel it. It is set only after
            // subscribe returns, so an error delivered on the scheduler thread before that finds
            // null.
            final AtomicReference atomicReference = new AtomicReference(null);
            atomicReference.set(awaitResponse().observeOn(this.scheduler).subscribe(new Action1<ChimeMessage>() {
                @Override
                public void call(ChimeMessage chimeMessage) {
                    FireAndForgetRequest.this.logger.wtf("FireAndForgetRequestBroker", "Received unexpected success response to fire and forget message.");
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof TimeoutException) {
                        // No response is expected, so a timeout only ends the subscription
                        Subscription subscription = (Subscription) atomicReference.get();
                        // With a null reference nothing is unsubscribed, and errorCallback is
                        // never called for a timeout either way.
                        if (subscription != null) {
                            subscription.unsubscribe();
                        }
                    } else if ((throwable instanceof NoSuchElementException) || (throwable instanceof SocketIOException)) {
                        // The reply stream ending, or failing on the socket, is reported as a lost
                        // connection.
                        errorCallback.onError(new ChimeSDKClientNotConnectedException("Stream closed while waiting for response", throwable));
                    } else if (throwable instanceof ChimeSDKException) {
                        errorCallback.onError((ChimeSDKException) throwable);
                    } else {
                        errorCallback.onError(new ChimeSDKException(throwable));
                    }
                }
            }));
            return;
        }
        throw new ChimeSDKClientNotConnectedException("Client not connected");
    }
}
