/*
 * Process-wide credential refresher that ChimeClient can call when authentication fails.
 * getInstance lazily builds a single instance from the application context, a new SyncUtils and
 * the account. refresh reads the current credential and hands it to reauthenticate as the one that
 * failed. reauthenticate is synchronized, so concurrent callers run one at a time. A caller that
 * arrives after another thread has already replaced the credential returns true without
 * invalidating the token again.
 */
package com.cytaza.chime.sync;

import android.accounts.Account;
import android.content.Context;

import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKMalformedAuthException;

public class ReauthHelper implements ChimeClient.CredentialRefresher {
    final Logger2 logger = new Logger2();
    final SyncUtils credentialStore;
    final Account account;
    static ReauthHelper instance;

    protected ReauthHelper(SyncUtils credentialStore, Account account) {
        this.credentialStore = credentialStore;
        this.account = account;
    }

    /**
     * The class lock makes the lazy creation happen once; on later calls the context argument is
     * ignored and the existing instance is returned.
     */
    public static synchronized ReauthHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new ReauthHelper(new SyncUtils(appContext), getChimeAccount(appContext));
        }
        return instance;
    }

    @Override
    public boolean refresh(ChimeClient roomService) {
        return reauthenticate(roomService, credentialStore.getCredential(account));
    }

    protected synchronized boolean reauthenticate(ChimeClient roomService, ChimeAuthCredential failedCredential) {
        ChimeAuthCredential foundCredential = credentialStore.getCredential(account);
        // Example: threads A and B both read credential X and call refresh. A gets the lock,
        // invalidates the token and stores Y. B then finds Y, which differs from X, and returns
        // here. If either credential is null, the token is refreshed instead.
        if (failedCredential != null && foundCredential != null && !foundCredential.equals(failedCredential)) {
            logger.verbose("ReauthHelper", "bailing out because we already got refreshed");
            // we already got refreshed, so no need to re-auth again
            return true;
        } else {
            // get the new token and update the client
            credentialStore.invalidateToken(account);
            final ChimeAuthCredential credential = credentialStore.getCredential(account);

            if (credential == null) {
                logger.error("ReauthHelper", "Token refresh failed.");
                return false;
            } else if (roomService == null) {
                logger.error("ReauthHelper", "Token refresh succeeded, but client is null, so not proceeding.");
                return false;
            } else {
                try {
                    roomService.setAuthCredential(credential);
                    return true;
                } catch (ChimeSDKMalformedAuthException|ChimeSDKConnectFailedException e) {
                    logger.error("ReauthHelper", "Obtained a new token via refresh, but failed to set it on the client ", e);
                    return false;
                }
            }
        }
    }

    protected static Account getChimeAccount(Context context) {
        return AccountUtils.getAccount(context);
    }
}
