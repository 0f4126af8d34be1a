/*
 * Process-wide helper that asks the Android sync framework to sync content authorities for each
 * account of the app's account type. It also clears stored sync timestamps. getInstance creates
 * one instance from the application context. The constructor resolves the account type from a
 * string resource and takes three authorities from the roster, conversation and attachment URI
 * helpers. Each request method turns its names, or its defaults, into boolean extras and calls
 * ContentResolver.requestSync once per matching account.
 */
package com.cytaza.chime.persistence.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ResourceUtils;

public class SyncManager {
  private final String expeditedAuthority;
  private final AccountManager accountManager;
  private final String accountType;
  private final String uploadAuthority;
  private final String downloadAuthority;
  /**
   * Created lazily in getInstance, which is synchronized on the class so only one instance is
   * built.
   */
  private static SyncManager instance;
  private final SharedPreferences preferences;

  public static synchronized SyncManager getInstance(Context context) {
    if (instance == null) {
      // The kept instance is built on the application context, not on the caller's context.
      instance = new SyncManager(context.getApplicationContext());
    }
    return instance;
  }

  protected SyncManager(Context context) {
    RosterUris rosterUris = new RosterUris(context);
    ConversationUris conversationUris = new ConversationUris(context);
    AttachmentUris attachmentUris = new AttachmentUris(context);

    accountManager = AccountManager.get(context);
    // The account type string is looked up by the resource name chime_account_type within this
    // package.
    accountType = context.getString(
        ResourceUtils.findResourceId(context.getPackageName(), "string", "chime_account_type")
    );
    // The roster authority serves expedited syncs, the conversation authority serves uploads, and
    // the attachment authority serves downloads.
    expeditedAuthority = rosterUris.getAuthority();
    uploadAuthority = conversationUris.getAuthority();
    downloadAuthority = attachmentUris.getAuthority();
    preferences = context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
  }

  public void requestUpload(String... names) {
    // With no names the extras are upload=true and force=true.
    requestSync(uploadAuthority, buildExtras(names, "upload", "force"));
  }

  public void requestExpeditedSync(String... names) {
    requestSync(expeditedAuthority, buildExtras(names, "expedited", "force"));
  }

  public void requestDownload(String... names) {
    // With no names only force=true is sent.
    requestSync(downloadAuthority, buildExtras(names, "force"));
  }


  // Each given name (or each default name when none are given) becomes a true flag in the extras
  private Bundle buildExtras(String[] names, String... defaultNames) {
    Bundle bundle = new Bundle();
    // Given names replace the defaults instead of adding to them. For example,
    // requestExpeditedSync("roster") sends only roster=true, without expedited or force.
    for (String name : names.length > 0 ? names : defaultNames) {
      bundle.putBoolean(name, true);
    }
    return bundle;
  }

  private void requestSync(String authority, Bundle bundle) {
    // When no account has this type, no sync is requested. Otherwise each account gets its own
    // request with the same extras.
    for (Account account : accountManager.getAccountsByType(accountType)) {
      ContentResolver.requestSync(account, authority, bundle);
    }
  }

  public void clearSyncTimes() {
    // Removes the roster and conversation sync markers in one edit. apply updates the in-memory
    // values at once and writes them to disk asynchronously.
    preferences.edit()
        .remove("roster_sync_before")
        .remove("roster_sync_since")
        .remove("roster_last_sync")
        .remove("roster_last_sync_verified")
        .remove("conversations_sync_before")
        .remove("conversations_sync_since")
        .remove("conversations_last_sync")
        .apply();
  }
}
