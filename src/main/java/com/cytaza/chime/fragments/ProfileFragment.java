/*
 * Shows a user's profile, chosen by the USER_ID intent extra, and keeps it current. A loader reads
 * the user's row. Each successful load registers a content observer on that user's roster URI,
 * binds the ProfileView and starts presence watching. A change to that URI restarts the loader, so
 * the view is rebound. Presence updates go through PresenceCallback to the same ProfileView.
 * Presence listening runs between onResume and onPause, and onPause also unregisters the observer.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Sets;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ProfileActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.signout.SignOutProgressDialog;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.views.ChimeToolbar;
import com.cytaza.chime.views.ProfileView;

import java.util.Map;

import javax.inject.Inject;

public class ProfileFragment extends Fragment
{

    /**
     * Null unless the host activity is a ProfileActivity; onProfileLoaded calls it only for
     * non-editable profiles.
     */
    protected ChimeToolbar.ToolbarContent toolbarListener;
    protected ContentResolver contentResolver;
    private ContentObserver contentObserver;
    protected RosterUris uriFactory;

    protected String userId;
    protected boolean isEditable;
    protected String currentUserId;
    /**
     * Handed to ProfileView.configureSignOut on every render.
     */
    private SignOutProgressDialog followState;
    private ProfileView profileView;

    @Inject
    Logger2 logger;
    @Inject
    PresenceModel presenceManager;
    ProfileComponent component;

    protected Bundle getIntentExtras()
    {
        return getActivity().getIntent().getExtras();
    }

    private ChimeToolbar.ToolbarContent findToolbarListener(Context context)
    {
        if (context instanceof ProfileActivity)
        {
            return ((ProfileActivity) context).getToolbarHelper();
        }
        else
        {
            return null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    private ProfileComponent getComponent()
    {
        if (component == null)
        {
            component = DaggerProfileFragmentComponent
                    .builder()
                    .setComponent(ComponentUtils.getComponent(getActivity(), ProfileActivity.ProfileActivityComponent.class))
                    .setModule(new ProfileModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getComponent().inject(this);

        Bundle extras = getIntentExtras();
        if (extras != null)
        {
            // Without extras, userId, isEditable and currentUserId keep their defaults (null,
            // false, null), and the loader queries with a null userId.
            userId = extras.getString("USER_ID");
            isEditable = extras.getBoolean("EDITABLE_PROFILE");
            currentUserId = AccountUtils.getUserId(getActivity());
        }
        Activity activity = getActivity();
        // The listener is set here so it is in place before onResume calls startListening.
        presenceManager.setListener(new PresenceCallback(this));

        toolbarListener = findToolbarListener(activity);

        ProfileLoaderCallbacks loaderCallbacks = new ProfileLoaderCallbacks(this, userId, logger);

        contentResolver = getActivity().getContentResolver();
        uriFactory = new RosterUris(getActivity());
        getLoaderManager().initLoader(0, null, loaderCallbacks);
        // The observer is created here but registered only in registerProfileObserver, after a row
        // has loaded and its externalId is known.
        contentObserver = new ProfileObserver(this, loaderCallbacks);
        followState = new SignOutProgressDialog(getActivity());
    }

    @Override
    public void onPause()
    {
        // Stops reloads and presence updates while paused. onResume restarts presence listening
        // but does not re-register the observer.
        contentResolver.unregisterContentObserver(contentObserver);
        presenceManager.stopListening();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenceManager.startListening();
    }

    /**
     * Presence is watched only for other users who are both active and verified. The title
     * is set only for non-editable profiles.
     */
    protected void onProfileLoaded(UserEntity user)
    {
        // load presence
        String currentUserId = AccountUtils.getUserId(getActivity());
        // A null externalId counts as another user, but presence is still watched only when the
        // user is both active and verified.
        boolean isCurrentUser = user.externalId != null && user.externalId.equals(currentUserId);
        if (!isCurrentUser)
        {
            boolean shouldWatchPresence = user.active && user.verified;
            if (shouldWatchPresence)
            {
                // Watches a one-element set holding just this user's external id.
                presenceManager.watch(Sets.newHashSet(new String[]{user.externalId}));
            }
        }

        if (!isEditable)
        {
            String userName = ParticipantUtils.getDisplayName(getActivity(), user, false, false);

            toolbarListener.setTitleText(userName);
        }
    }

    protected void renderProfile(UserEntity user, boolean userAbuseReported)
    {
        profileView = (ProfileView) getView().findViewById(R.id.view_profile);
        profileView.bind(user, userAbuseReported, false, true);
        profileView.updateSendMessageButton(user);
        // Sign-out is configured as the own-profile case only when the shown user's externalId
        // equals currentUserId. With a null currentUserId the flag is false.
        profileView.configureSignOut(user.externalId.equals(currentUserId), getActivity(), followState);
    }

    protected void registerProfileObserver(UserEntity user)
    {
        // With notifyForDescendants false, only a change notified on exactly this user URI
        // triggers onChange.
        contentResolver.registerContentObserver(
                uriFactory.getUserUri(
                        user.externalId), false, contentObserver);
    }

    public class ProfileModule
    {
    }

    public interface ProfileComponent
    {
        void inject(ProfileFragment profileFragment);
    }

    protected static class ProfileObserver extends ContentObserver
    {
        private ProfileLoaderCallbacks loaderCallbacks;
        private ProfileFragment fragment;

        public ProfileObserver(ProfileFragment fragment, ProfileLoaderCallbacks loaderCallbacks)
        {
            // A Handler created without a looper uses the current thread's looper; here that is
            // the thread running onActivityCreated, so onChange runs on that thread.
            super(new Handler());
            this.fragment = fragment;
            this.loaderCallbacks = loaderCallbacks;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // make sure we are in a state where it is safe to perform
            // a loader restart. Cannot be guaranteed to be attached - can be detaching
            if (fragment.isAdded() && !fragment.isRemoving())
            {
                // Restarts loader 0, the same id used by initLoader. The reload rebinds the view
                // and registers the observer again.
                fragment.getLoaderManager().restartLoader(0, null, loaderCallbacks);
            }
        }
    }

    protected static class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        private ProfileFragment fragment;
        private String userId;
        private Logger2 logger;

        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
            Cursor cursor = (Cursor) data;
            bindCursor(loader, cursor);
        }

        public ProfileLoaderCallbacks(ProfileFragment fragment, String userId, Logger2 logger)
        {
            this.fragment = fragment;
            this.userId = userId;
            this.logger = logger;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            logger.debug("ProfileFragment", "ProfileFragmentLoaderCallbacks onCreateLoader");
            return new CursorLoader(fragment.getActivity(),
                                    UriUtils.getUserUri(fragment.getActivity(), userId), null, null, null, null);
        }

        public void bindCursor(Loader<Cursor> loader, Cursor cursor)
        {
            logger.debug("ProfileFragment", "ProfileFragmentLoaderCallbacks onLoadFinished");
            // Only the first row is bound. A null or empty cursor leaves the current view as it
            // is.
            if (cursor != null && cursor.moveToFirst())
            {
                UserEntity user = ParticipantUtils.toChimeUser(cursor);
                // Any positive _abuse_reported value counts as reported; for example 2 gives true
                // and 0 gives false.
                boolean userAbuseReported = CursorUtils.getInt(cursor, "_abuse_reported") > 0;

                // The observer is registered first, then the view is rendered, and only then
                // presence and title are handled; renderProfile assigns the profileView used by
                // PresenceCallback.
                fragment.registerProfileObserver(user);
                fragment.renderProfile(user, userAbuseReported);
                fragment.onProfileLoaded(user);
            }
            else
            {
                logger.debug("ProfileFragment", "ProfileFragmentLoaderCallbacks onLoadFinished: Cursor null or empty");
            }
        }

        @Override
        public void onLoaderReset(Loader loader)
        {
            logger.debug("ProfileFragment", "ProfileFragmentLoaderCallbacks onLoaderReset");
        }
    }

    private static class PresenceCallback implements PresenceModel.PresenceUpdateListener
    {

        private final ProfileFragment fragment;

        public PresenceCallback(ProfileFragment conversationFragment)
        {
            this.fragment = conversationFragment;
        }

        @Override
        public void onPresenceUpdated(Map<String, PresenceEntity.Presence> presenceUpdated)
        {
            // profileView stays null until the first renderProfile, so presence updates that
            // arrive before any row has loaded are dropped.
            if (fragment.profileView != null)
            {
                fragment.profileView.updatePresence(presenceUpdated);
            }
        }
    }
}
