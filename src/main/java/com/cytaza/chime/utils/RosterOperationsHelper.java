/*
 * Runs roster operations against the roster content provider: flagging a user for abuse and
 * queuing an upload, looking up users by email, and listing domains. Every query and update goes
 * through the context's ContentResolver with URIs built by the RosterUris instance. The second
 * constructor lets a caller supply that RosterUris.
 */
package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.entity.UserEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterOperationsHelper {
    private final String tag = "RosterOperationsHelper";
    private final Context context;
    private final ContentResolver contentResolver;
    private final Logger2 logger = new Logger2();

    private final RosterUris rosterStore;

    public RosterOperationsHelper(Context context) {
        this(context, new RosterUris(context));
    }

    public RosterOperationsHelper(Context context, RosterUris rosterStore) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.rosterStore = rosterStore;
    }

    /**
     * The row is addressed by the email's user URI. An upload is requested only when exactly one
     * row changed, so an unknown email triggers no sync.
     */
    public void reportAbuse(RosterUris.ReportType reportType, String email) {
        logger.debug(tag, "Reporting abuse " + reportType + " for user " + email);

        ContentValues cv = new ContentValues();
        cv.put("_abuse_reported", reportType.getValue());

        // flag the row as locally updated so it gets uploaded
        cv.put("_ulocal", true);

        int updateCount = contentResolver.update(rosterStore.getUserUri(email), cv, null, null);

        if (updateCount == 1) {
            requestUpload();
        }
    }

    public void requestUpload() {
        SyncManager.getInstance(context).requestExpeditedSync("upload", "force");
    }

    public Map<String, UserEntity> getContactsByEmail(Collection<String> emails) {
        Uri uri = rosterStore.getUsersUri();

        // Builds one ? per email, joined by commas; for example, three emails give email IN
        // (?,?,?). The array below supplies the bound values in the same order, and an empty
        // collection gives email IN ().
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < emails.size(); i++) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }

        Map<String, UserEntity> contactsByEmail = new HashMap<>();

        final String[] participantIds = emails.toArray(new String[emails.size()]);
        Cursor cursor = contentResolver.query(uri,
                null,
                "email IN (" + placeholders + ")",
                participantIds,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    UserEntity user = ParticipantUtils.toChimeUser(cursor);
                    // Keys are the lower-cased email, so callers must lower-case before looking
                    // up. A later row with the same lower-cased email replaces an earlier one.
                    contactsByEmail.put(user.email.toLowerCase(), user);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return contactsByEmail;
    }

    public List<String> getDomains() {
        List<String> domains = new ArrayList<>();

        // Collects each row's domain column in cursor order. A null cursor or an empty result
        // yields an empty list.
        Cursor cursor = contentResolver.query(
                rosterStore.getDomainsUri(),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    domains.add(CursorUtils.getString(cursor, "domain"));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return domains;
    }
}
