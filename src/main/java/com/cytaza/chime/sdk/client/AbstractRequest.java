/*
 * Sends one ChimeRequestMessage over a ChimeClient and waits for the reply whose re field matches
 * the request id. awaitResponse listens on the client's message stream, sends the request, keeps
 * the first matching message and checks it for an error response. It then applies the retry
 * handler and the client's timeout, which fails the chain with a TimeoutException if no result
 * arrives in time. Subclasses decide how the outcome is delivered.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.response.ChimeResponse;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

public abstract class AbstractRequest<M extends ChimeRequestMessage> {
    protected final ChimeClient connection;
    protected final M request;
    final Observable<ChimeMessage> responses;
    protected final Logger2 logger;

    public AbstractRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        this(chimeClient, m, chimeClient.getMessageStream(), new Logger2());
    }

    protected AbstractRequest(ChimeClient chimeClient, M m, Observable<ChimeMessage> responses, Logger2 logger) {
        this.connection = chimeClient;
        this.request = m;
        this.responses = responses;
        this.logger = logger;
    }

    /**
     * The Observable is cold: the message goes out only when it is subscribed, and again on every
     * resubscription. The request itself is emitted, and the filter in awaitResponse drops it
     * unless its re equals its own id.
     */
    protected Observable<ChimeMessage> send() {
        return Observable.create(new Observable.OnSubscribe<ChimeMessage>() {
            @Override
            public void call(Subscriber<? super ChimeMessage> subscriber) {
                AbstractRequest.this.connection.sendMessage(AbstractRequest.this.request);
                subscriber.onNext(AbstractRequest.this.request);
                subscriber.onCompleted();
            }
        });
    }

    protected Observable<ChimeMessage> awaitResponse() {
        // merge subscribes to the reply stream before send(), so a reply that arrives right after
        // the send is not missed. first() fails with NoSuchElementException if the stream
        // completes without a match.
        return Observable.merge(this.responses, send()).filter(new Func1<ChimeMessage, Boolean>() {
            @Override
            public Boolean call(ChimeMessage chimeMessage) {
                return Boolean.valueOf(AbstractRequest.this.request.id.equals(chimeMessage.re));
            }
        }).first().flatMap(new Func1<ChimeMessage, Observable<ChimeMessage>>() {
            @Override
            public Observable<ChimeMessage> call(ChimeMessage chimeMessage) {
                // Turning a thrown error into Observable.error lets the retryWhen handler and the
                // subscriber see it as an error event.
                try {
                    return Observable.just(RequestErrorMapper.checkForError((ChimeResponse) chimeMessage));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        }).retryWhen(new RetryOnErrorHandler(this.request, this.connection)).timeout(this.connection.getTimeoutSeconds(), TimeUnit.SECONDS);
    }
}
