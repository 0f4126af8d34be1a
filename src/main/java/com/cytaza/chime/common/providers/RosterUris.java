/*
 * Builds the content URIs for users and domains under a roster authority, and defines the numeric
 * report types. The authority is taken from a resource, with a fixed fallback, when the object is
 * constructed. The two base URIs are fixed after that, and each per-user URI is created by
 * appending the user ID to the users URI.
 */
package com.cytaza.chime.common.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.cytaza.chime.common.R;

public class RosterUris {
    private final String authority;
    private final Uri usersUri;
    private final Uri domainsUri;

    /**
     * If the resource or the R class is missing, the hard-coded authority is used instead of
     * failing.
     */
    public RosterUris(final Context context) {
        String authority;
        try {
            authority = context.getString(R.string.chime_content_authority_roster);
        } catch (NoClassDefFoundError | Resources.NotFoundException e) {
            authority = "com.cytaza.chime.roster";
        }
        this.authority = authority;

        usersUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(this.authority)
                .path("users")
                .build();

        domainsUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(this.authority)
                .path("domains")
                .build();
    }

    public String getAuthority() {
        return authority;
    }

    public Uri getUsersUri() {
        return usersUri;
    }

    public Uri getDomainsUri() {
        return domainsUri;
    }

    public Uri getUserUri(final String userId) {
        return usersUri.buildUpon()
                .appendPath(userId)
                .build();
    }

    public enum ReportType {
        MESSAGE(1),
        PROFILE(2),
        SPAM(3);

        private final int value;

        private ReportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike the other fromValue methods, an unknown code returns null here, so callers must
         * check for null.
         */
        public static ReportType fromValue(final int value) {
            for (ReportType e : ReportType.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
