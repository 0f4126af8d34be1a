/*
 * Records sync requests, tracks running syncs and informs status listeners, and widens change
 * notification to observers registered below the notified path, all as a ContentResolver shadow.
 * requestSync keeps Robolectric's own bookkeeping and also queues each request in a list that
 * same-package code reads. setActive is the only way the running set changes, and it drives the
 * listener callbacks that isSyncActive answers to. All three collections are static, so reset must
 * run between tests; each is guarded by its own lock.
 */
package com.cytaza.chime;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's sync framework, the part Robolectric leaves out: it queues the app's sync requests
 * for AppHost to run through the sync adapter services, keeps which syncs are running, and tells
 * the app's status listeners when that changes (as Android's ContentService does), and hands a
 * change to the observers under the changed URI. Registered for
 * every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class HostSyncFramework extends ShadowContentResolver {
    /**
     * Each entry is {account, authority, extras}, in request order; package-private so other test
     * code in this package can take them.
     */
    static final List<Object[]> requests = new ArrayList<>();
    private static final Set<String> active = new HashSet<>();
    private static final List<Object[]> listeners = new ArrayList<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // Calls the parent first, so Robolectric's per-account sync state still records the
        // request alongside this queue.
        ShadowContentResolver.requestSync(account, authority, extras);
        synchronized (requests) {
            requests.add(new Object[]{account, authority, extras});
        }
    }

    /**
     * Android's ContentService also notifies the observers registered under the notified URI (a
     * change of the provider's root reaches a loader of its rooms); Robolectric only those at it.
     */
    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        // The parent reaches only observers at the notified URI; the loop below adds those
        // registered under it.
        super.notifyChange(uri, observer, flags);
        // A URI with no path counts as the empty path, which widens the prefix below to "/" and so
        // reaches every observer of the authority.
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (ContentObserver below : observersUnder(uri.getAuthority(), path)) {
            // The observer that made the change is not notified a second time, matching how the
            // parent skips it.
            if (below != observer) {
                below.dispatchChange(false, uri);
            }
        }
    }

    /**
     * Returns the registered observers whose URI has the same authority and whose path starts with
     * the given path plus a slash. For example, notifying "/rooms" matches "/rooms/7" but not
     * "/rooms" itself or "/roomsX". Results are collected before any dispatch, so an observer that
     * registers during a callback does not disturb this iteration.
     */
    private static List<ContentObserver> observersUnder(String authority, String path) {
        List<ContentObserver> found = new ArrayList<>();
        try {
            // The parent keeps its registrations in a private static list, so it is read by
            // reflection; getField on each entry requires uri and observer to be public fields.
            java.lang.reflect.Field entries = ShadowContentResolver.class.getDeclaredField("contentObservers");
            entries.setAccessible(true);
            for (Object entry : (List<?>) entries.get(null)) {
                java.lang.reflect.Field uriField = entry.getClass().getField("uri");
                java.lang.reflect.Field observerField = entry.getClass().getField("observer");
                uriField.setAccessible(true);
                observerField.setAccessible(true);
                Uri registered = (Uri) uriField.get(entry);
                String registeredPath = registered.getPath() == null ? "" : registered.getPath();
                if (java.util.Objects.equals(authority, registered.getAuthority())
                        && registeredPath.startsWith(path.endsWith("/") ? path : path + "/")) {
                    found.add((ContentObserver) observerField.get(entry));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once rather than silently notifying
            // nobody.
            throw new IllegalStateException(e);
        }
        return found;
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        synchronized (active) {
            // The key joins the account name and authority with a slash, the same form setActive
            // writes.
            return active.contains(account.name + "/" + authority);
        }
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // The array itself is the handle: arrays compare by identity, so remove takes out exactly
        // this registration even if the same callback was added twice.
        Object[] handle = {mask, callback};
        synchronized (listeners) {
            listeners.add(handle);
        }
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (listeners) {
            listeners.remove(handle);
        }
    }

    /**
     * Updates the running set before calling listeners, so a listener that asks isSyncActive sees
     * the new state. Listeners are called even when the set did not change.
     */
    static void setActive(Account account, String authority, boolean running) {
        synchronized (active) {
            if (running) {
                active.add(account.name + "/" + authority);
            } else {
                active.remove(account.name + "/" + authority);
            }
        }
        List<Object[]> current;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a callback may add or
            // remove listeners without a ConcurrentModificationException or holding the lock.
            current = new ArrayList<>(listeners);
        }
        for (Object[] listener : current) {
            // Only listeners whose mask includes the ACTIVE bit are told; a mask of ACTIVE plus
            // PENDING has the bit set and is called, a PENDING-only mask is not.
            if (((Integer) listener[0] & ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) != 0) {
                ((SyncStatusObserver) listener[1]).onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
            }
        }
    }

    @Resetter
    public static void reset() {
        // Clears Robolectric's own state first, then the three static collections, so no request,
        // running sync or listener carries into the next test.
        ShadowContentResolver.reset();
        synchronized (requests) {
            requests.clear();
        }
        synchronized (active) {
            active.clear();
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
