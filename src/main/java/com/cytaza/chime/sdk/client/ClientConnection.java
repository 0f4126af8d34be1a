package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.socket.ChimeSocket;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * A wrapper around {@link com.cytaza.chime.sdk.socket.ChimeSocket}. Using rxJava, it
 * is intended to support an inbound and outbound message stream.
 */
@SuppressWarnings("PMD.SignatureDeclareThrowsException")
public class ClientConnection implements b.a.b_2 {
    /**
     * Set by startListening and cleared by disconnect.
     */
    protected h.g_2 subscription;

    /**
     * Enforces single use. connect throws on any second call, even after disconnect.
     */
    protected boolean connectAttempted = false;

    protected ChimeSocket socket;

    protected final Logger logger;

    protected final h.e_2 scheduler;

    private final h.h.b_2<ChimeMessage> inbound;

    private final h.h.b_2<ChimeMessage> outbound;

    private final h.h.a_2<ConnectionState> stateSubject;

    protected ClientConnection(ChimeSocket chimeSocket,
                               Logger logger,
                               h.e_2 scheduler, h.h.b_2<ChimeMessage> inbound, h.h.b_2<ChimeMessage> outbound,
                               h.h.a_2<ConnectionState> stateSubject) throws ChimeSDKConnectFailedException {
        this.socket = chimeSocket;
        this.logger = logger;
        this.scheduler = scheduler;
        this.inbound = inbound;
        this.outbound = outbound;
        this.stateSubject = stateSubject;
        // UNUSED is published first, so state subscribers see a value before connect is called.
        this.stateSubject.a_(ConnectionState.UNUSED);
    }

    public ClientConnection(String url, String token) throws ChimeSDKConnectFailedException, MalformedURLException {
        this(new ChimeSocket(url, token), new Logger(), h.g.d_2.d(),
                h.h.b_2.g(), h.h.b_2.g(), h.h.a_2.g());
    }

    /**
     * One-shot. The default SSLContext is fetched before the socket opens, and a missing algorithm
     * becomes ChimeSDKConnectFailedException. The combining function ignores both inputs: it
     * starts the outbound listener and yields true.
     */
    public h.b_2<Boolean> connect() throws ChimeSDKConnectFailedException {
        if (this.connectAttempted) {
            throw new ChimeSDKConnectFailedException("This ChimeClientConnection cannot be used more than once.");
        }
        this.connectAttempted = true;

        try {
            SSLContext sslContext = SSLContext.getDefault();
            b.a.f_2.a(sslContext);
        } catch (NoSuchAlgorithmException e) {
            throw new ChimeSDKConnectFailedException("Error setting default SSL socket factory:", e);
        }

        return h.b_2.a(
                connectedEvents(),
                connectSocket(),
                new h.b.f_2<ConnectionState, Boolean, Boolean>() {
                    @Override
                    public Boolean a(ConnectionState connectionState, Boolean connected) {
                        ClientConnection.this.startListening();
                        return true;
                    }
                });
    }

    protected h.h.b_2<ChimeMessage> inboundMessages() {
        return this.inbound;
    }

    protected h.h.b_2<ChimeMessage> outboundMessages() {
        return this.outbound;
    }

    public h.b_2<ConnectionState> connectionState() {
        return this.stateSubject;
    }

    /**
     * A failed send is only logged, so later messages are still attempted. An error or completion
     * handler on the outbound stream disconnects.
     */
    protected void startListening() {
        this.subscription = this.outbound.a(this.scheduler)
                .a(new h.b.b_2<ChimeMessage>() {
                    @Override
                    public void a(ChimeMessage chimeMessage) {
                        try {
                            ClientConnection.this.socket.sendMessage(chimeMessage);
                        } catch (Exception e) {
                            ClientConnection.this.logger.error("ChimeClientConnection", "Error sending message", e);
                        }
                    }
                }, new h.b.b_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        ClientConnection.this.logger.verbose("ChimeClientConnection", "Disconnecting on receiving fatal error: ", throwable);
                        ClientConnection.this.disconnect();
                    }
                }, new h.b.a_2() {
                    @Override
                    public void a() {
                        ClientConnection.this.logger.verbose("ChimeClientConnection", "Disconnecting as outbound message queue is closed.");
                        ClientConnection.this.disconnect();
                    }
                });
    }

    /**
     * The socket connects only on subscription. On success it emits true. On failure the exception
     * is passed to the subscriber instead of being thrown.
     */
    protected h.b_2<Boolean> connectSocket() {
        return h.b_2.a(new h.b_2.a_2<Boolean>() {
            @Override
            public void a(h.f_2<? super Boolean> subscriber) {
                try {
                    ClientConnection.this.socket.connect(ClientConnection.this);
                    subscriber.a_(true);
                    subscriber.q_();
                } catch (Exception e) {
                    subscriber.a_(e);
                }
            }
        });
    }

    /**
     * Matches only the CONNECTED state.
     */
    protected h.b_2<ConnectionState> connectedEvents() {
        return this.stateSubject.a(new h.b.e_2<ConnectionState, Boolean>() {
            @Override
            public Boolean a(ConnectionState connectionState) {
                return Boolean.valueOf(ConnectionState.CONNECTED.equals(connectionState));
            }
        }).b();
    }

    /**
     * Returns false after disconnect, because the socket reference is then null.
     */
    protected boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    /**
     * Each resource is released once and then nulled, so repeat calls from the failure and
     * outbound handlers do nothing more.
     */
    public void disconnect() {
        if (this.subscription != null) {
            this.subscription.b();
            this.subscription = null;
        }
        if (this.socket != null) {
            this.socket.disconnect();
            this.socket = null;
        }
    }

    @Override
    public void j() {
        // DISCONNECTED is published before q_ is called on any subject, so state subscribers
        // receive it.
        this.stateSubject.a_(ConnectionState.DISCONNECTED);
        this.stateSubject.q_();
        this.inbound.q_();
        this.outbound.q_();
    }

    @Override
    public void k() {
        // connectedEvents matches only this state.
        this.stateSubject.a_(ConnectionState.CONNECTED);
    }

    /**
     * Plain-text and formatted callbacks are ignored. Only JSON frames reach the inbound subject.
     */
    @Override
    public void a(String text, b.a.a_2 info) {

    }

    @Override
    public void a(g.b.c_2 json, b.a.a_2 info) {
        this.inbound.a_(parseMessage(json));
    }

    @Override
    public void a(String format, b.a.a_2 info, Object... args) {

    }

    @Override
    public void a(b.a.g_2 failure) {
        // CONNECTION_LOST is published before the failure is passed into the inbound and state
        // subjects. The socket is released last.
        this.stateSubject.a_(ConnectionState.CONNECTION_LOST);
        this.inbound.a_(failure);
        this.stateSubject.a_(failure);
        disconnect();
    }

    /**
     * Parses the JSON's string form with the shared Gson instance.
     */
    protected ChimeMessage parseMessage(g.b.c_2 json) {
        return GsonProvider.getInstance().getGson().a(json.toString(), ChimeMessage.class);
    }

    /**
     * CONNECTION_LOST comes from the failure callback and DISCONNECTED from j. UNUSED is set only
     * at construction.
     */
    public enum ConnectionState {
        UNUSED,
        CONNECTED,
        DISCONNECTED,
        CONNECTION_LOST
    }
}
