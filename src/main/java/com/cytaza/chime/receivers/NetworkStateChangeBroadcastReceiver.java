/*
 * Asks the current activity to retry its connection when the device's connectivity changes. Each
 * broadcast injects the logger through a lazily built component, acts only on CONNECTIVITY_ACTION,
 * and drops the component afterwards. The current activity comes from ChimeApplication and is told
 * to retry only if it is a ChimeActivityWithConnection.
 */
package com.cytaza.chime.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.activities.ChimeActivityWithConnection;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;

public class NetworkStateChangeBroadcastReceiver extends BroadcastReceiver {

    NetworkStateChangeComponent component;
    Logger2 logger;

    private final String tag = "NetworkStateChangeBroadcastReceiver";

    /**
     * Cached in the field so that one broadcast builds the component once; onReceive clears the
     * field at the end.
     */
    private NetworkStateChangeComponent getComponent(Context context) {
        if (component == null) {
            component = DaggerNetworkStateChangeBroadcastReceiverComponent.builder()
                .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
                .module(new NetworkStateChangeModule(context))
                .build();
        }
        return component;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before the logger call below.
        getComponent(context).inject(this);

        String action = intent.getAction();

        // Any other action still goes through injection but causes nothing else.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            logger.verbose(tag, "Network state changed; triggering service reset.");
            resetActivityService(context);
        }

        component = null;
    }

    /**
     * If there is no activity, or it is not a ChimeActivityWithConnection, nothing changes.
     */
    protected void resetActivityService(Context context) {
        Activity activity = getActivity(context);

        if (activity != null) {
            if (activity instanceof ChimeActivityWithConnection) {
                ChimeActivityWithConnection connectedActivity = (ChimeActivityWithConnection) activity;
                connectedActivity.retryConnection();
            }
        }
    }

    /**
     * Protected so a subclass can supply the activity another way; here it is the activity that
     * ChimeApplication reports as current.
     */
    protected Activity getActivity(Context context) {
        ChimeApplication applicationContext = (ChimeApplication) context.getApplicationContext();
        return applicationContext.getCurrentActivity();
    }

    public interface NetworkStateChangeComponent {
        void inject(NetworkStateChangeBroadcastReceiver networkStateChangeReceiver);
    }

    public static class NetworkStateChangeModule extends ContextModule {
        public NetworkStateChangeModule(Context context) {
            super(context);
        }
    }
}
