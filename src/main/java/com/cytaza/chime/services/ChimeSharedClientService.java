/*
 * Keeps one chat client connection that bound components share. Callers bind through LocalBinder,
 * call connectWithListener, and then get onConnected, onConnectError or onConnectionLost on their
 * ConnectListener. Connecting runs on a private background HandlerThread. On success, a second
 * runnable on the callback looper marks the service connected and routes the client's events to
 * the inbound message processor; unless a token refresh is still pending, it also notifies the
 * listener and publishes presence. The client, connected and connecting fields are shared by the
 * worker thread, the callback looper and binder callers. If a token refresh is needed at creation,
 * the connect notification waits for the auth-refreshed local broadcast.
 */
package com.cytaza.chime.services;

import android.accounts.Account;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableList;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.AppVersionInfo;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.GroupMessage;
import com.cytaza.chime.sdk.entity.ImageMessage;
import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.TextMessage;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.VideoMessage;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.models.types.ChimePresenceType;
import com.cytaza.chime.sync.InboundMessageProcessor;
import com.cytaza.chime.sync.ReauthHelper;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;

import java.util.List;

import javax.inject.Inject;

public class ChimeSharedClientService extends Service {
    @Inject
    Logger2 logger;

    /**
     * Created in setupAfterConnect from the connected client and set to null in onDestroy. Every
     * event handler added in beginListeningForMessages calls into it, so it is created before
     * those handlers are registered.
     */
    protected InboundMessageProcessor messageDispatcher;
    protected ChimeClient client;
    /**
     * Holds one listener at a time, and a later connectWithListener call replaces it. Both a
     * connect error and a connection loss clear it after notifying, so callers must register again
     * to hear about a new attempt.
     */
    protected ConnectListener connectListener;
    /**
     * Volatile because the worker thread, the callback looper and binder callers read these flags,
     * and not all of those reads hold a lock.
     */
    protected volatile boolean connected = false;
    protected volatile boolean connecting = false;
    /**
     * Guards client, connected and connecting in the connect-complete runnable,
     * resetConnectionState, setupAfterConnect and onDestroy. It is a separate monitor from the one
     * the synchronized methods use, which is the service instance itself.
     */
    private final Object lock = new Object();

    /**
     * While true, setupAfterConnect does not call notifyConnected. The auth-refreshed broadcast
     * clears it and fires the notification if the client is already connected.
     */
    protected boolean tokenUpdatePending = false;
    /**
     * This is the looper of the thread that ran onCreate, or the main looper if that thread has
     * none. Connect success and connect errors are delivered here.
     */
    protected Looper callbackLooper;
    private Looper workerLooper;
    protected LocalBroadcastManager localBroadcastManager;
    protected BroadcastReceiver authReceiver;
    protected IntentFilter authFilter;

    private ServiceComponent component;

    public class SharedServiceModule extends ServiceModule {
        public SharedServiceModule() {
            super(ChimeSharedClientService.this);
        }
    }

    private HandlerThread handlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public ChimeSharedClientService getService() {
            return ChimeSharedClientService.this;
        }
    }

    /**
     * Builds the injection component on first use and caches it. The component joins the
     * application component with a module bound to this service.
     */
    private ServiceComponent getComponent() {
        if (component == null) {
            component = SharedClientServiceComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setModule(new SharedServiceModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come first, because the next line already uses the injected logger.
        getComponent().inject(this);
        logger.verbose("ChimeSharedClientService", "onCreate");

        // Starts the worker thread at background priority. The connect runnable that maybeConnect
        // posts runs on this thread's looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getName(), Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            workerLooper = handlerThread.getLooper();
        }

        // The check runs only when an account exists. If a refresh is needed, the pending flag
        // holds back connect notification until an ACTION_AUTH_REFRESHED broadcast arrives, and
        // the refresh work is started in its own service.
        if (getAccount() != null && getTokenUpdateChecker().isTokenRefreshNecessary()) {
            logger.verbose("ChimeSharedClientService", "We need to update our token on the backend before sending messages");
            tokenUpdatePending = true;
            startService(new Intent(this, RefreshTokenAfterUpdateIntentService.class));
        }

        callbackLooper = getCallbackLooper();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        authFilter = new IntentFilter(BroadcastActions.ACTION_AUTH_REFRESHED);

        // Clears the pending flag. If the client is already connected, it fires the notification
        // that setupAfterConnect held back. If not, setupAfterConnect will notify on its own
        // later, because the flag is now false.
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logger.verbose("ChimeSharedClientService", "Auth updated.");
                tokenUpdatePending = false;

                if (connected) {
                    logger.verbose("ChimeSharedClientService", "Auth is updated. Notifying listeners of connect and sending presence.");
                    notifyConnected();
                }
            }
        };

        localBroadcastManager.registerReceiver(authReceiver, authFilter);
    }

    @Override
    public void onDestroy() {
        logger.verbose("ChimeSharedClientService", "onDestroy");
        // Both listener sets are cleared before disconnect, so the disconnect below does not reach
        // the onDisconnected callback registered in maybeConnect. Client events also stop reaching
        // the processor that is being dropped.
        synchronized (lock) {
            if (client != null) {
                client.clearConnectionListeners();
                client.clearListeners();
            }

            messageDispatcher = null;

            disconnect();
        }

        // Quitting the looper drops any runnables still queued on the worker thread, such as a
        // connect attempt that has not started yet.
        if (handlerThread != null) {
            handlerThread.quit();
        }

        super.onDestroy();
    }

    /**
     * Unregisters the auth receiver first. If a client exists, it sends offline and unavailable
     * presence while connected, and then disconnects when either connected or still connecting. A
     * failed presence update is logged and does not prevent the disconnect.
     */
    public synchronized void disconnect() {
        logger.verbose("ChimeSharedClientService", "disconnectClient");

        try {
            localBroadcastManager.unregisterReceiver(authReceiver);
            if (client != null) {
                if (connected) {
                    try {
                        client.updateStatus(ChimePresenceType.Connectivity.OFFLINE, ChimePresenceType.Availability.UNAVAILABLE);
                    } catch (ChimeSDKClientNotConnectedException e) {
                        logger.error("ChimeSharedClientService", "Client not connected while trying to send presence", e);
                    } catch (ChimeSDKRequestFailedException e) {
                        logger.error("ChimeSharedClientService", "Encountered error while trying to send presence", e);
                    }
                }

                if (connected || connecting) {
                    client.disconnect();
                }
            }
        } catch (ChimeSDKClientNotConnectedException e) {
            logger.error("ChimeSharedClientService", "Thought we were connected, but weren't");
        }
    }

    /**
     * Replaces the listener, then handles one of three cases. If already connected with no refresh
     * pending, onConnected runs at once on the caller's thread. Otherwise, if credentials exist,
     * maybeConnect starts a connect and the listener hears back later. With no credentials, the
     * listener is not called at all.
     */
    public synchronized void connectWithListener(ConnectListener connectListener) {
        logger.verbose("ChimeSharedClientService", "registerConnectListenerAndConnect");
        this.connectListener = connectListener;

        if (connected && !tokenUpdatePending) {
            logger.verbose("ChimeSharedClientService", "was already connected");
            this.connectListener.onConnected();
        }
        else if (hasCredentials()) {
            logger.verbose("ChimeSharedClientService", "will try to connect");
            maybeConnect();
        }
    }

    /**
     * Clears the listener only when the caller passes the exact instance that is registered, so an
     * older caller cannot remove a newer listener.
     */
    public synchronized void unregisterConnectListener(ConnectListener listener) {
        if (this.connectListener == listener) {
            this.connectListener = null;
        }
    }

    /**
     * Returns null until the connect-complete runnable has set connected, so callers never get a
     * client that is still connecting.
     */
    public ChimeClient getClient() {
        return connected ? client : null;
    }

    /**
     * Because connecting is set only inside the worker runnable, two quick calls can both post a
     * runnable. The second one finds client already set and does nothing.
     */
    public synchronized void maybeConnect() {
        logger.verbose("ChimeSharedClientService", "maybeConnect");

        if (connecting || connected) {
            return;
        }

        // Connects on the worker thread and reports the result on the callback looper.
        postToLooper(new Runnable() {
            @Override
            public void run() {
                if (client == null) {
                    logger.verbose("ChimeSharedClientService", "in connect runnable");

                    // Set before the client is built, so maybeConnect calls that arrive during the
                    // attempt return at once.
                    connecting = true;
                    connected = false;

                    client = createClient();
                    client.setRefresher(ReauthHelper.getInstance(ChimeSharedClientService.this));
                    // Removes any connection listeners already on the instance that createClient
                    // returned, so the listener passed to connect below is the only one.
                    client.clearConnectionListeners();

                    logger.verbose("ChimeSharedClientService", "setting connection status listener on the client");

                    // On a dropped connection, the state reset sets client to null so the next
                    // maybeConnect builds a fresh client, and then the registered listener is told
                    // about the loss.
                    final ChimeClient.ConnectionListener clientConnectListener = new ChimeClient.ConnectionListener() {
                        @Override
                        public void onConnected() {
                            logger.verbose("ChimeSharedClientService", "Client has connected.");
                        }

                        @Override
                        public void onDisconnected() {
                            logger.error("ChimeSharedClientService", "Client connection has been lost.");
                            resetConnectionState();
                            notifyConnectionLost();
                        }
                    };

                    try {
                        // The stored credential is applied only when the client has no endpoint
                        // yet.
                        if (client.getEndpoint() == null) {
                            client.setAuthCredential(getCredential());
                        }

                        logger.verbose("ChimeSharedClientService", "now connecting");
                        client.connect(clientConnectListener);

                        // Measures latency to set the app-wide time offset. A failure here is only
                        // logged and does not fail the connect.
                        try {
                            long latency = client.measureLatency();
                            TimeUtils.setTimeOffset(latency);
                        } catch (Exception e) {
                            logger.error("ChimeSharedClientService", "Error getting offset ", e);
                        }

                        // Marking the service connected happens on the callback looper. If the
                        // client was reset in the meantime, for example by onDisconnected, the
                        // runnable returns without marking it connected.
                        postToLooper(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    if (client == null) {
                                        return;
                                    }
                                    connected = true;
                                }
                                logger.verbose("ChimeSharedClientService", "in connect complete runnable");
                                setupAfterConnect();
                            }
                        }, callbackLooper);
                    } catch (final ChimeSDKException ce) {
                        // The error is reported on the callback looper, and the state is reset
                        // right away so a later maybeConnect can retry with a new client.
                        postToLooper(new Runnable() {
                            @Override
                            public void run() {
                                notifyConnectError(ce);
                            }
                        }, callbackLooper);
                        resetConnectionState();
                    } finally {
                        // Runs on both paths. After a success, connected stays false until the
                        // callback runnable runs, so for a short gap both flags are false.
                        connecting = false;
                    }
                }
            }
        }, workerLooper);
    }

    /**
     * Setting client to null is what lets the next connect runnable create a new client instead of
     * returning early.
     */
    protected void resetConnectionState() {
        synchronized (lock) {
            connected = false;
            connecting = false;
            client = null;
        }
    }

    protected ChimeClient createClient() {
        return ChimeClient.getInstance(this);
    }

    /**
     * Captures the calling thread's looper and falls back to the main looper when that thread has
     * no looper.
     */
    protected Looper getCallbackLooper() {
        Looper looper = getCurrentLooper();
        if (looper == null) {
            looper = getMainThreadLooper();
        }
        return looper;
    }

    protected Looper getCurrentLooper() {
        return Looper.myLooper();
    }

    protected Looper getMainThreadLooper() {
        return Looper.getMainLooper();
    }

    /**
     * Creates a new Handler for each post. Runnables posted to the same looper run on its thread
     * in the order they were posted.
     */
    protected void postToLooper(Runnable runnable, Looper looper) {
        new Handler(looper)
                .post(runnable);
    }

    /**
     * The listener callback is posted to the main looper, while the presence update runs on the
     * current thread. The listener is read when the runnable runs, so one registered in between is
     * the one that gets called.
     */
    protected void notifyConnected() {
        logger.verbose("ChimeSharedClientService", "notifyConnectListenersOfConnectAndSendPresence");

        postToLooper(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onConnected();
                }
            }
        }, getMainLooper());

        updatePresence();
        tokenUpdatePending = false;
    }

    /**
     * After reporting the loss, the listener is cleared, so callers must call connectWithListener
     * again to follow the next connection.
     */
    protected void notifyConnectionLost() {
        logger.verbose("ChimeSharedClientService", "notifyConnectListenersOfConnectionLoss");
        postToLooper(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onConnectionLost();
                }

                connectListener = null;
            }
        }, getMainLooper());
    }

    /**
     * Holds lock so that a concurrent reset cannot set client to null while the processor and
     * handlers are being set up. Notification waits if a token refresh is still pending.
     */
    protected void setupAfterConnect() {
        synchronized (lock) {
            logger.verbose("ChimeSharedClientService", "setupAfterConnect");
            if (client != null) {
                if (messageDispatcher == null) {
                    messageDispatcher = new InboundMessageProcessor(this, client);
                }

                beginListeningForMessages();

                if (!tokenUpdatePending) {
                    logger.verbose("ChimeSharedClientService", "Did not need to wait for reauth before firing connect; now firing it.");
                    notifyConnected();
                }
            }
        }
    }

    /**
     * Clears existing handlers first so repeated setup does not stack duplicates. Most events go
     * to messageDispatcher. Typing updates go out as a local broadcast, and unsupported-client
     * notices go out as a regular broadcast.
     */
    protected void beginListeningForMessages() {
        logger.verbose("ChimeSharedClientService", "beginListeningForMessages");
        if (client != null) {
            client.clearListeners();
            client.addListener(new ChimeClient.ChimeClientListener() {
                @Override
                public void onChatMessage(FlaggedEntry flaggedEntry) {
                    messageDispatcher.handleMessage(flaggedEntry);
                }

                @Override
                public void onRoomLeft(TextContent textContent) {
                    messageDispatcher.handleRoomSync(textContent);
                }

                @Override
                public void onChatInvited(GroupMessage groupMessage) {
                    messageDispatcher.handleParticipantsAdded(groupMessage);
                }

                @Override
                public void onChatLeft(VideoMessage videoMessage) {
                    messageDispatcher.handleRoomUpdate(videoMessage);
                }

                @Override
                public void onRosterChanged(TextMessage textMessage) {
                    messageDispatcher.handleMuteUpdate(textMessage);
                }

                @Override
                public void onRoomMuted(ImageMessage imageMessage) {
                    messageDispatcher.handleMuteUpdate(imageMessage);
                }

                @Override
                public void onRoomInvited(RoomRoleUpdate roomRoleUpdate) {
                    messageDispatcher.handleRoleUpdate(roomRoleUpdate);
                }

                @Override
                public void onRoomInteraction(AudioMessage audioMessage) {
                    messageDispatcher.handleParticipantsChange(audioMessage);
                }

                @Override
                public void onRoomUpdated(RoomDetails roomDetails) {
                    messageDispatcher.handleRoomNotify(roomDetails);
                }

                @Override
                public void onTyping(KeyValue keyValue) {
                    LocalBroadcastManager.getInstance(ChimeSharedClientService.this).
                            sendBroadcast(IntentUtils.createTypingUpdateIntent(keyValue));
                }

                @Override
                public void onPresenceChanged(PresenceEntity presenceEntity) {
                    messageDispatcher.handlePresence(presenceEntity);
                }

                @Override
                public void onUnsupportedClient(AppVersionInfo appVersionInfo) {
                    Intent versionUpdateInfoIntent = IntentFactory.createVersionIntent(appVersionInfo);
                    // Sent with Context.sendBroadcast, so unlike the typing update it is not
                    // limited to this process's local broadcast manager.
                    sendBroadcast(versionUpdateInfoIntent);
                }
            });
        }
    }

    /**
     * Fetches the user's own record from the server. An active user gets online presence, and an
     * inactive user starts the sign-out service. With no credential it does nothing, and with no
     * client it only logs.
     */
    protected void updatePresence() {
        logger.verbose("ChimeSharedClientService", "logoutInactiveOrSetPresence");
        try {
            ChimeAuthCredential credential = getCredential();
            if (credential != null && client != null) {
                final String chimeUserId = credential.getChimeUserId();
                client.getUsersAsync(ImmutableList.of(chimeUserId),
                        new ChimeClient.ResponseCallback<TimestampedValue<List<UserEntity>>>() {
                            @Override
                            public void onResponse(TimestampedValue<List<UserEntity>> timestampedUsers) {
                                // Exactly one user is expected for the single requested id. Any
                                // other count, including zero, is only logged.
                                if (timestampedUsers.value.size() == 1) {
                                    UserEntity user = timestampedUsers.value.get(0);
                                    if (user.active) {
                                        setOnlinePresence();
                                    } else {
                                        // Force logout
                                        startService(IntentUtils.createSignOutIntent(ChimeSharedClientService.this));
                                    }
                                } else {
                                    logger.wtf("ChimeSharedClientService", "Got more than one user back for ourselves!");
                                }
                            }


                            @Override
                            public void onError(Exception e) {
                                logger.error("ChimeSharedClientService", "encountered error fetching my user.", e);
                            }
                        });
            } else if (client == null) {
                logger.error("ChimeSharedClientService", "Client not initialized while trying to send presence");
            }
        } catch (ChimeSDKClientNotConnectedException e) {
            logger.error("ChimeSharedClientService", "Client not connected while trying to send presence", e);
        }
    }


    /**
     * Publishes online and available presence. Both SDK failures are logged and not rethrown.
     */
    protected void setOnlinePresence() {
        logger.verbose("ChimeSharedClientService", "setPresence");
        try {
            if (client != null) {
                client.updateStatus(ChimePresenceType.Connectivity.ONLINE, ChimePresenceType.Availability.AVAILABLE);
            }
        } catch (ChimeSDKClientNotConnectedException e) {
            logger.error("ChimeSharedClientService", "Client not connected while trying to send presence", e);
        } catch (ChimeSDKRequestFailedException e) {
            logger.error("ChimeSharedClientService", "Encountered error while trying to send presence", e);
        }
    }

    /**
     * Runs on the callback looper. The listener is cleared even when none was registered.
     */
    protected void notifyConnectError(ChimeSDKException ce) {
        if (connectListener != null) {
            connectListener.onConnectError(ce);
        }
        connectListener = null;
    }

    protected boolean hasCredentials() {
        return getCredential() != null;
    }

    protected ChimeAuthCredential getCredential() {
        return AccountUtils.getCredential(this);
    }

    protected Account getAccount() {
        return AccountUtils.getAccount(this);
    }

    protected UpdateCheckUtils getTokenUpdateChecker() {
        return UpdateCheckUtils.getInstance(this);
    }

    public interface ServiceComponent {
        void inject(ChimeSharedClientService service);
    }

    /**
     * onConnected may arrive synchronously from connectWithListener or later on the main looper.
     * onConnectError arrives on the callback looper, and onConnectionLost on the main looper.
     */
    public interface ConnectListener {
        void onConnected();

        void onConnectError(ChimeSDKException ce);

        void onConnectionLost();
    }
}
