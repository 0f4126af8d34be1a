/*
 * Runs the roster sync for an account. onPerformSync checks backend compatibility, gets a
 * credential and connects the client. It then pushes local changes, first the current user's
 * profile and avatar and then pending abuse reports. Unless the extras contain an "upload" key, it
 * goes on to pull the roster. The pull reads and writes sync windows and timestamps in
 * AppPreferences, stores each organization whose tags contain the account's email domain along
 * with its users, and may request a conversation sync. Failures are mapped onto SyncResult
 * counters, and the finally block disconnects the client if it is still connected.
 */
package com.cytaza.chime.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.ReportInfo;
import com.cytaza.chime.sdk.entity.TagCollection;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKInvalidAuthException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.models.message.RosterMessage;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * RosterSyncAdapter keeps the user and roster data up to date.
 */
public class RosterSyncAdapter extends AbstractThreadedSyncAdapter {

    private final static String TAG = "ChimeRosterSyncAdapter";

    /**
     * Maps the stored report type to the server's report reason. Any type outside these three keys
     * yields null, which toAbuseReport turns into no report.
     */
    private final static Map<RosterUris.ReportType, ReportInfo.ReportReason> abuseTypeMap =
        ImmutableMap.of(
            RosterUris.ReportType.SPAM, ReportInfo.ReportReason.SPAM,
            RosterUris.ReportType.MESSAGE, ReportInfo.ReportReason.MESSAGE,
            RosterUris.ReportType.PROFILE, ReportInfo.ReportReason.PROFILE
        );

    private final RosterUris userUris;
    private final ConversationUris conversationUris;
    private final ChimeClient chimeClient;
    private final ContentResolver contentResolver;
    private final AppPreferences syncPreferences;
    private final SyncUtils rosterStore;
    private final Logger2 logger;
    private final UpdateCheckUtils backendCompatibility;
    /**
     * Package-visible and non-final so RosterSyncAdapterMembersInjector can set it after
     * construction. It is null until then, and the tracking methods dereference it.
     */
    MixpanelTracker mixpanel;

    /**
     * Window for the current roster pull; syncRoster sets both dates and resets them to null at
     * the end.
     */
    private Date syncStartDate;
    private Date syncEndDate;

    /**
     * Builds real collaborators from the context and passes true for autoInitialize.
     */
    public RosterSyncAdapter(Context context) {
        this(context, true, new RosterUris(context),
            new ConversationUris(context), ChimeClient.getInstance(context),
            context.getContentResolver(), AppPreferences.getInstance(context),
            new SyncUtils(context), new Logger2(),
            UpdateCheckUtils.getInstance(context));
    }

    /**
     * Takes every collaborator explicitly; the public constructor delegates here.
     */
    protected RosterSyncAdapter(Context context, boolean autoInitialize, RosterUris userUris,
                                ConversationUris conversationUris, ChimeClient client,
                                ContentResolver contentResolver, AppPreferences syncPreferences,
                                SyncUtils rosterStore, Logger2 logger,
                                UpdateCheckUtils backendCompatibility) {
        super(context, autoInitialize);
        this.userUris = userUris;
        this.conversationUris = conversationUris;
        this.chimeClient = client;
        this.contentResolver = contentResolver;
        this.syncPreferences = syncPreferences;
        this.rosterStore = rosterStore;
        this.logger = logger;
        this.backendCompatibility = backendCompatibility;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                                 ContentProviderClient client, SyncResult syncResult) {
        logger.debug(TAG, "Starting sync: " + extras);
        // An incompatible backend stops the sync at once and is counted as a conflict, before any
        // credential is read.
        if (backendCompatibility.isUpdateNecessary2()) {
            syncResult.stats.numConflictDetectedExceptions += 1;
            logger.warning(TAG, "Incompatible backend version detected");
            return;
        } else if (backendCompatibility.isTokenRefreshNecessary()) {
            rosterStore.invalidateToken(account);
        }

        // A null credential skips all network work and is counted as an auth exception.
        ChimeAuthCredential authCredential = rosterStore.getCredential(account, syncResult);
        if (authCredential != null) {
            try {
                // The credential is set before connecting, and the refresher is attached after the
                // connection.
                chimeClient.setAuthCredential(authCredential);
                chimeClient.connect();
                chimeClient.setRefresher(ReauthHelper.getInstance(getContext()));
                // The local pushes run before the roster pull, and they still run when only an
                // upload was requested.
                uploadPendingAvatar(authCredential.getChimeUserId());
                sendAbuseReports();

                // An "upload" key in extras, whatever its value, limits the sync to the pushes
                // above.
                if (!extras.containsKey("upload")) {
                    syncRoster(account, extras, authCredential,
                            extras.getBoolean("com.cytaza.chime.persistence.FULL_SYNC", false),
                            extras.getBoolean("ROSTER_REFRESH_ONLY", false),
                            extras.getBoolean("FAVOR_NEW_USERS", false));
                }
            } catch (ChimeSDKInvalidAuthException e) {
                // Invalid auth and response timeouts both count as I/O errors and invalidate the
                // account's token.
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Auth token is invalid (" + syncResult.stats.numIoExceptions +
                                        "), asking for refresh", e);
                rosterStore.invalidateToken(account);
            } catch (ChimeSDKResponseTimeoutException e) {
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Possible stale endpoints (" + syncResult.stats.numIoExceptions +
                                        "), asking for refresh", e);
                rosterStore.invalidateToken(account);
            } catch (ChimeSDKException e) {
                // Other SDK errors count as I/O errors but leave the token in place.
                syncResult.stats.numIoExceptions++;
                logger.warning(TAG, "Error syncing the roster (" + syncResult.stats.numIoExceptions +
                                        ")", e);
            } catch (PersistenceException e) {
                // Persistence failures and any other exception are both reported as database
                // errors.
                syncResult.databaseError = true;
                logger.warning(TAG, "Error connecting to content provider", e);
            } catch (Exception e) {
                syncResult.databaseError = true;
                logger.warning(TAG, "Unexpected exception", e);
            } finally {
                // The client is disconnected only if it is connected; a not-connected exception
                // raised during disconnect is ignored.
                try {
                    if (chimeClient.isConnected()) {
                        chimeClient.disconnect();
                    }
                } catch (ChimeSDKClientNotConnectedException e1) {
                }
            }
        } else {
            syncResult.stats.numAuthExceptions++;
            logger.error(TAG, "Auth token is not available");
        }
    }

    /**
     * Pushes local changes of the current user's record, uploading a pending avatar if there is one.
     *
     * @param userId the current user's Chime user ID
     */
    private void uploadPendingAvatar(String userId) throws ChimeSDKException, PersistenceException {
        Uri userUri = userUris.getUserUri(userId);
        // Only a row flagged _ulocal is pushed. If no row matches, nothing is sent or broadcast.
        String selection = "_ulocal != 0";
        Cursor cursor = contentResolver.query(userUri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String localUri = CursorUtils.getString(cursor, "local_avatar_uri");
                    UserEntity userEntity = ParticipantUtils.toChimeUser(cursor);
                    Intent intent = new Intent(BroadcastActions.ACTION_AVATAR_UPLOAD_PROGRESS);
                    LocalBroadcastManager broadcastManager =
                            LocalBroadcastManager.getInstance(getContext());
                    // With a local avatar path, listeners are told that the upload started, and
                    // the image is resolved to a URL that replaces the entity's avatar.
                    if (!Strings.isNullOrEmpty(localUri)) {
                        intent.putExtra("AVATAR_UPLOADING", true);
                        broadcastManager.sendBroadcast(intent);
                        userEntity.avatar = saveAvatar(localUri,
                                userUris.getUserUri(userId), CursorUtils.getInt(cursor,
                                        "temporary_avatar_file") == 1);
                    }
                    // The server's returned entity, when present, replaces the local one, so its
                    // avatar is the one stored below.
                    TimestampedValue<UserEntity> timestampedValue =
                            chimeClient.updateUser(userEntity);
                    if (timestampedValue != null) {
                        userEntity = timestampedValue.value;
                    }
                    ContentValues updatedValues = new ContentValues();
                    // Clearing _ulocal marks the row as pushed; the avatar column is written only
                    // when the avatar is non-null.
                    updatedValues.put("_ulocal", false);

                    if (userEntity.avatar != null) {
                        updatedValues.put("avatar", userEntity.avatar);
                    }

                    contentResolver.update(userUri, updatedValues, null, null);
                    // The finishing broadcast is sent even when no upload was started.
                    intent.putExtra("AVATAR_UPLOADING", false);
                    broadcastManager.sendBroadcast(intent);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Resolves the local image to a URL through rosterStore, writes that URL to the user row, and
     * clears the local path and the temporary flag. The temporary file is deleted only when
     * exactly one row was updated. The URL is returned either way.
     */
    private String saveAvatar(String localUri, Uri userUri,
                                     boolean temporaryFile) throws ChimeSDKException {
        String avatarUrl = rosterStore.resolveAvatarUrl(localUri);
        ContentValues contentValues = new ContentValues();
        contentValues.put("local_avatar_uri", "");
        contentValues.put("avatar", avatarUrl);
        contentValues.put("temporary_avatar_file", 0);

        if (contentResolver.update(userUri, contentValues, null, null) != 1) {
            logger.warning(TAG, "Failed to update user record");
        } else if (temporaryFile) {
            if (!rosterStore.deleteFile(localUri)) {
                logger.warning(TAG, "Failed to delete temporary file " + localUri);
            }
        }
        return avatarUrl;
    }


    /**
     * Sends one report per user row that is both locally changed and flagged with an abuse type,
     * then clears _ulocal on that row. An unknown type also resets _abuse_reported to 0 without
     * sending anything; a known type keeps the flag. A reportUser failure throws out of the loop,
     * so that row and every later row stay flagged.
     */
    private void sendAbuseReports() throws ChimeSDKException, PersistenceException {
        String selection = "_ulocal != 0 AND _abuse_reported != 0";
        Cursor cursor = contentResolver.query(userUris.getUsersUri(), null, selection, null, null);
        if (cursor != null) {
            int abuseType;
            String userId;
            try {
                if (cursor.moveToFirst()) {
                    do {
                        abuseType = CursorUtils.getInt(cursor, "_abuse_reported");
                        userId = CursorUtils.getString(cursor, "user_id");
                        ReportInfo reportInfo = toAbuseReport(abuseType, userId);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_ulocal", false);
                        if (reportInfo == null) {
                            contentValues.put("_abuse_reported", 0);
                            logger.warning(TAG, "Encountered unknown abuse type value: " + abuseType);
                        } else {
                            chimeClient.reportUser(reportInfo);
                        }
                        contentResolver.update(userUris.getUserUri(userId), contentValues, null, null);
                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns a report naming only this user, or null when the stored value maps to no known
     * reason.
     */
    private ReportInfo toAbuseReport(int abuseType, String userId) {
        ImmutableList users = ImmutableList.of(userId);
        RosterUris.ReportType reportType = RosterUris.ReportType.fromValue(abuseType);
        ReportInfo.ReportReason reportReason = abuseTypeMap.get(reportType);
        return (reportReason != null) ? new ReportInfo(users, reportReason) : null;
    }

    /**
     * Pulls the roster over a date window whose end date comes from preferences. For example, with
     * isFullSync false and a stored last-sync time T, the window starts at T and results are
     * sorted by UPDATED. With no stored time, the window starts at the epoch (new Date(0)) and
     * results are sorted by VERIFIED. favorsNewUsers makes the method use the separate verified
     * timestamp and always sort by VERIFIED.
     */
    private void syncRoster(Account account, Bundle extras, ChimeAuthCredential authCredential,
                            boolean isFullSync, boolean refreshOnly, boolean favorsNewUsers)
            throws ChimeSDKException, PersistenceException {
        Date lastSyncTimestamp;
        if (favorsNewUsers) {
            lastSyncTimestamp = syncPreferences.getRosterLastSyncVerified();
        } else {
            lastSyncTimestamp = syncPreferences.getRosterLastSync();
        }
        syncEndDate = syncPreferences.getRosterSyncBefore();
        syncStartDate = syncPreferences.getRosterSyncSince();
        String currentUserId = authCredential.getChimeUserId();

        // refreshOnly skips both the current-user refresh and the follow-up conversation sync.
        if (!refreshOnly) {
            refreshCurrentUser(currentUserId);
        }

        if (isFullSync || lastSyncTimestamp == null) {
            syncStartDate = new Date(0);
        } else {
            syncStartDate = lastSyncTimestamp;
        }

        RosterMessage.SortType sortType = ((lastSyncTimestamp == null) || favorsNewUsers) ?
                RosterMessage.SortType.VERIFIED : RosterMessage.SortType.UPDATED;
        TimestampedValue<List<TagCollection>> timestampedValue = chimeClient.getRoster(syncStartDate,
                syncEndDate, null, null, sortType);

        // A null result leaves both last-sync timestamps untouched.
        if (timestampedValue != null) {
            syncPreferences.setRosterSyncSince(syncStartDate);

            syncOrganizations(timestampedValue, account, authCredential);

            if (!refreshOnly) {
                requestConversationSync(account, extras, isFullSync);
            }

            // The server's createdAt time, not the device clock, becomes the next start point, and
            // it is stored in the slot that matches favorsNewUsers.
            if (favorsNewUsers) {
                syncPreferences.setRosterLastSyncVerified(timestampedValue.createdAt);
            } else {
                syncPreferences.setRosterLastSync(timestampedValue.createdAt);
            }

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("SYNC_PROGRESS_UPDATE"));
        }

        // The window fields and preferences are reset whether or not data came back; an exception
        // thrown above skips this reset.
        syncStartDate = null;
        syncEndDate = null;
        syncPreferences.setRosterSyncBefore(null);
        syncPreferences.setRosterSyncSince(null);
    }

    /**
     * Fetches only the current user and stores it; a null result is only logged.
     */
    private void refreshCurrentUser(String currentUserId) throws ChimeSDKException,
            PersistenceException {
        TimestampedValue<List<UserEntity>> usersTimestamp =
                chimeClient.getUsers(ImmutableList.of(currentUserId));
        if (usersTimestamp != null) {
            rosterStore.insertUsers(usersTimestamp.value, currentUserId);
        } else {
            logger.warning(TAG, "Failed to retrieve current user info");
        }
    }

    private void syncOrganizations(TimestampedValue<List<TagCollection>> timestampedValue,
                                     Account account, ChimeAuthCredential authCredential)
            throws PersistenceException {
        List<TagCollection> w2Orgs = timestampedValue.value;
        if (w2Orgs.size() > 0) {
            String email = account.name;

            // Match organizations by the domain part of the account name
            int i = email.lastIndexOf('@');
            if (i != -1) {
                email = email.substring(i + 1);
            }

            for (TagCollection tagCollection : w2Orgs) {
                if (tagCollection.containsTag(email)) {
                    logger.debug(TAG, "Storing organization ID " + tagCollection.externalId +
                                        " and name " + tagCollection.keyword);
                    syncPreferences.setOrganization(tagCollection.externalId);
                    syncPreferences.setOrganizationName(tagCollection.keyword);
                    syncPreferences.setUserCount(tagCollection.limit);

                    logger.debug(TAG, "Processing users for " + email);
                    List<UserEntity> users = tagCollection.tags;
                    rosterStore.insertDomains(tagCollection.names);
                    rosterStore.insertUsers(users, authCredential.getChimeUserId());
                    trackOrgSize(account, tagCollection.limit);
                    trackOrganization(tagCollection, authCredential.getChimeUserId());
                }
            }
        }
    }

    // Post a sync request for the conversation data
    private void requestConversationSync(Account account, Bundle extras, boolean isFullSync) {
        logger.debug(TAG, "Requesting conversation sync");
        Bundle bundle = new Bundle();
        // The manual and expedited flags ask the system to run the conversation sync promptly.
        // FULL_SYNC is carried over, and SHOW_NOTIFICATION is added only when it was set in the
        // incoming extras.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean("com.cytaza.chime.persistence.FULL_SYNC", isFullSync);
        if (extras.getBoolean("SHOW_NOTIFICATION", false)) {
            bundle.putBoolean("SHOW_NOTIFICATION", true);
        }

        String authority = conversationUris.getAuthority();
        ContentResolver.requestSync(account, authority, bundle);
    }

    /**
     * Identifies the analytics user by the id stored on the account, records the count both as
     * people properties and as a super property, and then flushes.
     */
    private void trackOrgSize(Account account, int orgSize) {
        logger.debug(TAG, "Tracking org size with Mixpanel, userCount: "+orgSize);
        String countString = String.valueOf(orgSize);
        AccountManager am = AccountManager.get(getContext());
        mixpanel.identify(AccountUtils.readUserId(am, account));
        mixpanel.setPeopleStringProperty("Org Size at Signup", countString);
        mixpanel.setPeopleProperty("Org Size", countString);
        JSONObject json = mixpanel.addJsonProperty(null, "Org Size", countString);
        mixpanel.registerSuperProperties(json);
        mixpanel.flush();
    }

    /**
     * Uses keyword as the organization name and falls back to the first entry of names when
     * keyword is null or empty. If both are empty, the keyword is sent as it is.
     */
    protected void trackOrganization(TagCollection w2Org, String userId) {
        String org = w2Org.keyword;
        if (Strings.isNullOrEmpty(org) &&
                w2Org.names != null && !Strings.isNullOrEmpty(w2Org.names.get(0))) {
            org = w2Org.names.get(0);
        }

        logger.debug(TAG, "Tracking org name with Mixpanel: "+org);
        mixpanel.identify(userId);
        mixpanel.setPeopleProperty("Organization", org);
        JSONObject json = mixpanel.addJsonProperty(null, "Organization", org);
        mixpanel.registerSuperProperties(json);
        mixpanel.flush();
    }


}
