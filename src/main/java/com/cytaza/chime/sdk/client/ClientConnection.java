/*
 * Bridges a ChimeSocket to RxJava subjects. Socket callbacks feed an inbound message subject and a
 * BehaviorSubject of connection states, and an outbound subject is drained into the socket.
 * connect() may be called once; subscribing to its Observable connects the socket and, after the
 * CONNECTED state arrives, starts forwarding outbound messages. Socket errors or disconnects
 * terminate the subjects. disconnect() tears down the forwarding and the socket, and the instance
 * cannot be reused afterwards.
 */
package com.cytaza.chime.sdk.client;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.socket.ChimeSocket;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * A wrapper around {@link com.cytaza.chime.sdk.socket.ChimeSocket}. Using rxJava, it
 * is intended to support an inbound and outbound message stream.
 */
@SuppressWarnings("PMD.SignatureDeclareThrowsException")
public class ClientConnection implements IOCallback {
    /**
     * Forwarding subscription from startListening; it is null before listening starts and after
     * disconnect.
     */
    protected Subscription subscription;

    /**
     * Stays true after disconnect, so a closed connection has to be replaced by a new instance
     * rather than reconnected.
     */
    protected boolean connectAttempted = false;

    /**
     * Cleared by disconnect; isConnected and disconnect check it for null.
     */
    protected ChimeSocket socket;

    protected final Logger2 logger;

    protected final Scheduler scheduler;

    private final PublishSubject<ChimeMessage> inbound;

    /**
     * A PublishSubject does not buffer, so messages pushed before startListening subscribes are
     * lost.
     */
    private final PublishSubject<ChimeMessage> outbound;

    /**
     * Replays the latest state to each new subscriber.
     */
    private final BehaviorSubject<ConnectionState> stateSubject;

    protected ClientConnection(ChimeSocket chimeSocket,
                               Logger2 logger,
                               Scheduler scheduler, PublishSubject<ChimeMessage> inbound, PublishSubject<ChimeMessage> outbound,
                               BehaviorSubject<ConnectionState> stateSubject) throws ChimeSDKConnectFailedException {
        this.socket = chimeSocket;
        this.logger = logger;
        this.scheduler = scheduler;
        this.inbound = inbound;
        this.outbound = outbound;
        this.stateSubject = stateSubject;
        this.stateSubject.onNext(ConnectionState.UNUSED);
    }

    public ClientConnection(String url, String token) throws ChimeSDKConnectFailedException, MalformedURLException {
        this(new ChimeSocket(url, token), new Logger2(), Schedulers.io(),
                PublishSubject.create(), PublishSubject.create(), BehaviorSubject.create());
    }

    /**
     * The flag is set before SSL setup, so even a failure here uses up the single attempt. Setting
     * the default SSL socket factory is static and affects every SocketIO connection in the
     * process.
     */
    public Observable<Boolean> connect() throws ChimeSDKConnectFailedException {
        if (this.connectAttempted) {
            throw new ChimeSDKConnectFailedException("This ChimeClientConnection cannot be used more than once.");
        }
        this.connectAttempted = true;

        try {
            SSLContext sslContext = SSLContext.getDefault();
            SocketIO.setDefaultSSLSocketFactory(sslContext);
        } catch (NoSuchAlgorithmException e) {
            throw new ChimeSDKConnectFailedException("Error setting default SSL socket factory:", e);
        }

        // Nothing connects until the result is subscribed. connectedEvents is subscribed first, so
        // the CONNECTED state is caught even if onConnect fires during socket.connect. Each source
        // emits once, so the combiner and startListening run once, and the result emits true after
        // both have emitted. An error from connectSocket ends the result with that error.
        return Observable.combineLatest(
                connectedEvents(),
                connectSocket(),
                new Func2<ConnectionState, Boolean, Boolean>() {
                    @Override
                    public Boolean call(ConnectionState connectionState, Boolean connected) {
                        ClientConnection.this.startListening();
                        return true;
                    }
                });
    }

    protected PublishSubject<ChimeMessage> inboundMessages() {
        return this.inbound;
    }

    protected PublishSubject<ChimeMessage> outboundMessages() {
        return this.outbound;
    }

    public Observable<ConnectionState> connectionState() {
        return this.stateSubject;
    }

    /**
     * Sends run on the scheduler, and a failed send is logged and the message dropped without
     * ending the stream. Completion or error of the outbound subject, as onDisconnect causes,
     * triggers disconnect().
     */
    protected void startListening() {
        this.subscription = this.outbound.observeOn(this.scheduler)
                .subscribe(new Action1<ChimeMessage>() {
                    @Override
                    public void call(ChimeMessage chimeMessage) {
                        try {
                            ClientConnection.this.socket.sendMessage(chimeMessage);
                        } catch (Exception e) {
                            ClientConnection.this.logger.error("ChimeClientConnection", "Error sending message", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ClientConnection.this.logger.verbose("ChimeClientConnection", "Disconnecting on receiving fatal error: ", throwable);
                        ClientConnection.this.disconnect();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        ClientConnection.this.logger.verbose("ChimeClientConnection", "Disconnecting as outbound message queue is closed.");
                        ClientConnection.this.disconnect();
                    }
                });
    }

    protected Observable<Boolean> connectSocket() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    ClientConnection.this.socket.connect(ClientConnection.this);
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Passes only the first CONNECTED state. Because the subject is a BehaviorSubject, a
     * connection established before subscribing is still seen.
     */
    protected Observable<ConnectionState> connectedEvents() {
        return this.stateSubject.filter(new Func1<ConnectionState, Boolean>() {
            @Override
            public Boolean call(ConnectionState connectionState) {
                return Boolean.valueOf(ConnectionState.CONNECTED.equals(connectionState));
            }
        }).first();
    }

    protected boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    /**
     * Repeated calls do nothing more, because each part is released once and then nulled.
     * Unsubscribing first stops outbound forwarding before the socket is closed.
     */
    public void disconnect() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        if (this.socket != null) {
            this.socket.disconnect();
            this.socket = null;
        }
    }

    @Override
    public void onDisconnect() {
        // DISCONNECTED is published before onCompleted is called on any subject, so state subscribers
        // receive it.
        this.stateSubject.onNext(ConnectionState.DISCONNECTED);
        this.stateSubject.onCompleted();
        // Completing outbound fires startListening's completion action, which calls disconnect().
        this.inbound.onCompleted();
        this.outbound.onCompleted();
    }

    @Override
    public void onConnect() {
        this.stateSubject.onNext(ConnectionState.CONNECTED);
    }

    @Override
    public void onMessage(String text, IOAcknowledge info) {

    }

    @Override
    public void onMessage(JSONObject json, IOAcknowledge info) {
        // Only JSON messages reach the inbound stream; string messages and named events are
        // ignored.
        this.inbound.onNext(parseMessage(json));
    }

    @Override
    public void on(String format, IOAcknowledge info, Object... args) {

    }

    /**
     * CONNECTION_LOST is published before the subjects are errored, since a terminated subject
     * drops later values. Inbound subscribers receive the SocketIOException itself.
     */
    @Override
    public void onError(SocketIOException failure) {
        this.stateSubject.onNext(ConnectionState.CONNECTION_LOST);
        this.inbound.onError(failure);
        this.stateSubject.onError(failure);
        disconnect();
    }

    protected ChimeMessage parseMessage(JSONObject json) {
        // Converts through the JSON string so that Gson can map it onto ChimeMessage.
        return GsonProvider.getInstance().getGson().fromJson(json.toString(), ChimeMessage.class);
    }

    /**
     * CONNECTION_LOST comes from the failure callback and DISCONNECTED from onDisconnect. UNUSED is set only
     * at construction.
     */
    public enum ConnectionState {
        UNUSED,
        CONNECTED,
        DISCONNECTED,
        CONNECTION_LOST
    }
}
