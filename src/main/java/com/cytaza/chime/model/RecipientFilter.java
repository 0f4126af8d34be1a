/*
 * Builds recipient suggestions for a picker as an Android Filter. performFiltering gathers active
 * local users matching the text, contact addresses under the account's domains, the typed text
 * joined with each domain, and, unless localOnly, rooms from a directory query. Each match becomes
 * both a Suggestion and a RecipientEntry, and the two lists travel together in a Pair inside
 * FilterResults. publishResults unpacks that Pair for the FilterListener. selectedUsers and
 * excludedEmails are read on every filtering run, so changing them affects the next results.
 */
package com.cytaza.chime.model;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.widget.Filter;

import com.android.ex.chips.RecipientEntry;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.activities.ChimeActivityWithConnection;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.RosterOperationsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecipientFilter extends Filter {

    /**
     * Null until setListener is called; while null, publishResults drops every result.
     */
    protected FilterListener listener;

    protected final ChimeActivityWithConnection activity;
    protected final RosterUris chimeUris;
    protected final ContentResolver resolver;
    protected final RosterOperationsHelper accounts;

    // These values may change after the filter has been created
    protected List<String> selectedUsers;
    /**
     * Addresses left out of the contact and domain-built suggestions; null means nothing is
     * excluded.
     */
    protected List<String> excludedEmails;
    /**
     * isSelf calls equals on this value, so it must not be null once filtering runs.
     */
    protected final String selfEmail;
    protected final String displayName; // user's display name
    /**
     * When true, the directory room query is skipped; the flag is also passed through to the
     * listener.
     */
    protected final boolean localOnly;

    protected final ConversationUris directoryUris;

    public RecipientFilter(ChimeActivityWithConnection activity,
                           ContentResolver resolver,
                           String userEmail, String userDisplayName,
                           boolean localOnly) {
        this.activity = activity;
        this.chimeUris = new RosterUris(activity);
        this.directoryUris = new ConversationUris(activity);
        this.resolver = resolver;
        this.accounts = new RosterOperationsHelper(activity, chimeUris);
        this.selfEmail = userEmail;
        this.displayName = userDisplayName;
        this.localOnly = localOnly;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * These ids are removed from local user matches and joined as the filterUserList for the
     * directory query; while null, nothing is removed and the directory query returns an empty
     * list.
     */
    public void setSelectedUsers(final List<String> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public void setExcludedEmails(final List<String> excludedEmails) {
        this.excludedEmails = excludedEmails;
    }

    /**
     * Refreshes person suggestions by filtering with an empty string.
     */
    public void refresh() {
        // Runs the filtering synchronously on the calling thread rather than through filter().
        // Empty text means the local query has no text clause, so every active user not removed is
        // suggested, and no domain-built address passes the email pattern.
        publishResults("", performFiltering(""));
    }

    @Override
    protected FilterResults performFiltering(CharSequence filterText) {
        FilterResults results = new FilterResults();
        List<String> domains = accounts.getDomains();

        List<UserEntity> matches = Collections.emptyList();
        if (filterText != null) {
            // The local users, minus self and selected users, form a new ArrayList that the later
            // steps append to.
            matches = removeExcluded(queryLocalRecipients(filterText.toString()));
        }
        List<String> emailMatches = queryEmailMatches(filterText, domains);

        // Add any email addresses found in the contacts
        for (String email : emailMatches) {
            UserEntity entity = new UserEntity();
            entity.email = email;
            matches.add(entity);
        }

        // Add email addresses for the work domain(s)
        if (filterText != null) {
            for (String domain : domains) {
                String email = filterText + "@" + domain;
                if (isEmailAddress(email) && !existsInLocalStore(email)
                        && !isExcluded(email) && !emailMatches.contains(email)) {
                    UserEntity entity = new UserEntity();
                    entity.email = email;
                    matches.add(entity);
                }
            }
        }

        // Entries are added in the same order as suggestionsList, users first and rooms after, so
        // the two lists line up position by position.
        ImmutableList.Builder<RecipientEntry> disambiguationList = ImmutableList.builder();
        for (UserEntity match : matches) {
            disambiguationList.add(RecipientEntry.constructEntry(
                    ParticipantUtils.getDisplayName(activity, match, false, false),
                    true,
                    match.externalId, match.title, match.department, null));
        }

        List<RoomModel> directoryUsers = new ArrayList<>();
        if (!localOnly) {
            directoryUsers = queryDirectory(filterText);

            for (RoomModel roomModel : directoryUsers) {
                disambiguationList.add(RecipientEntry.constructEntry(
                        roomModel.roomSubject,
                        true,
                        roomModel.roomId));
            }
        }

        // Collections2.transform gives a lazy view; the Suggestions are only created when the
        // ImmutableList builder copies them below.
        final Collection<Suggestion> groups = Collections2.transform(directoryUsers,
                new Function<RoomModel, Suggestion>() {
                    @Override
                    public Suggestion apply(RoomModel roomModel) {
                        return new Suggestion(roomModel);
                    }
                });

        final Collection<Suggestion> suggestions = Collections2.transform(matches,
                new Function<UserEntity, Suggestion>() {
                    @Override
                    public Suggestion apply(UserEntity match) {
                        return new Suggestion(match, false);
                    }
                });

        ImmutableList<Suggestion> suggestionsList = ImmutableList.<Suggestion>builder()
                .addAll(suggestions)
                .addAll(groups)
                .build();

        results.values = new Pair<ImmutableList<Suggestion>,
                        ImmutableList<RecipientEntry>>(
            suggestionsList,
                disambiguationList.build()
        );
        // Counts only user matches, so a result holding only directory rooms reports zero.
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence filterText, FilterResults results) {
        // Do not make callbacks if performFiltering didn't publish results
        // or nobody is listening.
        if (results.values == null || listener == null) {
            return;
        }
        // This cast holds because performFiltering always stores this Pair type in results.values.
        @SuppressWarnings("unchecked")
        Pair<ImmutableList<Suggestion>, ImmutableList<RecipientEntry>> filterResults
                = (Pair<ImmutableList<Suggestion>, ImmutableList<RecipientEntry>>) results.values;

        this.listener.onResults(localOnly, filterText, filterResults.first, filterResults.second);
    }

    /**
     * Queries the active users in the local chime datastore, narrowed by the
     * filter string if one is provided.
     */
    protected List<UserEntity> queryLocalRecipients(String filterText) {
        // Only active users are returned; any text clause is joined to this condition with AND.
        String selection = "active=1";
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(filterText)) {
            SearchQuery.WhereClause clause = SearchQuery.buildClause(filterText);
            selection += ( " AND " + clause.selection);
            selectionArgs = clause.selectionArgs;
        }

        String sortOrder = ParticipantUtils.getParticipantSortOrder();

        Uri uri = chimeUris.getUsersUri();
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

        List<UserEntity> users = new ArrayList<UserEntity>();

        // A null cursor yields an empty list; the cursor is closed after all rows are read.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    users.add(ParticipantUtils.toChimeUser(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return users;
    }

    protected List<String> queryEmailMatches(CharSequence filterText, final List<String> domains) {
        List<String> matches = new ArrayList<>();

        // Without READ_CONTACTS the result is empty, so the contact step adds nothing and the
        // domain step has no contact addresses to compare against.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return matches;
        }

        ArrayList<String> conditions = new ArrayList<String>();
        ArrayList<String> args = new ArrayList<String>();

        for (String domain : domains) {
            // For example, "ana" with domain "example.com" gives "%ana%@example.com", which
            // matches any contact address containing "ana" before "@example.com". Each domain adds
            // one LIKE condition and one argument, so placeholders and arguments stay aligned.
            String arg = "%" + filterText + "%" + "@" + domain;
            conditions.add(ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?");
            args.add(arg);
        }

        String selection = Joiner.on(" OR ").join(conditions);

        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, selection, args.toArray(new String[args.size()]), null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String email = CursorUtils.getString(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS);
                    // Each contact row costs one more users query through existsInLocalStore.
                    if (!existsInLocalStore(email) && !isExcluded(email)) {
                        matches.add(email);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return matches;
    }

    protected List<RoomModel> queryDirectory(CharSequence filterText) {
        List<RoomModel> results;

        // Both the text and selectedUsers must be non-null; otherwise an immutable empty list is
        // returned.
        if (filterText != null && selectedUsers != null) {
            Uri uri = directoryUris.getFilterRoomsUri();
            // For example, ["a", "b"] becomes "a,b".
            String users = Joiner.on(",").join(selectedUsers);

            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("filterText", filterText.toString())
                    .appendQueryParameter("filterUserList", users);

            Cursor c = resolver.query(builder.build(), null, null, null, null);
            results = new ArrayList<RoomModel>();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        results.add(RoomModel.fromCursor(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } else {
            results = ImmutableList.of();
        }
        return results;
    }

    /**
     * Checks whether an email address already exists in the local datastore.
     */
    protected boolean existsInLocalStore(String email) {
        Uri uri = chimeUris.getUsersUri();
        String[] args = {email};
        // Exact match on the email column; any row at all counts as existing, and a null cursor
        // counts as absent.
        Cursor cursor = resolver.query(uri, null, "email=?", args, null);
        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }

    /**
     * Removes the user themselves and already selected users from the list.
     */
    private List<UserEntity> removeExcluded(List<UserEntity> entries) {
        List<UserEntity> users = new ArrayList<UserEntity>();
        for (UserEntity entry : entries) {
            // The user's externalId is compared both with selfEmail and with the selectedUsers
            // entries.
            if (isSelf(entry.externalId) || isSelected(entry.externalId)) {
                continue;
            }
            users.add(entry);
        }
        return users;
    }

    private boolean isSelf(String email) {
        return selfEmail.equals(email);
    }

    private boolean isSelected(String email) {
        return selectedUsers != null && selectedUsers.contains(email);
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS, not just part of it.
     */
    private boolean isEmailAddress(String contact) {
        return Patterns.EMAIL_ADDRESS.matcher(contact).matches();
    }

    private boolean isExcluded(String email) {
        return excludedEmails != null && excludedEmails.contains(email);
    }

    /**
     * The suggestion and entry lists arrive in matching order, users before rooms.
     */
    public interface FilterListener {
        void onResults(
                boolean localOnly,
                CharSequence filterText,
                List<Suggestion> results,
                List<RecipientEntry> recipientEntryResults);
    }

    /**
     * Each constructor sets exactly one of userEntity, roomModel or roomDetails and leaves the
     * other two null. A room suggestion is never pending.
     */
    public static class Suggestion {
        public final UserEntity userEntity;
        public final RoomModel roomModel;
        public final RoomDetails roomDetails;
        public final boolean pending;

        public Suggestion(UserEntity userEntity, boolean pending) {
            this(userEntity, null, null, pending);
        }

        public Suggestion(RoomModel roomModel) {
            this(null, roomModel, null, false);
        }

        public Suggestion(RoomDetails roomDetails, boolean pending) {
            this(null, null, roomDetails, pending);
        }

        private Suggestion(UserEntity userEntity, RoomModel roomModel, RoomDetails roomDetails, boolean pending) {
            this.userEntity = userEntity;
            this.roomModel = roomModel;
            this.roomDetails = roomDetails;
            this.pending = pending;
        }
    }
}
