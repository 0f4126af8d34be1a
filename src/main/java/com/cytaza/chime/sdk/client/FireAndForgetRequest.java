package com.cytaza.chime.sdk.client;

import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends a request and reports only errors. A success reply is not expected and is only logged,
 * through wtf.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class FireAndForgetRequest<M extends ChimeRequestMessage> extends AbstractRequest<M> {
    private final h.e_2 scheduler;

    public FireAndForgetRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        this(chimeClient, m, h.g.d_2.b());
    }

    protected FireAndForgetRequest(ChimeClient chimeClient, M m, h.e_2 scheduler) throws ChimeSDKClientNotConnectedException {
        super(chimeClient, m);
        this.scheduler = scheduler;
    }

    /**
     * Throws at once when the client is not connected. Otherwise it returns without waiting for
     * any reply.
     */
    public void sendAndForget(final ChimeClient.ErrorCallback errorCallback) throws ChimeSDKClientNotConnectedException {
        if (this.connection.isConnected()) {
            // Holds the subscription so the timeout branch can release it. It is filled only after
            // the subscribe call returns, so the null check covers a timeout that arrives earlier.
            final AtomicReference atomicReference = new AtomicReference(null);
            atomicReference.set(awaitResponse().a(this.scheduler).a(new h.b.b_2<ChimeMessage>() {
                @Override
                public void a(ChimeMessage chimeMessage) {
                    FireAndForgetRequest.this.logger.wtf("FireAndForgetRequestBroker", "Received unexpected success response to fire and forget message.");
                }
            }, new h.b.b_2<Throwable>() {
                @Override
                public void a(Throwable throwable) {
                    // A timeout is not reported to errorCallback, because no reply is expected.
                    if (throwable instanceof TimeoutException) {
                        // No response is expected, so a timeout only ends the subscription
                        h.g_2 subscription = (h.g_2) atomicReference.get();
                        if (subscription != null) {
                            subscription.b();
                        }
                    } else if ((throwable instanceof NoSuchElementException) || (throwable instanceof b.a.g_2)) {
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
