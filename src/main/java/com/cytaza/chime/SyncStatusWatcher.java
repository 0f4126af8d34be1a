/*
 * Turns sync status callbacks into change-only notifications. Each callback rechecks whether sync
 * for the account and authority is running, and calls the listener only when the answer differs
 * from the last one seen.
 */
package com.cytaza.chime;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

/**
 * Notifies a listener whenever the sync of the account and authority turns active or inactive.
 */
public class SyncStatusWatcher implements SyncStatusObserver {
    protected final String authority;
    protected final Account mAccount;
    protected final SyncListener mListener;
    /**
     * Starts at false, so a sync already running at the first callback is reported as a change to
     * true, while an idle one is not reported.
     */
    private boolean mActive = false;

    public SyncStatusWatcher(Account account, String authority, SyncListener listener) {
        this.authority = authority;
        mAccount = account;
        mListener = listener;
    }

    @Override
    public void onStatusChanged(int which) {
        // With a null account, every callback does nothing.
        if (mAccount != null) {
            boolean syncActive = ContentResolver.isSyncActive(mAccount, authority);
            if (syncActive != mActive) {
                mActive = syncActive;
                // The listener runs synchronously on whichever thread delivered the status
                // callback.
                mListener.onSyncActiveChanged(syncActive);
            }
        }
    }

    public interface SyncListener {
        void onSyncActiveChanged(boolean isActive);
    }
}
