/*
 * A singleton client that keeps one socket connection to a Chime endpoint, sends request messages
 * over it and fans inbound messages out to listeners. connect and disconnect share a reference
 * count, so the socket opens on the first connect and closes when the count drops back to zero.
 * openSocket builds the connection, wires its state and inbound streams into socketSubscriptions,
 * then blocks up to 30 seconds for the connect result. Inbound messages are routed by their exact
 * class to handler objects, which map them to entities and call every ChimeClientListener. Request
 * methods build a message from the current credential and run it as a blocking, callback or
 * fire-and-forget request, and refreshCredential lets a failed message get a renewed credential
 * through the CredentialRefresher.
 */
package com.cytaza.chime.sdk.client;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.R;
import com.cytaza.chime.sdk.entity.AppVersionInfo;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ChatMembers;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.GroupEntity;
import com.cytaza.chime.sdk.entity.GroupMessage;
import com.cytaza.chime.sdk.entity.ImageMessage;
import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.sdk.entity.MediaInfo;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.ReportInfo;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.TagCollection;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.TextMessage;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.UserEntity2;
import com.cytaza.chime.sdk.entity.VideoMessage;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKMalformedAuthException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKPushPayloadMissingException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.mapper.ChimeMessageMapper;
import com.cytaza.chime.sdk.mapper.ImageUploadUrlMapper;
import com.cytaza.chime.sdk.mapper.InviteAcknowledgementMapper;
import com.cytaza.chime.sdk.mapper.RoomContentsMapper;
import com.cytaza.chime.sdk.mapper.RoomInteractionMapper;
import com.cytaza.chime.sdk.mapper.RoomsDtoProcessor;
import com.cytaza.chime.sdk.mapper.ServiceAcknowledgementMapper;
import com.cytaza.chime.sdk.mapper.UserRosterDtoProcessor;
import com.cytaza.chime.sdk.models.body.ReceiptMessage;
import com.cytaza.chime.sdk.models.message.ChatAttachMessage;
import com.cytaza.chime.sdk.models.message.ChatImageUploadUrlRequestMessage;
import com.cytaza.chime.sdk.models.message.ChatInviteMessage;
import com.cytaza.chime.sdk.models.message.ChatLeaveMessage;
import com.cytaza.chime.sdk.models.message.ChatMessage;
import com.cytaza.chime.sdk.models.message.ChatMuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChatSubjectMessage;
import com.cytaza.chime.sdk.models.message.ChatUnmuteRequestMessage;
import com.cytaza.chime.sdk.models.message.ChimeMessage;
import com.cytaza.chime.sdk.models.message.ChimeRequestMessage;
import com.cytaza.chime.sdk.models.message.IdentityImageUploadUrlRequestMessage;
import com.cytaza.chime.sdk.models.message.ImageUploadUrlRequestMessage;
import com.cytaza.chime.sdk.models.message.PingMessage;
import com.cytaza.chime.sdk.models.message.PongMessage;
import com.cytaza.chime.sdk.models.message.RoomContentsRequestMessage;
import com.cytaza.chime.sdk.models.message.RoomsRequestMessage;
import com.cytaza.chime.sdk.models.message.RosterMessage;
import com.cytaza.chime.sdk.models.message.StatusUpdateRequestMessage;
import com.cytaza.chime.sdk.models.message.TypingMessage;
import com.cytaza.chime.sdk.models.message.UserReportMessage;
import com.cytaza.chime.sdk.models.message.UserRequestMessage;
import com.cytaza.chime.sdk.models.message.UserSearchRequestMessage;
import com.cytaza.chime.sdk.models.message.UserUpdateMessage;
import com.cytaza.chime.sdk.models.message.WatchMessage;
import com.cytaza.chime.sdk.models.response.ChatAttachAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.ChatInviteAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.ChimeResponse;
import com.cytaza.chime.sdk.models.response.ImageUploadUrlResponse;
import com.cytaza.chime.sdk.models.response.InteractionNotifyResponse;
import com.cytaza.chime.sdk.models.response.Room;
import com.cytaza.chime.sdk.models.response.RoomContentsResponse;
import com.cytaza.chime.sdk.models.response.RoomInteraction;
import com.cytaza.chime.sdk.models.response.RoomNotifyMessage;
import com.cytaza.chime.sdk.models.response.RoomsResponse;
import com.cytaza.chime.sdk.models.response.RosterResponse;
import com.cytaza.chime.sdk.models.response.ServiceAcknowledgementResponse;
import com.cytaza.chime.sdk.models.response.StatusNotifyResponse;
import com.cytaza.chime.sdk.models.response.UnsupportedClientResponse;
import com.cytaza.chime.sdk.models.response.UserResponse;
import com.cytaza.chime.sdk.models.response.UserResponseBody;
import com.cytaza.chime.sdk.models.response.UserSearchResponse;
import com.cytaza.chime.sdk.models.response.UserUpdateResponse;
import com.cytaza.chime.sdk.models.types.ChimePresenceType;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChimeClient {

    /**
     * Holds the state and inbound subscriptions of the current socket; it is replaced in
     * subscribeSocket and released in closeSocket or when openSocket fails.
     */
    protected CompositeSubscription socketSubscriptions;
    protected final Logger2 logger;
    /**
     * Iterated by every inbound handler on the inbound observer thread; addListener and
     * clearListeners change this same list in place.
     */
    protected List<ChimeClientListener> listeners;
    /**
     * Receives disconnect notices from the socket state stream; entries come from
     * connect(listener) and are only removed by clearConnectionListeners.
     */
    protected List<ConnectionListener> connectionListeners;
    /**
     * Null whenever no socket is open; isConnected, sendMessage and getMessageStream each check
     * for null before using it.
     */
    protected ClientConnection socket;
    /**
     * Passed to each request message constructor; it is null until setAuthCredential is called,
     * and connect refuses to run while it is null.
     */
    protected ChimeAuthCredential credential;
    /**
     * The shared refresh in progress; it is non-null only from the time refreshCredential builds
     * it until that refresh terminates.
     */
    protected Observable<Boolean> refreshObservable;
    /**
     * An optional hook; when it is null, refreshCredential treats every refresh as failed and
     * passes on the original error.
     */
    protected CredentialRefresher refresher;
    /**
     * The timestamp in milliseconds of the message whose failure led to the last successful
     * refresh, not the wall-clock time of that refresh; 0 means no refresh has succeeded yet.
     */
    protected long lastRefreshTime = 0;
    /**
     * Counts the connect calls that share one socket; it is changed only inside the synchronized
     * connect and disconnect methods.
     */
    protected static volatile int connectionCount = 0;
    /**
     * Static, so the private constructor stores the application context passed in by getInstance;
     * createSocket reads a string resource from it.
     */
    protected static Context appContext;
    /**
     * Created lazily; getInstance is synchronized on the class, so only one instance is ever
     * built.
     */
    protected static volatile ChimeClient instance;

    private ChimeClient(Context context, ChimeAuthCredential credential, Logger2 logger) {
        appContext = context;
        this.credential = credential;
        this.listeners = new ArrayList<>();
        this.connectionListeners = new ArrayList<>();
        this.logger = logger;
    }

    /**
     * Stores the application context rather than the caller's; once the instance exists, the
     * context argument of later calls is ignored.
     */
    public synchronized static ChimeClient getInstance(Context context) {
        if (instance == null) {
            instance = new ChimeClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Constructor of ChimeClient
     * @param appContext
     *          The application context
     */
    protected ChimeClient(Context appContext) {
        // Starts with no credential, so setAuthCredential must be called before connect.
        this(appContext, null, new Logger2());
    }

    /**
     * Provide Oauth credential to ChimeClient, if the endpoint is changed after login
     * the previous socket (if alive) will be disconnected and a new socket will be connected
     * using the new credential's endpoint.
     *
     * @param credential
     *          The oAuth credential containing endpoint and authentication token
     */
    public synchronized void setAuthCredential(ChimeAuthCredential credential)
            throws ChimeSDKMalformedAuthException, ChimeSDKConnectFailedException {
        // Null is rejected before any state changes, so the previous credential stays in place.
        if (credential == null) {
            throw new ChimeSDKMalformedAuthException("oAuth credential should not be null");
        }
        boolean reconnect = false;
        // The old endpoint is read before the credential is replaced, so the two can be compared.
        String endpoint = getEndpoint();
        this.credential = credential;
        // Reconnects only when a socket is open and the endpoint differs. Example: old endpoint A,
        // new endpoint B, connected: the socket is closed and reopened against B. connectionCount
        // is left unchanged, so earlier connect calls still own the new socket. When not
        // connected, the new credential simply takes effect at the next connect.
        if ((endpoint != null) && isConnected() && !endpoint.equals(credential.getChimeEndpoint())) {
            reconnect = true;
            closeSocket();
        }
        if (reconnect) {
            // If this open fails, the exception propagates and socket stays null after
            // closeSocket.
            socket = openSocket();
        }

    }

    public synchronized void disconnect() throws ChimeSDKClientNotConnectedException {
        // Disconnecting while not connected resets the count to zero and drops any stale socket
        // reference before throwing.
        if (!isConnected()) {
            socket = null;
            connectionCount = 0;
            throw new ChimeSDKClientNotConnectedException("Cannot disconnect; client is not connected");
        }
        // Only the disconnect that balances the last connect closes the socket. Example: after two
        // connects, the first disconnect brings the count to 1 and keeps the socket open.
        -- connectionCount;
        if (connectionCount == 0) {
            closeSocket();
        }
    }

    protected void closeSocket() {
        // Requires a non-null socket; each caller checks isConnected or the socket field first.
        socket.disconnect();
        socket = null;
        // Guarded because a failed openSocket or an earlier close may already have released the
        // subscriptions.
        if (socketSubscriptions != null) {
            socketSubscriptions.unsubscribe();
            socketSubscriptions = null;
        }
    }

    public CredentialRefresher getRefresher() {
        return refresher;
    }

    public void setRefresher(final CredentialRefresher refresher) {
        this.refresher = refresher;
    }

    public synchronized void connect() throws ChimeSDKConnectFailedException {
        // Counts as one reference, which a later disconnect must release.
        connect(null);
    }

    /**
     * Open socket connection 
     *
     * @throws
     *         Throws ChimeSDKConnectFailedException
     */
    public synchronized void connect(ConnectionListener connectionListener)
            throws ChimeSDKConnectFailedException {
        // The listener is registered even if the call then fails for lack of a credential.
        if (connectionListener != null) {
            addConnectionListener(connectionListener);
        }
        if (credential == null) {
            throw new ChimeSDKConnectFailedException("No OAuth credential assigned to this client, you must call setChimeAuthCredential first");
        }
        // A null socket means an earlier connection was closed outside the count, for example by a
        // DISCONNECTED state event, so the count restarts from zero.
        if (socket == null) {
            connectionCount = 0;
        }
        connectionCount++;
        // Only the first reference opens the socket. Example: count 0 becomes 1 and a socket
        // opens; a second connect makes it 2 and returns at once.
        if (connectionCount == 1) {
            try {
                socket = openSocket();
            } catch (ChimeSDKConnectFailedException scff) {
                // Undoes the increment, so a failed connect does not leave a reference that no
                // disconnect would release.
                --connectionCount;
                throw scff;
            }
        }
    }

    protected ClientConnection openSocket() throws ChimeSDKConnectFailedException {
        logger.verbose("ChimeClient", "maybeOpenConnection");
        ClientConnection socket = createSocket();
        // connect() is called before the subscriptions are made, but its result is only waited on
        // after the state and inbound subscriptions are in place.
        Observable<Boolean> obs = socket.connect();
        subscribeSocket(socket);
        try {
            // Blocks the calling thread, which holds the client lock when called from connect, for
            // at most 30 seconds and takes the first value. A timeout, an error or an empty stream
            // arrives as a RuntimeException. The emitted Boolean itself is not checked, so a false
            // value still returns the socket.
            obs.timeout(30L, TimeUnit.SECONDS).toBlocking().first();
        } catch (RuntimeException e) {
            // The subscriptions are unsubscribed but the field is not cleared; the next
            // subscribeSocket unsubscribes them again and replaces them.
            if (socketSubscriptions != null) {
                socketSubscriptions.unsubscribe();
            }
            socket.disconnect();
            throw new ChimeSDKConnectFailedException("Connect failed", e);
        }
        return socket;
    }

    protected int getTimeoutSeconds() {
        return 30;
    }
    /**
     * Each socket gets its own socketSubscriptions, and any earlier one is unsubscribed first.
     * State events are wired before inbound messages.
     */
    protected void subscribeSocket(ClientConnection socket) {
        if (socketSubscriptions != null) {
            socketSubscriptions.unsubscribe();
        }
        // Must exist before the two subscribe methods below, because both add to it.
        socketSubscriptions = new CompositeSubscription();
        subscribeStateEvents(socket);
        subscribeInbound(socket);
    }

    protected void subscribeStateEvents(ClientConnection socket) {
        socketSubscriptions.add(socket.connectionState()
                .filter(new Func1<ClientConnection.ConnectionState, Boolean>() {
                    @Override
                    public Boolean call(ClientConnection.ConnectionState connectionState) {
                        // Only DISCONNECTED states pass; every other state is dropped here.
                        return ClientConnection.ConnectionState.DISCONNECTED.equals(connectionState);
                    }
                })
                .subscribe(new Action1<ClientConnection.ConnectionState>() {
                    @Override
                    public void call(ClientConnection.ConnectionState connectionState) {
                        // Listeners are told even if the socket was already closed.
                        // ChimeClient.this.socket is the client field, not the socket parameter,
                        // so the check tests whatever socket the client holds now.
                        notifyDisconnected();
                        if (ChimeClient.this.socket != null) {
                            closeSocket();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("ChimeClient", "Fatal error received on socket " + throwable);

                        /* fatal error on socket, notify clients and close connection */
                        if (ChimeClient.this.socket != null) {
                            // On a stream error, listeners are notified only while a socket is
                            // still held, unlike the DISCONNECTED branch, which notifies every
                            // time.
                            notifyDisconnected();
                            closeSocket();
                        }
                    }

                }, new Action0() {
                    @Override
                    public void call() {
                        // When the state stream completes, the client only logs; it neither
                        // notifies listeners nor closes the socket.
                        logger.error("ChimeClient", "End of state event");
                    }
                })
        );
    }

    protected ClientConnection createSocket() throws ChimeSDKConnectFailedException {
        String endpoint;
        try {
            endpoint = getEndpoint();
            // connect and setAuthCredential only reach this point with a credential set. The catch
            // below shows that the ClientConnection constructor declares MalformedURLException,
            // since getEndpoint throws nothing.
            return new ClientConnection(endpoint, appContext.getString(R.string.chime_socket_io_log_level));
        } catch (MalformedURLException mue) {
            throw new ChimeSDKConnectFailedException("Malformed URL " + getEndpoint(), mue);
        }
    }

    /**
     * Gets a usable credential for a failed message. If the message is older than the last
     * successful refresh, the current credential is reapplied without refreshing. Example: ts 1000
     * with lastRefreshTime 1500 reapplies and emits true. Otherwise every caller shares one
     * refreshObservable until the doAfterTerminate callback sets it back to null.
     */
    protected Observable<Boolean> refreshCredential(final ChimeMessage message, final Throwable error) {
        /* message was generated before last updated credential, re-apply the newer credential */
        if (message.ts.getTime() < lastRefreshTime) {
            // Only ChimeRequestMessage instances take a credential; any other message just gets a
            // true result.
            logger.verbose("ChimeClient", "Message " + message.id + " was generated before last successful retry, re-applying new credential");
            if (message instanceof ChimeRequestMessage) {
                ((ChimeRequestMessage)message).applyCredential(credential);
            }
            return Observable.just(Boolean.valueOf(true));
        }

        /* make sure only one thread performs the credential refresh */
        if (refreshObservable == null) {
            // Observable.create delays the refresh until the first subscriber arrives, and cache()
            // makes later subscribers share that one result instead of refreshing again.
            refreshObservable = Observable.create(
                    new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            // Runs on the subscribing thread; a missing refresher counts as a
                            // failed refresh.
                            boolean didRefresh = getRefresher() != null && getRefresher().refresh(ChimeClient.this);
                            logger.verbose("ChimeClient", "Did refresh " + didRefresh);
                            if (didRefresh) {
                                if (message instanceof ChimeRequestMessage) {
                                    ((ChimeRequestMessage) message).applyCredential(credential);
                                }
                                // Stores this message's timestamp, so messages created strictly
                                // earlier take the reapply path above. Example: the refresh was
                                // triggered by a message with ts 2000; a message with ts 1800
                                // reapplies the credential, but another with ts 2000 would start a
                                // new refresh.
                                lastRefreshTime = message.ts.getTime();
                                subscriber.onNext(Boolean.valueOf(true));
                                subscriber.onCompleted();
                            } else {
                                // On failure the error that triggered this refresh is passed on,
                                // so every caller sharing it sees that same error.
                                subscriber.onError(error);
                            }
                        }
                    }).doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            // Clearing the field once the refresh terminates lets a later failure
                            // start a new refresh; callers already holding the cached Observable
                            // still get its stored outcome, including a stored error.
                            refreshObservable = null;
                        }
                    }).cache();
        }

        // Every caller arriving while the field is non-null gets this same Observable. The message
        // and error captured inside are those of the first caller, so messages from later callers
        // are not passed to applyCredential by it.
        return refreshObservable;
    }

    /**
     * Check whether socket is connected
     */
    public boolean isConnected() {
        // Needs both a socket held by the client and that socket's own connected state.
        return socket != null && socket.isConnected();
    }

    /**
     * Get current connecting endpoint
     */
    public String getEndpoint() {
        // Null when no credential has been set.
        return credential != null ? credential.getChimeEndpoint() : null;
    }

    protected void subscribeInbound(final ClientConnection socket) {
        // The keys are exact message classes and the lookups below use getClass(), so a subclass
        // of a listed class is not routed. The map is rebuilt for each socket, so every handler is
        // created fresh.
        final Map handlers = ImmutableMap.builder()
                .put(ChatMessage.class, new ChatMessageHandler(this))
                .put(ChatAttachMessage.class, new ChatAttachHandler(this))
                .put(ChatSubjectMessage.class, new ChatSubjectHandler(this))
                .put(ChatInviteMessage.class, new ChatInviteHandler(this))
                .put(ChatMuteRequestMessage.class, new ChatMuteHandler(this))
                .put(ChatUnmuteRequestMessage.class, new ChatUnmuteHandler(this))
                .put(ChatLeaveMessage.class, new ChatLeaveHandler(this))
                .put(RoomNotifyMessage.class, new RoomNotifyHandler(this))
                .put(StatusNotifyResponse.class, new StatusNotifyHandler(this))
                .put(InteractionNotifyResponse.class, new InteractionNotifyHandler(this))
                .put(UnsupportedClientResponse.class, new UnsupportedClientHandler(this))
                .put(TypingMessage.class, new TypingHandler(this))
                .build();

        socketSubscriptions.add(socket.inboundMessages()
                .onBackpressureBuffer()
                .observeOn(Schedulers.newThread())
                .filter(new Func1<ChimeMessage, Boolean>() {
                    @Override
                    public Boolean call(ChimeMessage chimeMessage) {
                        // Message types without a handler are dropped here.
                        return handlers.containsKey(chimeMessage.getClass());
                    }
                })
                .subscribe(new Action1<ChimeMessage>() {
                    @Override
                    public void call(ChimeMessage chimeMessage) {
                        ((InboundHandler) handlers.get(chimeMessage.getClass())).handle(chimeMessage);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception from any handler or listener arrives here, and this ends
                        // the subscription, so no later inbound message from this socket reaches a
                        // handler.
                        logger.warning("ChimeClient", "onError in inbound message handler", throwable);
                    }
                }));
    }

    public void addListener(ChimeClientListener listener) {
        // No duplicate check; adding the same listener twice makes each callback fire twice for
        // it.
        this.listeners.add(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Protected, so outside code registers connection listeners only through connect(listener).
     */
    protected void addConnectionListener(ConnectionListener listener) {
        this.connectionListeners.add(listener);
    }

    public void clearConnectionListeners() {
        this.connectionListeners.clear();
    }

    protected void notifyDisconnected() {
        // Called from both the DISCONNECTED and the error branches of subscribeStateEvents.
        for (ConnectionListener l : connectionListeners) {
            l.onDisconnected();
        }
    }

    protected void notifyConnected() {
        for (ConnectionListener l : connectionListeners) {
            l.onConnected();
        }
    }

    protected void sendMessage(ChimeMessage message) {
        // Drops the message without any error when no socket is held.
        if (socket != null) {
            socket.outboundMessages().onNext(message);
        }
    }

    public Observable<ChimeMessage> getMessageStream()
        throws ChimeSDKClientNotConnectedException {
        // Returns the socket's raw inbound stream, including types that subscribeInbound does not
        // route; the stream belongs to this socket and does not follow a later reconnect.
        if (socket == null) {
            throw new ChimeSDKClientNotConnectedException("Client not connected");
        }
        return socket.inboundMessages();
    }

    /**
     * Measure the time offset to the Chime server
     *
     * @return
     *      Offset in milliseconds
     */
    public long measureLatency() throws ChimeSDKException {
        // Three pings run one after another, and sorting and taking the middle value discards one
        // high and one low outlier. Example: offsets 40, -5 and 12 sort to -5, 12, 40, and 12 is
        // returned. Any failed ping aborts the whole measurement.
        long[] samples = {
                measurePing(),
                measurePing(),
                measurePing()
        };

        Arrays.sort(samples);

        /* Median of three */
        return samples[1];
    }


    public long measurePing() throws ChimeSDKException {
        PingMessage message = new PingMessage(credential);
        PongMessage response = new BlockingRequest<PingMessage, PongMessage>(this, message).executeBlocking();
        // Read right after the blocking response returns, so it stands for the pong's arrival
        // time.
        long now = System.currentTimeMillis();
        long totalLatency = now - response.body.clientSendTime;
        // Assumes the round trip is symmetric and halves it with integer division.
        long latencySingle = totalLatency / 2;
        // Example: sent at 1000 and now 1200 gives a one-way delay of 100; a server receive time
        // of 5100 then gives a server time of 5000 and an offset of 4000.
        long serverTime = response.body.serverReceiveTime - latencySingle;
        // A positive result means the server clock is ahead of the local clock.
        return serverTime - response.body.clientSendTime;
    }

    public TimestampedValue<List<TagCollection>> getRoster(final Date since, final Date until, Integer limit, List<String> fields, RosterMessage.SortType sort)
            throws ChimeSDKException {
        RosterMessage request = new RosterMessage(since, until, limit, fields, sort, credential);
        return sendRosterRequest(request);

    }

    public TimestampedValue<List<TagCollection>> getRoster(Date since) throws ChimeSDKException {
        RosterMessage request = new RosterMessage(since, credential);
        return sendRosterRequest(request);
    }

    protected TimestampedValue<List<TagCollection>> sendRosterRequest(RosterMessage request)
            throws ChimeSDKException {
        // Roster and rooms requests check the connection first and fail fast with
        // ChimeSDKClientNotConnectedException.
        if (!isConnected()) {
            throw new ChimeSDKClientNotConnectedException("Blocking roster request failed; not connected");
        }
        RosterResponse rosterResponse = new BlockingRequest<RosterMessage, RosterResponse>(this, request).executeBlocking();
        return UserRosterDtoProcessor.processRosterResponse(rosterResponse);
    }

    public void getRosterAsync(Date since, Date until, Integer limit, List<String> fields, RosterMessage.SortType sort, final ResponseCallback<TimestampedValue<List<TagCollection>>> callback)
            throws ChimeSDKClientNotConnectedException {
        RosterMessage request = new RosterMessage(since, until, limit, fields, sort, credential);
        sendRosterRequestAsync(request, callback);
    }

    protected void sendRosterRequestAsync(RosterMessage request, final ResponseCallback<TimestampedValue<List<TagCollection>>> callback)
            throws ChimeSDKClientNotConnectedException {
        // The anonymous subclass maps the raw ChimeResponse in onResponse. The same callback is
        // also passed to sendWithCallback, where it serves as the ErrorCallback that
        // ResponseCallback extends.
        new CallbackRequest<RosterMessage, TimestampedValue<List<TagCollection>>>(this, request) {
            @Override
            public void onResponse(ChimeResponse response) {
                TimestampedValue<List<TagCollection>> rosterResponse = UserRosterDtoProcessor.processRosterResponse((RosterResponse)response);
                callback.onResponse(rosterResponse);
            }
        }.sendWithCallback(callback);

    }
    public TimestampedValue<List<RoomDetails>> getRooms(Date since) throws ChimeSDKException {
        RoomsRequestMessage request = new RoomsRequestMessage(since, credential);
        return sendRoomsRequest(request);
    }
    
	public TimestampedValue<List<RoomDetails>> getRooms(Date since, Date until, Integer limit)
            throws ChimeSDKException {
		RoomsRequestMessage request = new RoomsRequestMessage(since, until, limit, credential);
        return sendRoomsRequest(request);
	}
	
	protected TimestampedValue<List<RoomDetails>> sendRoomsRequest(RoomsRequestMessage request)
            throws ChimeSDKException {
	    // Like the roster request, this checks the connection before sending.
	    if (!isConnected()) {
            throw new ChimeSDKClientNotConnectedException("Blocking rooms request failed; not connected");
        }
		RoomsResponse rosterResponse = new BlockingRequest<RoomsRequestMessage, RoomsResponse>(this, request)
				.executeBlocking();
		// The local name notwithstanding, this is the rooms response, mapped to room details.
		return RoomsDtoProcessor.processRoomsResponse(rosterResponse);
	}
	
	public TimestampedValue<ChatRoom> getRoomContents(String roomId, Date since, Date until, int limit)
            throws ChimeSDKException {
		RoomContentsRequestMessage request = new RoomContentsRequestMessage(roomId, since, until, limit, credential);
        return sendRoomContentsRequest(request);
	}

    public TimestampedValue<ChatRoom> getRoomContents(String roomId) throws ChimeSDKException {
        RoomContentsRequestMessage request = new RoomContentsRequestMessage(roomId, credential);
        return sendRoomContentsRequest(request);
    }

    protected TimestampedValue<ChatRoom> sendRoomContentsRequest(RoomContentsRequestMessage request)
            throws ChimeSDKException {
        // Waits for the room contents response and maps it to a timestamped ChatRoom.
        RoomContentsResponse roomsResponse = new BlockingRequest<RoomContentsRequestMessage, RoomContentsResponse>(this, request)
                .executeBlocking();
        return RoomContentsMapper.toRoomEntity(roomsResponse);
    }

    public TimestampedValue<List<String>> searchUsers(String query) throws ChimeSDKException {
        UserSearchRequestMessage request = new UserSearchRequestMessage(query, credential);
        return sendUserSearchRequest(request);
    }

    protected TimestampedValue<List<String>> sendUserSearchRequest(UserSearchRequestMessage request)
            throws ChimeSDKException {
        UserSearchResponse searchResponse = new BlockingRequest<UserSearchRequestMessage, UserSearchResponse>(this, request)
                .executeBlocking();
        return UserRosterDtoProcessor.processUserSearchResponse(searchResponse);
    }

    public TimestampedValue<UserEntity> updateUser(UserEntity user)
            throws ChimeSDKException {
        UserUpdateMessage request = new UserUpdateMessage(user, credential);
        // The update response is mapped back to a timestamped UserEntity.
        UserUpdateResponse response =  new BlockingRequest<UserUpdateMessage, UserUpdateResponse>(this, request)
                .executeBlocking();
        return UserRosterDtoProcessor.processUserUpdateResponse(response);
    }

    public TimestampedValue<MediaInfo> getIdentityImageUploadUrl(String filename)
            throws ChimeSDKException {
        IdentityImageUploadUrlRequestMessage request = new IdentityImageUploadUrlRequestMessage(filename, credential);
        // Both upload-URL requests go through sendImageUploadUrlRequest via their shared
        // ImageUploadUrlRequestMessage type.
        return sendImageUploadUrlRequest(request);
    }

    public TimestampedValue<MediaInfo> getChatImageUploadUrl(String fileType, String roomId)
            throws ChimeSDKException {
        ChatImageUploadUrlRequestMessage request = new ChatImageUploadUrlRequestMessage(fileType, roomId, credential);
        return sendImageUploadUrlRequest(request);
    }

    protected TimestampedValue<MediaInfo> sendImageUploadUrlRequest(ImageUploadUrlRequestMessage request)
            throws ChimeSDKException {
        ImageUploadUrlResponse response =  new BlockingRequest<ImageUploadUrlRequestMessage, ImageUploadUrlResponse>(this, request)
                .executeBlocking();
        return ImageUploadUrlMapper.toImageUploadUrl(response);
    }

    public void getRoomContentsAsync(String roomId, Date since, Date until, int limit, final ResponseCallback<TimestampedValue<ChatRoom>> callback)
            throws ChimeSDKClientNotConnectedException {
        RoomContentsRequestMessage request = new RoomContentsRequestMessage(roomId, since, until, limit, credential);
        sendRoomContentsRequestAsync(request, callback);
    }

    public void getRoomContentsAsync(String roomId, final ResponseCallback<TimestampedValue<ChatRoom>> callback)
            throws ChimeSDKClientNotConnectedException {
        RoomContentsRequestMessage request = new RoomContentsRequestMessage(roomId, credential);
        sendRoomContentsRequestAsync(request, callback);
    }

    protected void sendRoomContentsRequestAsync(RoomContentsRequestMessage request, final ResponseCallback<TimestampedValue<ChatRoom>> callback)
            throws ChimeSDKClientNotConnectedException {
        // Results are mapped with RoomContentsMapper, just as in the blocking
        // sendRoomContentsRequest.
        new CallbackRequest<RoomContentsRequestMessage, TimestampedValue<ChatRoom>>(this, request) {
            @Override
            public void onResponse(ChimeResponse response) {
                TimestampedValue<ChatRoom> timestampedRoom = RoomContentsMapper.toRoomEntity((RoomContentsResponse) response);
                callback.onResponse(timestampedRoom);
            }
        }.sendWithCallback(callback);
    }

    public void searchUsersAsync(String query, final ResponseCallback<TimestampedValue<List<String>>> callback)
            throws ChimeSDKClientNotConnectedException {
        UserSearchRequestMessage requestMessage = new UserSearchRequestMessage(query, credential);
        sendUserSearchRequestAsync(requestMessage, callback);
    }

    protected void sendUserSearchRequestAsync(UserSearchRequestMessage request, final ResponseCallback<TimestampedValue<List<String>>> callback)
            throws ChimeSDKClientNotConnectedException {
        // Results are mapped with processUserSearchResponse, just as in the blocking
        // sendUserSearchRequest.
        new CallbackRequest<UserSearchRequestMessage, TimestampedValue<List<String>>>(this, request) {
            @Override
            public void onResponse(ChimeResponse r) {
                TimestampedValue<List<String>> response = UserRosterDtoProcessor.processUserSearchResponse((UserSearchResponse)r);
                callback.onResponse(response);
            }
        }.sendWithCallback(callback);
    }


	public void sendChatMessage(String roomId, String message,
			List<String> mentionedJids, String nickName,
			final ResponseCallback<TimestampedValue<UserEntity2>> callback) throws ChimeSDKException {
		ChatMessage request = new ChatMessage(roomId, message, mentionedJids,
				nickName, credential);
		// Chat messages use a callback rather than blocking; the acknowledgement is mapped with
		// ServiceAcknowledgementMapper before the caller sees it.
		new CallbackRequest<ChatMessage, TimestampedValue<UserEntity2>>(this, request){
			// Although @Override is absent, this has the same signature as the onResponse
			// overrides in the other anonymous requests.
			public void onResponse(ChimeResponse r) {
				TimestampedValue<UserEntity2> ac = ServiceAcknowledgementMapper.toAcknowledgement((ServiceAcknowledgementResponse) r);
				callback.onResponse(ac);
			}
		}.sendWithCallback(callback);
	}
	
    public TimestampedValue<GroupEntity> attachToChat(String roomId, String messageId,
            List<String> recipients, String uploadTemplateId, String filename) throws ChimeSDKException {
        // Passes a null content type.
        return attachToChat(roomId, messageId, recipients, uploadTemplateId, filename, null);
    }

    public TimestampedValue<GroupEntity> attachToChat(String roomId, String messageId,
                                                      List<String> recipients, String uploadTemplateId, String filename,
                                                      String contentType) throws ChimeSDKException {
        // The constructor takes filename before uploadTemplateId, the reverse of this method's
        // parameter order.
        ChatAttachMessage request = new ChatAttachMessage(roomId, messageId, recipients, filename,
                uploadTemplateId, credential, contentType);
        ChatAttachAcknowledgementResponse response = new BlockingRequest<ChatAttachMessage, ChatAttachAcknowledgementResponse>(this, request)
                .executeBlocking();
        return ServiceAcknowledgementMapper.toDetailedAcknowledgement(response);
    }

    public void sendReceipt(String roomId, Date date, String jid, ReceiptStatus status)
            throws ChimeSDKException {
        ReceiptMessage message = new ReceiptMessage(roomId, date, jid, status, credential);
        // The response is discarded, so the caller learns only of failures, through exceptions.
        new BlockingRequest<ReceiptMessage, ChimeResponse>(this, message).executeBlocking();
    }

    public TimestampedValue<List<UserEntity>> getUsers(List<String> userIds) throws ChimeSDKException {
        UserRequestMessage request = new UserRequestMessage(userIds, credential);
        // Waits for the user response and maps it with processUserResponse, as getUsersAsync does
        // in its callback.
        UserResponse response = new BlockingRequest<UserRequestMessage, UserResponse>(
                this, request).executeBlocking();

        return UserRosterDtoProcessor
                .processUserResponse(response);
    }

    public void getUsersAsync(List<String> userIds,
                              final ResponseCallback<TimestampedValue<List<UserEntity>>> callback) throws ChimeSDKClientNotConnectedException {
        final UserRequestMessage request = new UserRequestMessage(userIds, credential);
        new CallbackRequest<UserRequestMessage, TimestampedValue<List<UserEntity>>>(this, request) {
            @Override
            public void onResponse(ChimeResponse response) {
                TimestampedValue<List<UserEntity>> toSend = UserRosterDtoProcessor
                        .processUserResponse((UserResponse) response);
                callback.onResponse(toSend);

            }
        }.sendWithCallback(callback);
    }

    public void sendTypingNotification(final String roomId) throws ChimeSDKClientNotConnectedException,
            ChimeSDKRequestFailedException {
        /*
         * Use fire-and-forget request; errors are only logged
         */
        TypingMessage message = new TypingMessage(roomId, credential);
        // The request is sent and the method returns without waiting for any reply.
        new FireAndForgetRequest<TypingMessage>(this, message)
            .send(new FireAndForgetCallback(logger));
    }

    public void updateStatus(ChimePresenceType.Connectivity connectivity, ChimePresenceType.Availability availability)
            throws ChimeSDKClientNotConnectedException,
            ChimeSDKRequestFailedException {
        /*
         * Use fire-and-forget request; errors are only logged
         */
        StatusUpdateRequestMessage message = new StatusUpdateRequestMessage(connectivity, availability, credential);
        new FireAndForgetRequest<StatusUpdateRequestMessage>(this, message)
                .send(new FireAndForgetCallback(logger));
    }

    public void watchUsers(Set<String> users, ErrorCallback errorCallback) throws ChimeSDKException {
        WatchMessage message = new WatchMessage(users, credential);
        // Unlike typing and status updates, errors go to the caller's callback rather than to the
        // log.
        new FireAndForgetRequest<WatchMessage>(this, message).send(errorCallback);
    }

    /**
     * Invite another user to an existing chat.
     */
    public TimestampedValue<ChatMembers> inviteToChat(String roomId, List<String> recipients)
            throws ChimeSDKException {
        ChatInviteMessage request = new ChatInviteMessage(roomId, recipients, credential);
        ChatInviteAcknowledgementResponse response = new BlockingRequest<ChatInviteMessage, ChatInviteAcknowledgementResponse>(this, request)
                    .executeBlocking();
        return InviteAcknowledgementMapper.toInviteAcknowledgement(response);
    }

    /**
     * Invite another user to an existing chat.
     */
    public TimestampedValue<ChatMembers> inviteToChat(String roomId, String body, List<String> recipients)
            throws ChimeSDKException {
        // The same request with a message body added; both overloads map the acknowledgement the
        // same way.
        ChatInviteMessage request = new ChatInviteMessage(roomId, body, recipients, credential);
        ChatInviteAcknowledgementResponse response = new BlockingRequest<ChatInviteMessage, ChatInviteAcknowledgementResponse>(this, request)
                .executeBlocking();
        return InviteAcknowledgementMapper.toInviteAcknowledgement(response);
    }

    public void reportUser(ReportInfo reportInfo) throws ChimeSDKException {
        // Only the user ids and the reason string from reportInfo are sent; reportReason must be
        // non-null.
        final UserReportMessage request = new UserReportMessage(reportInfo.userIds,
                reportInfo.reportReason.getReason(), credential);
        new BlockingRequest<UserReportMessage, ChimeResponse>(this, request)
                .executeBlocking();
    }

    /**
     * Static, so push payloads are parsed without a client instance or a connection, using the
     * shared Gson from GsonProvider.
     */
    public static UserEntity parseUserPush(String payload) throws ChimeSDKPushPayloadMissingException {
        JsonObject jsonObject = parsePushPayload(payload);
        UserResponseBody response = GsonProvider.getInstance().getGson()
                .fromJson(jsonObject, UserResponseBody.class);
        return UserRosterDtoProcessor.processUserBody(response);

    }

    public static BaseMessage parseRoomInteractionPush(String payload) throws ChimeSDKPushPayloadMissingException {
        JsonObject jsonObject = parsePushPayload(payload);
        RoomInteraction interaction = GsonProvider.getInstance().getGson()
                .fromJson(jsonObject, RoomInteraction.class);
        return RoomInteractionMapper.toEntity(interaction);
    }

    /**
     * Uses the same processRoom mapping as RoomNotifyHandler, so pushed rooms and socket room
     * notices produce the same RoomDetails shape.
     */
    public static RoomDetails parseRoomPush(String payload) throws ChimeSDKPushPayloadMissingException {
        JsonObject jsonObject = parsePushPayload(payload);
        Room room = GsonProvider.getInstance().getGson()
                .fromJson(jsonObject, Room.class);
        return RoomsDtoProcessor.processRoom(room);
    }

    protected static JsonObject parsePushPayload(String payload) throws ChimeSDKPushPayloadMissingException {
        JsonObject jsonObject;
        JsonParser parser = new JsonParser();
        // Gson throws on malformed JSON, and getAsJsonObject throws if the top level is not an
        // object; neither is turned into ChimeSDKPushPayloadMissingException.
        jsonObject = parser.parse(payload).getAsJsonObject();
        // Any payload with a missing key is rejected, carrying the element's id, which must then
        // be present. Example: a payload holding missing and id "r1" throws with id r1.
        if (jsonObject.has("missing")) {
            String id = jsonObject.get("id").getAsString();
            throw new ChimeSDKPushPayloadMissingException("Element is missing", id);
        }
        return jsonObject;
    }

    /**
     * Handles one type of inbound message received on the socket.
     */
    protected abstract class InboundHandler {
        /**
         * Receives the raw socket message; each implementation casts it to the message class it is
         * registered for in subscribeInbound.
         */
        public abstract void handle(ChimeMessage message);
    }

    /**
     * A TypedInboundHandler decodes the ChimeMessage into a BaseMessage entity prior to
     * handling.
     */
    protected abstract class TypedInboundHandler extends InboundHandler {
        /**
         * Receives the entity already converted in handle.
         */
        protected abstract void handleEntity(BaseMessage entity);

        @Override
        public void handle(ChimeMessage message) {
            // Every typed handler shares this one mapper, so each subclass casts the resulting
            // BaseMessage to the type its listener method expects.
            BaseMessage entity = ChimeMessageMapper.toRoomInteraction(message);
            handleEntity(entity);
        }
    }

    /**
     * CredentialRefresher is a callback interface that provides a hook to manage ChimeAuthCredential lifecycles.
     * It is used by refreshCredential to obtain an updated credential for a message.
     * If the credential cannot be refreshed, the refresh method should return false.
     */
    public interface CredentialRefresher {
        /**
         * Attempt to refresh the credential containing the auth token used to connect to Chime.
         * Auth tokens are provided via the setAuthCredential method.
         *
         * @return Whether or not the credential was successfully refreshed.
         * @param client The client whose credential is refreshed.
         */
        boolean refresh(ChimeClient client);
    }

    /**
     * The handlers call these methods once per registered listener for each routed message, on the
     * inbound thread made in subscribeInbound.
     */
    public interface ChimeClientListener {
        void onChatMessage(FlaggedEntry message);

        void onChatLeft(VideoMessage message);
        void onRoomLeft(TextContent message);

        void onChatInvited(GroupMessage message);
        void onRoomInvited(RoomRoleUpdate message);

        void onRosterChanged(TextMessage message);
        void onRoomMuted(ImageMessage message);

        void onPresenceChanged(PresenceEntity presence);
        void onRoomUpdated(RoomDetails room);

        void onRoomInteraction(AudioMessage message);

        void onTyping(KeyValue message);

        void onUnsupportedClient(AppVersionInfo unsupported);
    }

    /**
     * Async requests use this type for results and, through ErrorCallback, for failures.
     */
    public interface ResponseCallback<C> extends ErrorCallback {
        void onResponse(C response);
    }

    public interface ErrorCallback {
        void onError(Exception e);
    }

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Default ignore callback for fire and forget messages, logs a warning instead
     */
    private static class FireAndForgetCallback implements ErrorCallback {
        private final Logger2 logger;
        private FireAndForgetCallback(Logger2 logger) {
            this.logger = logger;
        }
        /**
         * The error is logged as a warning and goes no further, so the caller of a fire-and-forget
         * send never sees it.
         */
        public void onError(Exception e) {
            logger.warning("ChimeClient", "Error on fire and forget", e);
        }
    }
}
