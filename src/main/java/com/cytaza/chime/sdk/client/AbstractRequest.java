package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.response.ChimeResponse;

import java.util.concurrent.TimeUnit;

/**
 * Base for requests sent through a ChimeClient. Subclasses choose how the reply is consumed:
 * blocking, callback, or errors only.
 */
public abstract class AbstractRequest<M extends ChimeRequestMessage> {
    protected final ChimeClient connection;
    protected final M request;
    final h.b_2<ChimeMessage> responses;
    protected final Logger logger;

    public AbstractRequest(ChimeClient chimeClient, M m) throws ChimeSDKClientNotConnectedException {
        this(chimeClient, m, chimeClient.getMessageStream(), new Logger());
    }

    protected AbstractRequest(ChimeClient chimeClient, M m, h.b_2<ChimeMessage> responses, Logger logger) {
        this.connection = chimeClient;
        this.request = m;
        this.responses = responses;
        this.logger = logger;
    }

    /**
     * The message is sent only when the returned stream is subscribed, not when this method is
     * called. The request itself is then emitted once.
     */
    protected h.b_2<ChimeMessage> send() {
        return h.b_2.a(new h.b_2.a_2<ChimeMessage>() {
            @Override
            public void a(h.f_2<? super ChimeMessage> subscriber) {
                AbstractRequest.this.connection.sendMessage(AbstractRequest.this.request);
                subscriber.a_(AbstractRequest.this.request);
                subscriber.q_();
            }
        });
    }

    /**
     * A message counts as this request's reply when its re field equals the request id. Any
     * exception from checkForError is returned as an error value instead of being thrown, so the
     * retry handler and the client timeout in seconds still apply.
     */
    protected h.b_2<ChimeMessage> awaitResponse() {
        return h.b_2.a(this.responses, send()).a(new h.b.e_2<ChimeMessage, Boolean>() {
            @Override
            public Boolean a(ChimeMessage chimeMessage) {
                // The request id is the receiver, so a message whose re is null never matches.
                return Boolean.valueOf(AbstractRequest.this.request.id.equals(chimeMessage.re));
            }
        }).b().b(new h.b.e_2<ChimeMessage, h.b_2<ChimeMessage>>() {
            @Override
            public h.b_2<ChimeMessage> a(ChimeMessage chimeMessage) {
                try {
                    return h.b_2.a(RequestErrorMapper.checkForError((ChimeResponse) chimeMessage));
                } catch (Exception e) {
                    return h.b_2.a(e);
                }
            }
        }).d(new RetryOnErrorHandler(this.request, this.connection)).a(this.connection.getTimeoutSeconds(), TimeUnit.SECONDS);
    }
}
