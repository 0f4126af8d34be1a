package com.cytaza.chime.model;

import android.accounts.Account;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.collect.Maps;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKInvalidAuthException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestTimeoutException;
import com.cytaza.chime.sync.SyncUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Manages user presence subscriptions and caches received presence values in a cache. See {@link
 * PresenceCache}.
 */
public class PresenceModel {

  public interface PresenceUpdateListener {

    void onPresenceUpdated(Map<String, PresenceEntity.Presence> presences);
  }

  private final LocalBroadcastManager localBroadcastManager;
  private final PresenceCache presenceCache;
  private final Logger2 logger;
  private final ChimeClient presenceClient;
  private final WatchFailureHandler watchErrorListener;
  private final Handler handler;
  private final BroadcastReceiver presenceReceiver;
  private PresenceUpdateListener listener;
  /**
   * These fields are volatile because the delayed runnable calls sendWatchRequest on the handler
   * without holding this object's lock.
   */
  private volatile boolean active;
  private volatile Set<String> watchedUsers = Collections.emptySet();
  private volatile Runnable pendingWatch;
  private volatile long lastWatchTime = 0;

  public PresenceModel(
      final Context context,
      final WatchFailureHandler watchErrorListener,
      final PresenceCache presenceCache,
      final LocalBroadcastManager localBroadcastManager,
      final Handler handler,
      final Logger2 logger) {
    this.presenceClient = ChimeClient.getInstance(context);
    this.watchErrorListener = watchErrorListener;
    this.presenceCache = presenceCache;
    this.localBroadcastManager = localBroadcastManager;
    this.handler = handler;
    this.logger = logger;
    // Caches every entry of the PRESENCE bundle before notifying, so the listener reads the new
    // values. A broadcast without that extra throws NullPointerException.
    this.presenceReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(final Context context, final Intent intent) {
        final Bundle presences = intent.getBundleExtra("PRESENCE");
        cachePresence(presences);
        notifyListener(presences.keySet());
      }
    };
  }

  public synchronized void setListener(final PresenceUpdateListener listener) {
    this.listener = listener;
  }

  /**
   * Instructs the model to keep the cached and streamed presences up to date until stopListening()
   * is called.
   */
  public synchronized void startListening() {
    localBroadcastManager.registerReceiver(presenceReceiver, new IntentFilter("PRESENCE_UPDATE"));
    active = true;
    // Sends the watch skipped while not active, such as a refresh after a reconnect.
    if (!watchedUsers.isEmpty()) refreshWatch();
  }

  /**
   * Instructs the model to stop updating its cache. This method should be called before the
   * listener object is discarded to prevent leaking it. You may use startListening() at a later
   * time to resume the flow of updates.
   */
  public synchronized void stopListening() {
    localBroadcastManager.unregisterReceiver(presenceReceiver);
    active = false;
  }

  /**
   * Sends a watch request for the currently watched users.
   */
  public synchronized void refreshWatch() {
    watch(watchedUsers);
  }

  /**
   * Subscribes for presence updates and sends the presence updates to the listener.
   *
   * @param users the set of users being watched
   */
  public synchronized void watch(final Set<String> users) {
    // Stored even while not active, so startListening can send it, and before scheduling, so
    // notifyListener below and later broadcasts filter against the new set.
    watchedUsers = users;
    if (!active) {
      logger.debug("PresenceModel", "Not active, skipping watch.");
      return;
    }

    // Only the latest set gets sent: a still-queued request for an older set is cancelled first.
    if (pendingWatch != null) {
      handler.removeCallbacks(pendingWatch);
      pendingWatch = null;
    }

    // Allows at most one request per 300 ms of uptime. Example: a last send at 1000 and a call at
    // 1120 give a delay of 180, so the send runs at 1300. lastWatchTime starts at 0, so the first
    // call sends at once.
    final long throttle = 300;
    final long sinceLast = uptimeMillis() - lastWatchTime;
    final long delay = throttle - sinceLast;
    if (delay <= 0) {
      sendWatchRequest(users);
    } else {
      // Never cleared after it runs. A later watch then removes a callback that is no longer
      // queued, which has no effect.
      pendingWatch =
          new Runnable() {
            @Override
            public void run() {
              sendWatchRequest(users);
            }
          };
      handler.postDelayed(pendingWatch, delay);
    }

    // feed current values (if cached) to the listener
    notifyListener(users);
  }

  /**
   * Stamps lastWatchTime even when disconnected, so a skipped send still starts a new 300 ms
   * window. SDK exceptions are logged and not rethrown.
   */
  private void sendWatchRequest(final Set<String> users) {
    lastWatchTime = uptimeMillis();

    if (presenceClient.isConnected()) {
      try {
        presenceClient.watchUsers(users, watchErrorListener);
        logger.verbose("PresenceModel", "Watching:");
        for (final String user : users) {
          logger.verbose("PresenceModel", "\u00A0\u00A0" + user);
        }
      } catch (final ChimeSDKException e) {
        logger.warning("PresenceModel", "Encountered error while trying to send watch request", e);
      }
    }
  }

  private long uptimeMillis() {
    return SystemClock.uptimeMillis();
  }

  private synchronized void cachePresence(final Bundle presences) {
    for (final String userId : presences.keySet()) {
      presenceCache.putPresence(userId, (PresenceEntity.Presence) presences.get(userId));
    }
  }

  /**
   * Reports only users in the current watch set that have a cached presence, so the map may be
   * empty. Presences stay cached even when no listener is set.
   */
  protected synchronized void notifyListener(final Set<String> userIds) {
    if (listener == null) {
      logger.warning("PresenceModel", "No OnPresenceUpdatedListener set; dropping presence update.");
    } else {
      final Map<String, PresenceEntity.Presence> presenceMap = Maps.newHashMap();
      for (final String userId : userIds) {
        if (watchedUsers.contains(userId)) {
          final PresenceEntity.Presence presence = presenceCache.getPresence(userId);
          if (presence != null) {
            presenceMap.put(userId, presence);
          }
        }
      }
      listener.onPresenceUpdated(presenceMap);
    }
  }

  /**
   * Auth failures and timeouts drop the cached token and request a new one; other errors are only
   * logged. Nothing is refreshed when there is no account.
   */
  static class WatchFailureHandler implements ChimeClient.ErrorCallback {

    private final Context context;
    private final SyncUtils authManager;
    private final Logger2 logger;

    WatchFailureHandler(final Application context, final SyncUtils authManager, final Logger2 logger) {
      this.context = context;
      this.authManager = authManager;
      this.logger = logger;
    }

    @Override
    public void onError(Exception e) {
      if (e instanceof ChimeSDKInvalidAuthException
          || e instanceof ChimeSDKRequestTimeoutException) {
        logger.info(
            "PresenceModel", "Auth token is invalid, asking for refresh", e);
        // The sent auth token is invalid, clear any cached ones and request a fresh one
        final Account account = AccountUtils.getAccount(context);
        if (account != null) {
          // Invalidated first so that getCredential does not hand back the same cached token.
          authManager.invalidateToken(account);
          authManager.getCredential(account);
        }
      } else {
        logger.warning("PresenceModel", "Failed to update watch.", e);
      }
    }
  }
}
