/*
 * Backs a filterable suggestion list of users, local rooms and public chat rooms, filled first by
 * the local RecipientFilter and then by remote searches. When the filter delivers a pass,
 * SearchListener stores it through setResults. If the client is connected and the query is not
 * empty, it starts a remote user search and, unless there is an exact match or remote search is
 * suppressed, a public room search. Remote answers for a query that has since changed are dropped;
 * the rest are posted to the main thread, where mergeUsers or updateRooms splices them into the
 * items list and the index-aligned recipients list. getView then picks one of three row layouts
 * per item and binds its header, titles and avatars.
 */
package com.cytaza.chime.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.BaseRecipientAdapter;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.model.RecipientFilter;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.rest.ChatVisibility;
import com.cytaza.chime.sdk.util.CallableTask;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.GlideImageUtils;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.ViewUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps two parallel lists, items for the rows and recipients for the base class. Every update
 * rebuilds both together, so index i in one always pairs with index i in the other.
 */
public class SearchAdapter extends BaseRecipientAdapter implements Filterable {

    /**
     * Ordinals double as the adapter's view type ids, so this order fixes the values
     * getItemViewType returns, and getViewTypeCount reports all four constants.
     */
    private enum ViewType {
        USER_VIEW,
        ROOM_VIEW,
        CHAT_ROOM_VIEW,
        INVALID
    }

    final private Context context;
    final private LayoutInflater inflater;
    final private RecipientFilter filter;

    final private String participantsInvitedHint;
    final private String userHeaderText;
    final private String userInviteHeaderText;
    final private String publicRoomText;
    final private String privateRoomText;

    final private int regularTextColor;
    final private int greyTextColor;
    final private int orangeTextColor;

    final private float avatarSize;
    final private float dividerSize;

    final private boolean showHeaders;

    /**
     * Not final and protected, which is why SearchListener checks it for null before starting any
     * remote search.
     */
    protected ChimeClient searchManager;
    final private ChimeService roomSearcher;

    final private Logger2 logger;

    /**
     * Used to drop remote users and rooms that are already known locally, so only new ones are
     * added to the list.
     */
    final private SyncUtils userFilter;
    final private String currentUserId;

    /**
     * Chat rooms whose count reaches this value are disabled in isEnabled and labelled full in
     * bindChatRoomJoinText.
     */
    final private int maxRoomSize;
    /**
     * Bound to the main looper so that UsersUpdater and RoomsUpdater change the lists on the UI
     * thread.
     */
    final private Handler mainHandler;

    /**
     * Latest query from the filter; remote callbacks compare the text they were started with
     * against it to discard answers for older queries.
     */
    private CharSequence query;
    /**
     * Rows shown by the list; both this list and recipients stay null until the first filter
     * results arrive through setResults.
     */
    private List<RecipientFilter.Suggestion> items;
    private List<RecipientEntry> recipients;

    /**
     * When true, onResults skips the public room search but still runs the user search.
     */
    private boolean suppressRemoteSearch;

    /**
     * Caches resources, colours and service instances once, so they are not looked up again for
     * each row, and registers a SearchListener so every filter pass flows back into this adapter.
     */
    public SearchAdapter(Context context, RecipientFilter filter, boolean showHeaders) {
        super(context);

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.filter = filter;

        Resources res = context.getResources();
        this.avatarSize = res.getDimension(R.dimen.company_fragment_user_row_avatar_size);
        this.dividerSize = res.getDimension(R.dimen.conversations_fragment_room_row_group_avatar_divider_size);

        this.regularTextColor = ContextCompat.getColor(context, R.color.regular_text_color);
        this.orangeTextColor = ContextCompat.getColor(context, R.color.orange_text_color);
        this.greyTextColor = ContextCompat.getColor(context, R.color.grey_text_color);

        Resources stringRes = context.getResources();
        this.participantsInvitedHint = context.getString(R.string.conversation_options_fragment_participants_invited_hint_text);
        this.publicRoomText = stringRes.getString(R.string.conversation_content_fragment_search_model_public_room_text);
        this.privateRoomText = stringRes.getString(R.string.conversation_content_fragment_search_model_private_room_text);
        this.userHeaderText = stringRes.getString(R.string.conversation_content_fragment_search_model_user_header_text);
        this.userInviteHeaderText = stringRes.getString(R.string.conversation_content_fragment_search_model_user_invite_header_text);
        this.showHeaders = showHeaders;

        filter.setListener(new SearchListener(this));

        Context applicationContext = context.getApplicationContext();
        this.searchManager = ChimeClient.getInstance(applicationContext);
        this.roomSearcher = ChimeService.getInstance(applicationContext);
        this.logger = new Logger2();
        this.userFilter = new SyncUtils(applicationContext);
        this.currentUserId = AccountUtils.getUserId(applicationContext);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.suppressRemoteSearch = false;

        // Read once here, so later changes to the preference do not reach this adapter.
        this.maxRoomSize = AppPreferences.getInstance(applicationContext).getGroupMaxParticipants();
    }

    /**
     * Hands the base class the recipients list; it must stay index-aligned with items, which is
     * why setResults, mergeUsers and updateRooms each rebuild both lists.
     */
    @Override
    protected List<RecipientEntry> getEntries() {
        return this.recipients;
    }

    public List<RecipientFilter.Suggestion> getSuggestions() {
        return this.items;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * Checks fields in a fixed priority, user then room model then room details, so a suggestion
     * with more than one of them set is shown as the first match. The distinct ids let ListView
     * recycle a row only into the bind method of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        RecipientFilter.Suggestion item = this.items.get(position);

        if (item.userEntity != null) {
            return ViewType.USER_VIEW.ordinal();
        } else if (item.roomModel != null) {
            return ViewType.ROOM_VIEW.ordinal();
        } else if (item.roomDetails != null) {
            return ViewType.CHAT_ROOM_VIEW.ordinal();
        } else {
            return ViewType.INVALID.ordinal();
        }
    }

    /**
     * Example: with maxRoomSize 10, a chat room with count 10 cannot be clicked, while one with
     * count 9 defers to the base class. The same bound greys out the join label.
     */
    @Override
    public boolean isEnabled(int position) {
        RecipientFilter.Suggestion item = this.items.get(position);

        if (item.roomDetails != null && item.roomDetails.count >= maxRoomSize) {
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // getItemViewType only returns ViewType ordinals, so indexing values() with its result
        // stays in range.
        ViewType type = ViewType.values()[getItemViewType(position)];
        switch (type) {
            case USER_VIEW:
                view = bindUserRow(position, convertView);
                break;
            case ROOM_VIEW:
                view = bindRoomRow(position, convertView);
                break;
            case CHAT_ROOM_VIEW:
                view = bindChatRoomRow(position, convertView);
                break;
            case INVALID:
            default:
                view = createEmptyView();
                break;
        }

        return view;
    }

    // Helpers for building the various row views

    private View bindUserRow(int position, View convertView) {
        // Reuses the recycled row when given one; because view types are kept apart, it was
        // inflated from this same layout.
        View view = (convertView != null) ? convertView : this.inflater.inflate(R.layout.view_user_adapter_row, null);
        view.setBackgroundResource(R.color.chime_white);

        View spaceView = view.findViewById(R.id.user_adapter_row_space);

        TextView headerView = (TextView) view.findViewById(R.id.user_adapter_row_header);
        ImageView mutedView = (ImageView) view.findViewById(R.id.user_adapter_row_has_muted);
        TextView nameView = (TextView) view.findViewById(R.id.user_adapter_row_name);
        TextView titleView = (TextView) view.findViewById(R.id.user_adapter_row_title);
        ImageView avatarView = (ImageView) view.findViewById(R.id.user_adapter_row_avatar);
        Button leaveView = (Button) view.findViewById(R.id.user_adapter_row_leave_button);

        UserEntity user = this.items.get(position).userEntity;
        view.setTag(user.externalId);

        setHeaderVisibility(spaceView, position);
        bindUserHeader(headerView, position);
        hideMutedIcon(mutedView);
        bindUserName(nameView, user);
        // Passes imported as the stub flag and the inverse of active as the deleted flag, which
        // bindUserTitle uses to pick the title text.
        bindUserTitle(titleView, user.title, user.invited, user.imported, !user.active);
        ParticipantUtils.loadAvatar(this.context, avatarView, user, true, 1, false, this.avatarSize, this.avatarSize);
        hideLeaveButton(leaveView);

        return view;
    }

    private View bindRoomRow(int position, View convertView) {
        View view = (convertView != null) ? convertView : this.inflater.inflate(R.layout.view_search_room_adapter_row, null);
        view.setBackgroundResource(R.color.chime_white);

        Space spaceView = (Space) view.findViewById(R.id.room_adapter_row_space);

        TextView headerView = (TextView) view.findViewById(R.id.room_adapter_row_header);
        TextView titleView = (TextView) view.findViewById(R.id.room_adapter_row_title);
        TextView subtitleView = (TextView) view.findViewById(R.id.room_adapter_row_subtitle);
        View avatarView = view.findViewById(R.id.room_adapter_row_group_avatar_container);

        RoomModel room = this.items.get(position).roomModel;
        view.setTag(room.roomId);
        // The participant-based title is built even when the room has a subject, because
        // bindRoomSubtitle shows it for private rooms that have one.
        String synthesizedTitle = ParticipantUtils.buildRoomTitle(this.context, room.participants, room.roomType, this.currentUserId);

        setHeaderVisibility(spaceView, position);
        bindRoomHeader(headerView, position);
        bindRoomTitle(titleView, room.roomSubject, synthesizedTitle);
        bindRoomSubtitle(subtitleView, room.roomSubject, synthesizedTitle, room.isPublic);
        bindGroupAvatars(room, avatarView);

        return view;
    }

    private View bindChatRoomRow(int position, View convertView) {
        View view = (convertView != null) ? convertView : this.inflater.inflate(R.layout.view_search_chat_room_adapter_row, null);
        view.setBackgroundResource(R.color.chime_white);

        // Chat room rows use the same room row ids, looked up in their own layout.
        Space spaceView = (Space) view.findViewById(R.id.room_adapter_row_space);

        TextView headerView = (TextView) view.findViewById(R.id.room_adapter_row_header);
        TextView titleView = (TextView) view.findViewById(R.id.room_adapter_row_title);
        TextView joinView = (TextView) view.findViewById(R.id.room_adapter_row_join_text);

        RoomDetails room = this.items.get(position).roomDetails;
        view.setTag(room.externalId);

        setHeaderVisibility(spaceView, position);
        bindChatRoomHeader(headerView, position);
        // The label depends only on the member count compared with maxRoomSize.
        bindChatRoomJoinText(joinView, room.count);

        titleView.setText(room.name);

        return view;
    }

    private View createEmptyView() {
        return null;
    }

    // Helpers for setting the various parts of the views

    private void setHeaderVisibility(View view, int position) {
        // Shows the spacer only above the very first row, and only when headers are enabled.
        if (position == 0 && this.showHeaders) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a header at the first row, and where a non-invited user follows an invited one.
     * Example with headers on and [invited A, invited B, C]: row 0 shows userHeaderText, row 1
     * shows nothing and row 2 shows userInviteHeaderText. If C were at row 0, it would show
     * userInviteHeaderText. The text is set even when the header is hidden.
     */
    private void bindUserHeader(TextView view, int position) {
        RecipientFilter.Suggestion item = this.items.get(position);

        String headerText = this.userHeaderText;

        boolean show;
        if (!this.showHeaders) {
            show = false;
        } else {
            if (position == 0) {
                if (item != null && item.userEntity != null && !item.userEntity.invited) {
                    headerText = this.userInviteHeaderText;
                }

                show = true;
            } else {
                RecipientFilter.Suggestion prevItem = this.items.get(position - 1);

                if (item != null && item.userEntity != null && !item.userEntity.invited &&
                        prevItem != null && prevItem.userEntity != null && prevItem.userEntity.invited) {
                    headerText = this.userInviteHeaderText;
                    show = true;
                } else {
                    show = false;
                }
            }
        }

        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setText(headerText);
    }

    private void hideMutedIcon(ImageView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Users that ParticipantUtils reports as pending get grey names; all others get the regular
     * colour.
     */
    private void bindUserName(TextView view, UserEntity user) {
        view.setText(ParticipantUtils.getDisplayName(view.getContext(), user, false, false));

        if (ParticipantUtils.isPendingUser(user)) {
            view.setTextColor(this.greyTextColor);
        } else {
            view.setTextColor(this.regularTextColor);
        }
    }

    /**
     * Users who are not invited get no title. Invited stubs or deleted users keep their own title,
     * with an empty one turned into null before formatting. The colour is grey in every case.
     */
    private void bindUserTitle(TextView view, String title, boolean invited, boolean stub, boolean deleted) {
        // invited users that are neither stubs nor deleted show the invited hint text
        if (invited) {
            if (!stub && !deleted) {
                title = this.participantsInvitedHint;
            } else {
                title = TextUtils.isEmpty(title) ? null : title;
            }
        } else {
            title = null;
        }

        view.setText(NameFormatter.format(title));
        view.setTextColor(this.greyTextColor);
    }

    private void hideLeaveButton(Button view) {
        view.setVisibility(View.GONE);
    }

    /**
     * At position 0 the header shows whatever showHeaders is. Later it shows only when headers are
     * on and the previous row exists and is not a room model row, so the first room after rows of
     * another kind gets a header. Example: [user, room, room] shows a header on row 1 only.
     */
    private void bindRoomHeader(TextView view, int position) {
        if (position != 0 &&
                (this.items.get(position - 1) == null || this.items.get(position - 1).roomModel != null || !this.showHeaders)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the room's own subject and falls back to the participant-based title when the
     * subject is empty.
     */
    private void bindRoomTitle(TextView view, String realTitle, String synthTitle) {
        if (!TextUtils.isEmpty(realTitle)) {
            view.setText(NameFormatter.format(realTitle));
        } else {
            view.setText(NameFormatter.format(synthTitle));
        }
    }

    /**
     * For a private room with a subject, the title line already shows that subject, so the
     * subtitle shows the participant-based title instead.
     */
    private void bindRoomSubtitle(TextView view, String realTitle, String synthTitle, boolean publicRoom) {
        if (publicRoom) {
            // public room
            view.setText(this.publicRoomText);
        } else {
            if (TextUtils.isEmpty(realTitle)) {
                // room without a real title
                view.setText(this.privateRoomText);
            } else {
                // room with a real title
                view.setText(NameFormatter.format(synthTitle));
            }
        }
    }

    /**
     * Follows the same rule as bindRoomHeader, keyed on room details rows instead of room model
     * rows.
     */
    private void bindChatRoomHeader(TextView view, int position) {
        if (position != 0 &&
                (this.items.get(position - 1) == null || this.items.get(position - 1).roomDetails != null || !this.showHeaders)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts below maxRoomSize get the join text in orange; counts at or above it get the full
     * text in grey, matching the rows isEnabled turns off.
     */
    private void bindChatRoomJoinText(TextView view, int capacity) {

        if (capacity < this.maxRoomSize) {
            view.setText(R.string.conversations_fragment_room_search_subtitle_public);
            view.setTextColor(this.orangeTextColor);
        } else {
            view.setText(R.string.conversations_fragment_room_search_subtitle_public_full);
            view.setTextColor(this.greyTextColor);
        }
    }

    /**
     * Replaces the query, rows and recipients together from one filter pass. This drops any remote
     * rows merged for an earlier query, and the new query becomes the one later callbacks must
     * match.
     */
    protected void setResults(CharSequence query, List<RecipientFilter.Suggestion> items, List<RecipientEntry> recipientEntries) {
        this.query = query;
        this.items = items;
        this.recipients = recipientEntries;

        notifyDataSetChanged();
    }

    /**
     * Searches users remotely. Results for the current query are merged into the list on the
     * main thread.
     */
    protected void searchUsers(final CharSequence text) throws ChimeSDKClientNotConnectedException {
        // The list is not changed here; the query check only drops answers for a query that has
        // changed, and a match goes on to fetch the user records.
        this.searchManager.searchUsersAsync(text.toString(), new ChimeClient.ResponseCallback<TimestampedValue<List<String>>>() {
            @Override
            public void onResponse(TimestampedValue<List<String>> response) {
                if (text.equals(query)) {
                    try {
                        onUserSearchResult(response, text);
                    } catch (ChimeSDKClientNotConnectedException e) {
                        logger.debug("SearchAdapter",
                                "Not connected when attempting to search for " + text, e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure is only logged, and the list keeps the local results.
                logger.debug("SearchAdapter", "User search for " + text + " failed", e);
            }
        });
    }

    protected void onUserSearchResult(TimestampedValue<List<String>> response, final CharSequence text) throws ChimeSDKClientNotConnectedException {
        // A null id list means there is nothing to add.
        List<String> jids = response.value;
        if (jids == null) {
            return;
        }

        // Drops ids that SyncUtils already has, so only users missing locally are fetched.
        jids = Lists.newArrayList(Collections2.filter(jids, new Predicate<String>() {
            @Override
            public boolean apply(String jid) {
                return !userFilter.hasUser(jid);
            }
        }));

        // Skips the second request when every id was filtered out.
        if (!jids.isEmpty()) {
            this.searchManager.getUsersAsync(jids, new ChimeClient.ResponseCallback<TimestampedValue<List<UserEntity>>>() {
                @Override
                public void onResponse(TimestampedValue<List<UserEntity>> response) {
                    // Checked again because the query may have changed while the users were being
                    // fetched; only matching answers are posted.
                    if (text.equals(query)) {
                        mainHandler.post(new UsersUpdater(SearchAdapter.this, response.value));
                    }
                }

                @Override
                public void onError(Exception e) {
                    logger.debug("SearchAdapter", "User request for " + text + " failed", e);
                }
            });
        }
    }

    /**
     * Builds a recipient entry and a suggestion for each fetched user, in the same order, then
     * splices both into the current lists at the same offsets. This must run on the main thread,
     * which posting through UsersUpdater arranges.
     */
    protected void mergeUsers(List<UserEntity> response) {
        ImmutableList.Builder<RecipientEntry> recipientBuilder = ImmutableList.builder();
        for (UserEntity user : response) {
            recipientBuilder.add(RecipientEntry.constructEntry(ParticipantUtils.getDisplayName(this.getContext(), user, false, false), true, user.externalId, user.imported, !user.active, user.avatar));
        }

        // Collections2.transform returns a lazy view; the builder below copies it once into the
        // immutable list.
        Collection<RecipientFilter.Suggestion> newItems = Collections2.transform(response, new Function<UserEntity, RecipientFilter.Suggestion>() {
            @Override
            public RecipientFilter.Suggestion apply(UserEntity item) {
                RecipientFilter.Suggestion suggestion = new RecipientFilter.Suggestion(item, true);
                return suggestion;
            }
        });

        // offset becomes the first row that is pending or not invited. end becomes the first row
        // that is not invited, and the scan stops there, so invited rows before offset are always
        // kept in front.
        int offset = -1;
        int end = -1;
        for (int i = 0, len = items.size(); i < len; ++i) {
            RecipientFilter.Suggestion item = this.items.get(i);
            boolean invited = item.userEntity != null && item.userEntity.invited;
            if ((item.pending || !invited) && offset == -1) {
                offset = i;
            }
            if (invited) {
                continue;
            }
            end = i;
            break;
        }

        // The remote users replace the items between offset and end, ahead of the remaining
        // results.

        if (offset == -1) {
            // Reached when every row is invited and not pending, or when the list is empty; the
            // new users then go in at the very front.
            offset = 0;
        }

        if (end == -1) {
            end = offset;
        }

        // Worked example: items [invited A, invited B, C, D] (none remote) gives offset = end = 2,
        // so the result is [A, B, new users..., C, D]. A remote invited row at index 1 would set
        // offset = 1, and rows 1..end-1 would then be replaced. An empty list, or one made only of
        // invited rows, leaves end equal to offset, so the new users go in at offset and every old
        // row is kept.
        items = ImmutableList.<RecipientFilter.Suggestion>builder()
                .addAll(items.subList(0, offset))
                .addAll(newItems)
                .addAll(items.subList(end, items.size()))
                .build();
        // Uses the same offsets on recipients, so the two lists must be index-aligned for each
        // kept row to stay paired with its entry.
        recipients = ImmutableList.<RecipientEntry>builder()
                .addAll(recipients.subList(0, offset))
                .addAll(recipientBuilder.build())
                .addAll(recipients.subList(end, recipients.size()))
                .build();

        notifyDataSetChanged();
    }

    /**
     * Searches public rooms in the background. Results for the current query are posted to the
     * main thread.
     */
    protected void searchRooms(final CharSequence text) throws ChimeSDKClientNotConnectedException {
        // Runs the room search inside a CallableTask rather than on the calling thread, and passes
        // the list to showRooms only if the query is still current.
        new CallableTask<List<RoomDetails>>(new Callable<List<RoomDetails>>() {
            @Override
            public List<RoomDetails> call() throws Exception {
                return roomSearcher.searchRooms(
                        ChatVisibility.PUBLIC,
                        20,
                        null,
                        null,
                        text.toString()
                ).value;
            }
        }, new CallableTask.Callback<List<RoomDetails>>() {
            @Override
            public void onSuccess(List<RoomDetails> response) {
                if (text.equals(query)) {
                    showRooms(response);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure is only logged; rows already shown are left as they are.
                logger.debug("SearchAdapter", "Room search for " + text + " failed", e);
            }
        }).execute();
    }

    protected void showRooms(List<RoomDetails> response) {
        // Rooms already stored locally are left out.
        List<RoomDetails> newRooms = Lists.newArrayList(Collections2.filter(response, new Predicate<RoomDetails>() {
            @Override
            public boolean apply(RoomDetails chatRoom) {
                // Keeps a room only when getRoomId returns -1 for its external id.
                return userFilter.getRoomId(chatRoom.externalId) == -1;
            }
        }));

        if (!newRooms.isEmpty()) {
            this.mainHandler.post(new RoomsUpdater(this, newRooms));
        }
    }

    /**
     * Updating rooms should be called in the UI thread, so this should be called in a runnable
     * posted to a handler in the main thread.
     */
    protected void updateRooms(List<RoomDetails> rooms) {
        // Replaces every earlier chat room row with the new rooms, which are appended after all
        // other rows, with one recipient entry for each room.
        ImmutableList.Builder<RecipientEntry> recipientBuilder = ImmutableList.builder();
        for (RoomDetails room : rooms) {
            recipientBuilder.add(RecipientEntry.constructEntry(room.name, true, room.externalId));
        }

        Collection<RecipientFilter.Suggestion> roomItems = Collections2.transform(rooms, new Function<RoomDetails, RecipientFilter.Suggestion>() {
            @Override
            public RecipientFilter.Suggestion apply(RoomDetails item) {
                return new RecipientFilter.Suggestion(item, true);
            }
        });

        // remove old rooms from result list
        Collection<RecipientFilter.Suggestion> filteredItems = Collections2.filter(this.items, new Predicate<RecipientFilter.Suggestion>() {
            @Override
            public boolean apply(RecipientFilter.Suggestion item) {
                return item.roomDetails == null;
            }
        });
        // Keeps the first N recipients, where N is the number of non-room rows. This pairing
        // assumes room rows sit after all other rows, which is where this method places them.
        Iterable<RecipientEntry> filteredRecipients = Iterables.limit(this.recipients, filteredItems.size());

        this.items = ImmutableList.<RecipientFilter.Suggestion>builder()
                .addAll(Lists.newArrayList(filteredItems))
                .addAll(roomItems)
                .build();

        this.recipients = ImmutableList.<RecipientEntry>builder()
                .addAll(Lists.newArrayList(filteredRecipients))
                .addAll(recipientBuilder.build())
                .build();

        notifyDataSetChanged();

    }

    /**
     * Draws up to count avatars, where count is the value of room.cappedUnreadCount(4), into the
     * view set for that count, then shows only that set. Example: a count of 3 fills the right,
     * top-left and bottom-left views in the order sortedMessages yields participants.
     */
    protected void bindGroupAvatars(RoomModel room, View group) {
        int initialParticipants = room.cappedUnreadCount(4);

        List<ImageView> avatarViews = this.findAvatarViews(group, initialParticipants);

        Iterator<ParticipantUtils.RoomParticipantInfo> it = room.sortedMessages(initialParticipants).iterator();
        // Stops early when the iterator runs out before reaching count.
        for (int i = 0; i < initialParticipants && it.hasNext(); ++i) {
            ParticipantUtils.RoomParticipantInfo avatarParams = it.next();

            ImageView image = avatarViews.get(i);

            boolean invited = ParticipantUtils.isPendingParticipant(avatarParams);
            boolean external = ParticipantUtils.isInvitePendingParticipant(avatarParams, true);

            // add a divider around the first group avatar
            boolean withDivider;
            float dividerScale;
            // Only the first avatar of a four-avatar group, which goes in the bottom-right view,
            // gets a divider scaled by dividerSize; every other avatar gets none.
            if (i != 0 || initialParticipants != 4) {
                withDivider = false;
                dividerScale = 0.0f;
            } else {
                withDivider = true;
                dividerScale = this.dividerSize;
            }

            Drawable avatar = ViewUtils.createAvatarDrawable(image.getContext(),
                    1,
                    withDivider,
                    invited,
                    external,
                    avatarParams.firstName,
                    avatarParams.lastName,
                    avatarParams.email,
                    true
            );
            GlideImageUtils.displayImage(image.getContext(),
                    avatarParams.avatar,
                    image,
                    avatar,
                    dividerScale,
                    0.0f,
                    0.0f,
                    false,
                    invited
            );
        }

        this.setAvatarVisibility(initialParticipants, group);
    }

    /**
     * Every id is looked up, but only the views for count are returned. Any count other than 1, 2
     * or 3, including zero, falls to the four-view list.
     */
    private List<ImageView> findAvatarViews(View group, int initialParticipants) {
        List<ImageView> images = null;

        // grab the right view to interact with
        ImageView fullTopLeftView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_full_top_left);
        ImageView fullTopRightView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_full_top_right);
        ImageView fullBottomLeftView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_full_bottom_left);
        ImageView fullBottomRightView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_full_bottom_right);

        ImageView threeRightView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_three_right);
        ImageView threeTopLeftView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_three_top_left);
        ImageView threeBottomLeftView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_three_bottom_left);

        ImageView twoLeftView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_two_left);
        ImageView twoRightView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_two_right);

        final ImageView singleView = (ImageView) group.findViewById(R.id.room_adapter_row_group_avatar_single);

        // map each avatar to an image
        switch (initialParticipants) {
            case 1:
                images = ImmutableList.of(singleView);
                break;
            case 2:
                images = ImmutableList.of(twoRightView, twoLeftView);
                break;
            case 3:
                images = ImmutableList.of(threeRightView, threeTopLeftView, threeBottomLeftView);
                break;
            default:
                images = ImmutableList.of(
                        fullBottomRightView,
                        fullTopRightView,
                        fullTopLeftView,
                        fullBottomLeftView);
                break;
        }
        return images;
    }

    /**
     * Exactly one container is visible for a count of 1, 2, 3, or 4 or more; a count of zero or
     * below leaves all four invisible. INVISIBLE keeps the hidden groups' space in the layout.
     */
    private void setAvatarVisibility(int initialParticipants, View group) {
        int fullVis;
        int threeVis;
        int twoVis;
        int singleVis;

        View fullGroup = group.findViewById(R.id.room_adapter_row_group_avatar_container_full);
        View threeGroup = group.findViewById(R.id.room_adapter_row_group_avatar_container_three);
        View twoGroup = group.findViewById(R.id.room_adapter_row_group_avatar_container_two);
        View singleGroup = group.findViewById(R.id.room_adapter_row_group_avatar_single);

        // set visible views
        switch (initialParticipants) {
            case 1:
                singleVis = View.VISIBLE;
                twoVis = View.INVISIBLE;
                threeVis = View.INVISIBLE;
                fullVis = View.INVISIBLE;
                break;
            case 2:
                twoVis = View.VISIBLE;
                singleVis = View.INVISIBLE;
                threeVis = View.INVISIBLE;
                fullVis = View.INVISIBLE;
                break;
            case 3:
                threeVis = View.VISIBLE;
                singleVis = View.INVISIBLE;
                twoVis = View.INVISIBLE;
                fullVis = View.INVISIBLE;
                break;
            default:
                fullVis = initialParticipants >= 4 ? View.VISIBLE : View.INVISIBLE;
                singleVis = View.INVISIBLE;
                twoVis = View.INVISIBLE;
                threeVis = View.INVISIBLE;
                break;
        }

        fullGroup.setVisibility(fullVis);
        threeGroup.setVisibility(threeVis);
        twoGroup.setVisibility(twoVis);
        singleGroup.setVisibility(singleVis);
    }

    /**
     * Takes effect on the next filter pass; room searches already started are not cancelled.
     */
    public void setSuppressRemoteSearch(boolean suppressRemoteSearch) {
        this.suppressRemoteSearch = suppressRemoteSearch;
    }

    /**
     * Convenience class to hand off to a local handler so that the remote data can be handled in
     * the main thread.
     */
    private static class UsersUpdater implements Runnable {

        /**
         * Holds the adapter until the posted run executes, and then merges the users on the main
         * thread.
         */
        final private SearchAdapter adapter;
        final private List<UserEntity> users;

        public UsersUpdater(SearchAdapter adapter, List<UserEntity> users) {
            this.adapter = adapter;
            this.users = users;
        }

        @Override
        public void run() {
            this.adapter.mergeUsers(this.users);
        }

    }

    /**
     * Convenience class to hand off to a local handler so that the remote data can be handled in
     * the main thread.
     */
    private static class RoomsUpdater implements Runnable {

        /**
         * Holds the adapter and the filtered rooms until the posted run executes on the main
         * thread.
         */
        final private SearchAdapter adapter;
        final private List<RoomDetails> rooms;

        public RoomsUpdater(SearchAdapter adapter, List<RoomDetails> rooms) {
            this.adapter = adapter;
            this.rooms = rooms;
        }

        @Override
        public void run() {
            this.adapter.updateRooms(this.rooms);
        }

    }

    /**
     * Receives every filter pass. It applies the local results first, so the query that the remote
     * searches capture is the one just stored, and their callbacks pass the check unless another
     * pass arrives.
     */
    protected static class SearchListener implements RecipientFilter.FilterListener {

        final private SearchAdapter adapter;

        public SearchListener(SearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onResults(boolean hasExact,
                      CharSequence query,
                      List<RecipientFilter.Suggestion> items,
                      List<RecipientEntry> recipientEntries) {

            this.adapter.setResults(query, items, recipientEntries);

            // Remote searches need a non-null, connected client and a non-empty query; otherwise
            // only the local results are shown.
            if (this.adapter.searchManager != null
                    && this.adapter.searchManager.isConnected()
                    && !TextUtils.isEmpty(query)) {

                try {
                    this.adapter.searchUsers(query);

                    // An exact local match or suppression skips the room search; the user search
                    // runs in either case.
                    if (!hasExact && !this.adapter.suppressRemoteSearch) {
                        this.adapter.searchRooms(query);
                    }
                } catch (ChimeSDKClientNotConnectedException e) {
                    // If the user search throws, the room search is not attempted, and the local
                    // results set above stay shown.
                    this.adapter.logger.debug("SearchAdapter", "Not connected when attempting to search for " + query, e);
                }
            }
        }

    }

}
