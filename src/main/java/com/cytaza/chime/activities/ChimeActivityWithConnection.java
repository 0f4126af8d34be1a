package com.cytaza.chime.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.cytaza.chime.R;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.services.ChimeSharedClientService;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;

/**
 * Base Activity class to handles connecting to a service and establishing
 * a connection to the chime servers. This <b>must</b> be implemented by individual
 * Activities using the ChimeClient as the callback for connect, disconnect,
 * and connection lost events are defined here.
 */
public abstract class ChimeActivityWithConnection extends ChimeActivity {

    /**
     * Reference to a Handler object that will be used to schedule
     * retries to connect whenever the connection fails or drops.
     */
    protected Handler handler;

    /**
     * Reference to the scheduled retry Runnable that will
     * be canceled when a connection succeeds.
     */
    protected Runnable retryRunnable;

    /**
     * Reference to the ChimeClient, initially empty until the service has
     * been bound to an connected to.
     */
    protected ChimeClient chimeClient;

    /**
     * Reference to the ChimeSharedClientService that will be used to
     * manage making changes to the app's connection to chime.
     */
    protected ChimeSharedClientService sharedClientService;

    /**
     * Callback that will be executed by the service to
     * process various connection events.
     */
    protected ChimeSharedClientService.ConnectListener clientCallback;

    /**
     * ServiceConnection will handle connecting the Context to
     * the {@link com.cytaza.chime.services.ChimeSharedClientService}.
     */
    protected ServiceConnection serviceConnection;


    /**
     * Reference to the current Snackbar instance. This Activity handles
     * showing the user that the connection is lost, but they can retry
     * connecting. This will be set to null once the connection is
     * successful.
     */
    protected Snackbar snackbar;

    /**
     * Reference to the dialog that tells the user they should connect to a network
     */
    protected AlertDialog networkDialog;

    /**
     * Flag for keeping track of whether or not we're bound to the service.
     */
    protected boolean bound = false;

    /**
     * The delay in seconds between each subsequent call to retryRunnable
     */
    protected int retryDelaySeconds = 1;

    /**
     * Use the support version of LocalBroadcastManager because it gives better backwards
     * compatiblity.
     */
    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Tracker that is flushed when the activity is destroyed.
     */
    protected MixpanelTracker cleanupHelper;

    /**
     * Helper that checks whether an app update is available or required.
     */
    private UpdateCheckUtils networkHelper;

    /**
     * Lazily built component of this activity.
     */
    private ActivityComponent component;



    /**
     * Sets up the broadcast manager, the retry handler and the update helper.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        handler = new Handler();
        networkHelper = UpdateCheckUtils.getInstance(this);
        launchOnboardingIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A required update sends the user to the update screen and finishes this activity, so it
        // never binds to the service in that case.
        if (networkHelper.isUpdateNecessary2()) {
            startActivity(IntentUtils.createUpdateIntent(this, false));
            finish();
        } else {
            bindToService();
        }
    }

    protected void launchOnboardingIfNeeded() {
        boolean optionalUpdateAvailable = networkHelper.isOptionalUpdateAvailable();
        // The optional update screen is launched only when an update is available and
        // isRefreshRequired() is false.
        if (optionalUpdateAvailable && !networkHelper.isRefreshRequired()) {
            startActivity(IntentUtils.createUpdateIntent(this, true));
        }
    }

    @Override
    public void onStop() {
        // The pending retry is cancelled before unbinding so that a delayed reconnect cannot bind
        // the service again after the activity has stopped.
        cancelScheduledRetry();
        unbindFromService();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // cleanupHelper is set by ActivityMembersInjector, so injection must have run before the
        // activity is destroyed.
        cleanupHelper.flush();
        super.onDestroy();
    }

    protected void bindToService() {
        serviceConnection = createServiceConnection();
        bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Performs cleanup processing to unbind from the service
     */
    protected void unbindFromService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is called only while bound. The listener is removed first so the service stops
        // delivering connection events to this activity.
        if (bound && serviceConnection != null) {
            if (sharedClientService != null) {
                sharedClientService.unregisterConnectListener(clientCallback);
                clientCallback = null;
            }
            logger.debug("ChimeActivityWithConnection", "Unbinding from service.");
            unbindService(serviceConnection);
        }
        // Both fields are reset even when nothing was bound, so this method is safe to call
        // repeatedly.
        serviceConnection = null;
        bound = false;
    }

    /**
     * Public api method to retry connecting, for example when the user
     * chooses to retry by clicking the snackbar.
     */
    public void retryConnection() {
        // sharedClientService is assigned before onConnectedToService sets bound, so it is
        // non-null here whenever bound is true.
        if (serviceConnection != null && bound) {
            sharedClientService.disconnect();
        }
        // A user-requested retry restarts the backoff at one second. If a retry is already
        // pending, scheduleRetry leaves that one in place.
        retryDelaySeconds = 1;
        scheduleRetry();
    }

    /**
     * Attempt to reconnect and bind to the service, which should then retry connecting.
     */
    synchronized protected void reconnect() {
        //unbind from service
        unbindFromService();

        //rebind, which initiates reconnect
        bindToService();
    }

    /**
     * Callback method when the shared connection has been initiated.
     */
    protected void onClientConnected() {
        //reset state
        retryDelaySeconds = 1;
        logger.debug("ChimeActivityWithConnection", "Client connected.");
        // getChimeClient still returns null for this client unless bound is true.
        chimeClient = sharedClientService.getClient();

        // The snackbar and dialog fields are cleared so that a later connection loss creates and
        // shows them again. The show methods only build new ones when the field is null.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        // Listeners read the boolean extra CONNECTION_STATUS. It is true here and false in
        // onBadConnectionEvent.
        Intent i = new Intent("CLIENT_CONNECTION_STATUS_CHANGE");
        i.putExtra("CONNECTION_STATUS", true);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Callback method when the shared connection has been terminated.
     */
    protected void onClientConnectionLost() {
        logger.debug("ChimeActivityWithConnection", "Client connection lost");
        chimeClient = null;
    }

    /**
     * This Activity will show a snackbar (or a network dialog) showing that there was an
     * error connecting. The user will have the option to retry connecting.  This lifecycle
     * method is called anytime the service or server could not be reached or confirm the
     * incoming connection or the server has dropped the connetion.
     */
    protected void onBadConnectionEvent() {
        Intent i = new Intent("CLIENT_CONNECTION_STATUS_CHANGE");
        i.putExtra("CONNECTION_STATUS", false);
        localBroadcastManager.sendBroadcast(i);
        // Unbinding unregisters clientCallback, so this connection produces no further events
        // before the retry rebinds.
        unbindFromService();
        onClientConnectionLost();
        logger.verbose("ChimeActivityWithConnection", "onBadConnectionEvent");
        // When the session reports the network as disabled, the blocking dialog is shown instead
        // of the snackbar. A retry is scheduled either way.
        if (!session.isNetworkDisabled()) {
            showConnectionLostSnackbar();
        } else {
            showNetworkRequiredDialog();
        }
        scheduleRetry();
    }

    /**
     * Show the user a Snackbar saying that the connection is lost, or a Toast
     * when there is no view to attach it to.
     */
    protected void showConnectionLostSnackbar() {
        // Only one snackbar exists at a time. It stays on screen indefinitely until
        // onClientConnected or a click on Retry dismisses it.
        if (snackbar == null) {
            View coordinatorLayout = findViewById(R.id.coordinator);
            // This falls back to the content root when the layout has no coordinator view.
            if (coordinatorLayout == null) {
                coordinatorLayout = findViewById(android.R.id.content);
            }
            if (coordinatorLayout != null) {
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.chime_activity_with_connection_base_connection_lost), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.chime_activity_with_connection_base_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar = null;
                                retryConnection();
                            }
                        });
                snackbar.show();
            } else {
                // No snackbar is stored on this path, so every bad connection event shows the
                // toast again.
                Toast.makeText(this, R.string.chime_activity_with_connection_base_connection_lost, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Show the user a dialog that tells them to connect to a network
     */
    protected void showNetworkRequiredDialog() {
        if (networkDialog == null) {
            networkDialog = new AlertDialog.Builder(this, R.style.ChimeAlertDialog)
                            .setCancelable(false)
                            .setTitle(R.string.network_connection_required_title)
                            .setMessage(R.string.network_connection_required_message)
                            .setNegativeButton(R.string.network_connection_required_exit_button, null)
                            .setPositiveButton(R.string.network_connection_required_settings_button, null)
                            .create();
            // AlertDialog creates its buttons on show(), so getButton returns them only after this
            // call. Setting listeners directly on the buttons also keeps a click from dismissing
            // the dialog.
            networkDialog.show();
            networkDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is not finished. It stays in the back stack behind the home
                    // screen.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
            });
            networkDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent wifiSettingsIntent = IntentFactory.createSettingsIntent();
                    startActivity(wifiSettingsIntent);
                }
            });
        }
    }

    /**
     * Check if there is a delayed retry scheduled to connect to the server.
     *
     * @return true if there is a scheduled retry handler, and false otherwise.
     */
    synchronized protected boolean isRetryScheduled() {
        return handler != null && retryRunnable != null;
    }

    /**
     * Cancel a scheduled retry if it is currently scheduled.
     */
    synchronized protected void cancelScheduledRetry() {
        if (isRetryScheduled()) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * Schedule a delayed retry to attempt rebinding to the chime service.
     */
    synchronized protected void scheduleRetry() {
        // At most one retry is pending, so repeated bad connection events do not stack callbacks.
        if (!isRetryScheduled()) {
            // The activity unbinds before waiting so that reconnect starts from an unbound state.
            unbindFromService();
            logger.verbose("ChimeActivityWithConnection", "Scheduling connection retry in " + retryDelaySeconds + " seconds");

            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared before reconnecting so a failure during reconnect can
                    // schedule the next retry.
                    retryRunnable = null;

                    // Delays grow 1, 2, 4, 8, 16 seconds and then stay at 16. A value of 16 is
                    // above 8 and is no longer doubled.
                    if (retryDelaySeconds <= 8) {
                        retryDelaySeconds = retryDelaySeconds * 2;
                    }

                    reconnect();
                }
            };

            // The delay is converted to milliseconds, for example 16 seconds becomes 16000 ms.
            handler.postDelayed(retryRunnable, retryDelaySeconds * 1000);
        }
    }

    protected Intent createServiceIntent() {
        return new Intent(this, ChimeSharedClientService.class);
    }

    protected void onConnectedToService() {
        // bound becomes true only once the binder has been received, not when bindService is
        // called.
        bound = true;
        logger.debug("ChimeActivityWithConnection", "Connected to service.");

        clientCallback = new ChimeSharedClientService.ConnectListener() {
            @Override
            public void onConnected() {
                onClientConnected();
            }

            @Override
            public void onConnectionLost() {
                logger.error("ChimeActivityWithConnection", "Connection is lost.");
                onBadConnectionEvent();
            }

            @Override
            public void onConnectError(ChimeSDKException e1) {
                logger.error("ChimeActivityWithConnection", "Client connect failed.", e1);
                onBadConnectionEvent();
            }
        };

        // connectWithListener is called only when a service instance was obtained.
        if (sharedClientService != null) {
            sharedClientService.connectWithListener(clientCallback);
        }
    }

    protected void onDisconnectedFromService() {
        // onServiceDisconnected runs when the service's process dies, not on unbind. Clearing
        // serviceConnection stops unbindFromService from calling unbindService afterwards.
        bound = false;
        serviceConnection = null;
        logger.debug("ChimeActivityWithConnection", "Disconnected from service.");
    }

    protected ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The binder is expected to be the service's own LocalBinder, as it is for a
                // service in the same process.
                ChimeSharedClientService.LocalBinder binder=(ChimeSharedClientService.LocalBinder)service;
                if(binder!=null) {
                    sharedClientService = binder.getService();
                    onConnectedToService();
                } else {
                    logger.error("ChimeActivityWithConnection","Connected to service, but binder is null!");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                onDisconnectedFromService();
            }
        };
    }

    public ChimeClient getChimeClient() {
        // While unbound this returns null, even if chimeClient still holds a client.
        return bound ? this.chimeClient : null;
    }

    protected String getResourceString(final int resId) {
        return getString(resId);
    }

    public static class ActivityModule {
    }

    public interface ActivityComponent extends ChimeActivity.ActivityComponent {
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        // The component is built once, on first use, with the parent activity's component as its
        // parent.
        if (component == null) {
            component = ChimeComponent.builder()
                    .setComponent((ChimeActivity.ActivityComponent) super.getComponent())
                    .build();
        }

        return component;
    }

    @Override
    public Object get() {
        return getComponent();
    }
}
