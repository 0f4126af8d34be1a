/*
 * Fills a scrollable profile layout from a UserEntity. bind stores the compact flag and the user
 * id, then each update method shows or hides one row and sets its text, text size and click
 * action. Presence, the send-message button and sign-out are updated through separate public
 * calls, and updatePresence relies on the id stored by bind. Compact mode swaps the large avatar
 * for a small one and shrinks text to sizes worked out once in the constructor. A blurred copy of
 * the avatar can be loaded on a background task and set as the backdrop.
 */
package com.cytaza.chime.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.BitmapBlur;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.TextFormatter;
import com.cytaza.chime.listeners.DirectMessageClickListener;
import com.cytaza.chime.listeners.ReportAbuseClickListener;
import com.cytaza.chime.listeners.ShareClickListener;
import com.cytaza.chime.listeners.DialClickListener;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.signout.SignOutConfirmClickListener;
import com.cytaza.chime.signout.SignOutProgressDialog;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.GlideImageUtils;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PresenceIndicatorUtils;
import com.cytaza.chime.utils.RosterOperationsHelper;

import java.util.Map;

import javax.inject.Inject;

/**
 * <p>View to show user profile information.</p>
 *
 */
public class ProfileView extends ScrollView
{
    /**
     * The module given to the component builder with this view's Context.
     */
    public static class ProfileViewModule extends ContextModule
    {

        public ProfileViewModule(Context context)
        {
            super(context);
        }
    }
    
    public interface ProfileViewInjector
    {
        void inject(ProfileView profileView);
    }
    
    ProfileViewInjector component;
    
    /**
     * Builds the component on first use from the application component, then returns the cached
     * one on later calls.
     */
    ProfileViewInjector getComponent(Context context)
    {
        if (this.component == null)
        {
            this.component =  DaggerProfileViewComponent
                    .builder()
                    .setComponent(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
                    .setModule(new ProfileViewModule(context))
                    .build();
        }
        
        return this.component;
    }

    /**
     * Filled by inject in the constructor and handed to the sign-out listener in configureSignOut.
     */
    @Inject
    MixpanelTracker signOutHandler;
    
    protected final Logger2 logger = new Logger2();
    private Context context;
    /**
     * The signed-in user's id; when the shown user matches it, presence, messaging and
     * report-abuse are hidden.
     */
    private final String currentUserId;
    private final Drawable defaultAvatar;
    private final float avatarSize;
    private final float smallAvatarSize;
    /**
     * The image alpha applied to the default avatar for pending users.
     */
    private final int deactivatedAvatarAlpha;
    private final String displayNameFormat;
    private final int nameColor;
    /**
     * Dividing pixels by density and then applying the result as SP gives, e.g., 48px at density 3
     * → 16, used as 16sp.
     */
    private final float mediumTextSize;
    private final float smallTextSize;
    private final float verySmallTextSize;
    protected boolean compact;
    /**
     * Set by bind; updatePresence looks the user up in the presence map by this id.
     */
    protected String userId;

    public ProfileView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Injection runs first in the constructor so that signOutHandler is set before any method
        // can use it.
        getComponent(context).inject(this);
        this.context = context;
        this.currentUserId = AccountUtils.getUserId(context);
        Resources resources = this.getResources();
        this.defaultAvatar = ContextCompat.getDrawable(context, R.drawable.ic_no_avatar_160dp);
        this.avatarSize = resources.getDimension(R.dimen.profile_view_avatar_size);
        this.smallAvatarSize = resources.getDimension(R.dimen.profile_view_avatar_small_size);
        this.deactivatedAvatarAlpha = resources.getInteger(R.integer.deactivated_user_default_avatar_alpha_value);
        this.displayNameFormat = context.getString(R.string.profile_view_display_name_format);
        this.nameColor = ContextCompat.getColor(context, R.color.chime_black);
        float scaleDensity = resources.getDisplayMetrics().density;
        this.mediumTextSize = resources.getDimension(R.dimen.extra_medium_text_size) / scaleDensity;
        this.smallTextSize = resources.getDimension(R.dimen.small_text_size) / scaleDensity;
        this.verySmallTextSize = resources.getDimension(R.dimen.very_small_text_size) / scaleDensity;
    }

    public void bind(UserEntity user, boolean reported, boolean compact, boolean blurBackground)
    {
        this.compact = compact;
        this.userId = user.externalId;

        // Each update reads user fields directly; only the blur step checks the user for null.
        updateBlurBackground(user, blurBackground);
        updateAvatar(user);
        updateName(user);
        updateTitle(user);
        updateDepartment(user);
        updateDeactivatedStatus(user);
        updateEmail(user);
        updateWorkPhone(user);
        updateMobilePhone(user);
        updateReportAbuse(user, reported);
    }

    public void updatePresence(Map<String, PresenceEntity.Presence> presenceMap)
    {
        int visibility;

        // Presence is hidden for an unbound view or for the user's own profile.
        if (Strings.isNullOrEmpty(this.userId) || this.userId.equals(this.currentUserId))
        {
            visibility = GONE;
        }
        else
        {
            visibility = VISIBLE;
            PresenceEntity.Presence presence = presenceMap.get(this.userId);
            if (presence == null)
            {
                // A user missing from the map returns early and leaves the container's visibility
                // as it was.
                return;
            }

            String text = PresenceIndicatorUtils.getPresenceText(getContext(), presence);
            if (Strings.isNullOrEmpty(text))
            {
                visibility = GONE;
            }
            else
            {
                final TextView resolvedPresenceView = (TextView) findViewById(R.id.view_profile_presence);
                resolvedPresenceView.setText(text);

                resolvedPresenceView.setCompoundDrawablesWithIntrinsicBounds(
                        PresenceIndicatorUtils.getPresenceDrawable(getContext(), presence), null, null, null);
            }
        }

        // The container visibility is applied only on the paths that did not return early.
        findViewById(R.id.view_profile_presence_container).setVisibility(visibility);
    }

    private void updateBlurBackground(UserEntity user, boolean blurBackground)
    {
        // When blurBackground is false, the gradient and background keep whatever state they
        // already had.
        if (blurBackground)
        {
            ((FrameLayout) findViewById(R.id.view_profile_blur_gradient)).setVisibility(VISIBLE);
            if (user != null && user.avatar != null)
            {
                setBackgroundAsynchronously(user.avatar);
            }
            else
            {
                ((ImageView) findViewById(R.id.view_profile_avatar_background))
                        .setBackgroundColor(ContextCompat.getColor(this.context, R.color.chime_light_grey));
            }
        }
    }

    private void updateAvatar(UserEntity user)
    {
        final View avatarContainer = findViewById(R.id.view_profile_avatar_container);
        final ImageView avatarView = (ImageView) findViewById(R.id.view_profile_avatar);
        final ImageView smallAvatarView = (ImageView) findViewById(R.id.view_profile_avatar_small);
        final float currentAvatarSize;
        final ImageView currentAvatar;
        // Compact mode hides the large avatar container and shows the small view; the non-compact
        // branch leaves both visibilities as they are.
        if (this.compact)
        {
            currentAvatarSize = this.smallAvatarSize;
            avatarContainer.setVisibility(GONE);
            smallAvatarView.setVisibility(VISIBLE);
            currentAvatar = smallAvatarView;
        }
        else
        {
            currentAvatarSize = this.avatarSize;
            currentAvatar = avatarView;
        }

        if (!TextUtils.isEmpty(user.avatar))
        {
        	boolean inlineInvite = ParticipantUtils.isPendingUser(user);

        	// Loads the URL into the chosen view at a square of the matching size, with
        	// defaultAvatar as the placeholder; the pending-user flag goes as the last argument.
        	GlideImageUtils.displayImage(this.context, user.avatar, currentAvatar, defaultAvatar, 0, currentAvatarSize, currentAvatarSize, true, inlineInvite);
        }
        else
        {
            currentAvatar.setImageDrawable(this.defaultAvatar);
            if (ParticipantUtils.isPendingUser(user))
            {
                // A pending user without an avatar URL gets the default avatar at the alpha from
                // resources.
                currentAvatar.setImageAlpha(this.deactivatedAvatarAlpha);
            }
        }
    }

    private void updateName(UserEntity user)
    {
        TextView nameView = (TextView) findViewById(R.id.view_profile_name);
        // The row is hidden only when both name parts are empty.
        if (TextUtils.isEmpty(user.givenName) && TextUtils.isEmpty(user.familyName))
        {
            nameView.setText(null);
            nameView.setVisibility(GONE);
        }
        else
        {  
            // The format receives the given name and then the family name as its two arguments.
            String displayName = String.format(this.displayNameFormat, user.givenName, user.familyName);
            nameView.setText(NameFormatter.format(displayName));
            nameView.setVisibility(VISIBLE);
            if (ParticipantUtils.isPendingUser(user))
            {
                // nameColor is applied only to pending users; other users keep the layout's text
                // colour.
                nameView.setTextColor(this.nameColor);
            }
            if (this.compact)
            {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mediumTextSize);
            }
        }
    }

    private void updateTitle(UserEntity user)
    {
        TextView titleView = (TextView) findViewById(R.id.view_profile_title);
        if (!TextUtils.isEmpty(user.title))
        {
            titleView.setText(NameFormatter.format(user.title));
            titleView.setVisibility(VISIBLE);
            if (this.compact)
            {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.smallTextSize);
            }
        }
        else
        {
            titleView.setText(null);
            titleView.setVisibility(GONE);
        }
    }

    private void updateDepartment(UserEntity user)
    {
        TextView descriptionView = (TextView) findViewById(R.id.view_profile_department);
        if (!TextUtils.isEmpty(user.department))
        {
            descriptionView.setText(NameFormatter.format(user.department));
            descriptionView.setVisibility(VISIBLE);
            if (this.compact)
            {
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.smallTextSize);
            }
        }
        else
        {
            descriptionView.setText(null);
            descriptionView.setVisibility(GONE);
        }
    }

    private void updateDeactivatedStatus(UserEntity user)
    {
        TextView deactivatedStatusView = (TextView) findViewById(R.id.view_profile_deactivated_status);
        if (user.active)
        {
            deactivatedStatusView.setVisibility(GONE);
        }
        else
        {
            deactivatedStatusView.setVisibility(VISIBLE);
            if (this.compact)
            {
                deactivatedStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.smallTextSize);
            }
        }
    }

    public void updateSendMessageButton(UserEntity user)
    {
        // Hidden for the user's own profile; a null externalId never counts as the user's own.
        boolean hidden = user.externalId != null && user.externalId.equals(this.currentUserId);

        View buttonContainer = findViewById(R.id.view_profile_send_message_button_container);
        Button button = (Button) findViewById(R.id.view_profile_send_message_button);
        
        if (!hidden && user.active)
        {
            buttonContainer.setVisibility(VISIBLE);
            // The listener receives the user's id and display name.
            buttonContainer.setOnClickListener(new DirectMessageClickListener(context, user.externalId, ParticipantUtils.getDisplayName(context, user, false, false)));
            if (ParticipantUtils.isPendingUser(user))
            {
            	// Pending users get the invite label on the same button and listener.
            	button.setText(R.string.profile_view_invite_to_chime_button_text);
            }
            else
            {
            	button.setText(R.string.profile_view_send_message_button_text_format);
            }
        }
        else
        {
            buttonContainer.setVisibility(GONE);
            buttonContainer.setOnClickListener(null);
        }
    }

    private void updateEmail(UserEntity user)
    {
        View sendEmailButtonContainer = findViewById(R.id.view_profile_send_email_button_container);
        if (!TextUtils.isEmpty(user.email))
        {
            TextView titleView = (TextView) findViewById(R.id.view_profile_send_email_title);
            // The email title's start drawable is tinted orange each time the row is shown.
            DrawableTintUtils.setStartDrawableTint(titleView, ContextCompat.getColor(this.context, R.color.chime_orange));

            TextView sendEmailValueView = (TextView) findViewById(R.id.view_profile_send_email_value);
            sendEmailValueView.setText(user.email);
            if (this.compact)
            {
                sendEmailValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.verySmallTextSize);
            }
            // A new listener is attached on each bind, replacing the one from a previous user.
            sendEmailButtonContainer.setOnClickListener(new ShareClickListener(context, user.email));
            sendEmailButtonContainer.setVisibility(VISIBLE);
        }
        else
        {
            sendEmailButtonContainer.setVisibility(GONE);
        }
    }
    
    private void updateMobilePhone(UserEntity user)
    {
        // Both phone rows go through updatePhoneRow with verySmallTextSize for compact mode; only
        // the ids, the number and the dial listener differ.
        updatePhoneRow(
        		R.id.view_profile_mobile_phone_button_container, 
        		R.id.view_profile_mobile_phone_value,
        		user.mobilePhoneNumber, 
        		R.id.view_profile_mobile_phone_title,
        		this.verySmallTextSize,
        		new DialClickListener(context, user.mobilePhoneNumber));
    }
    
    private void updateWorkPhone(UserEntity user)
    {
        updatePhoneRow(
        		R.id.view_profile_work_phone_button_container, 
        		R.id.view_profile_work_phone_value,
        		user.workPhoneNumber, 
        		R.id.view_profile_work_phone_title,
        		this.verySmallTextSize,
        		new DialClickListener(context, user.workPhoneNumber));
    }
    
    /**
     * The row shows only when the value is not null or empty and the formatter returns non-null.
     * Either failure clears the text and hides the row.
     */
    protected void updatePhoneRow(int containerId, int phoneValueResISd, String phoneValue, int titleResId, float smallTextSize, DialClickListener clickListener)
    {
    	boolean success = false;
    	View phoneButtonContainer = findViewById(containerId);
    	TextView phoneValueView = (TextView) findViewById(phoneValueResISd);
    	
    	// "" or null goes straight to the hide path; a number the formatter rejects (returns null)
    	// is hidden too.
    	if (!Strings.isNullOrEmpty(phoneValue))
    	{
	    	String formattedPhone = TextFormatter.formatPhoneNumber(phoneValue);
	        if (formattedPhone != null)
	        {
	        	success = true;

	            TextView sendCallTitle = (TextView) findViewById(titleResId);
	            DrawableTintUtils.setStartDrawableTint(sendCallTitle, ContextCompat.getColor(this.context, R.color.chime_orange));
	
	            phoneValueView.setText(formattedPhone);
	            if (this.compact)
	            {
	                phoneValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
	            }
	            
	            // The listener is attached only on success; on failure the container keeps any
	            // listener from an earlier bind but is hidden.
	            phoneButtonContainer.setOnClickListener(clickListener);
	            phoneButtonContainer.setVisibility(VISIBLE);
	        }
    	}

        if (!success)
        {
        	// Clears text left over from a previous bind, since the same views are reused.
        	phoneValueView.setText("");
        	
            phoneButtonContainer.setVisibility(GONE);
        }
    }

    private void updateReportAbuse(UserEntity user, boolean reported)
    {
        boolean hidden = user.externalId != null && user.externalId.equals(this.currentUserId);
        
        View reportAbuseContainer = findViewById(R.id.view_profile_report_abuse);
        Button reportAbuseButton = (Button) findViewById(R.id.view_profile_report_abuse_button);
        // The tint is applied on every bind, whether or not the row ends up visible.
        DrawableTintUtils.setStartDrawableTint(reportAbuseButton, ContextCompat.getColor(this.context, R.color.chime_orange));
        TextView reportConfirm = (TextView) findViewById(R.id.view_profile_report_abuse_confirmation);

        if (!hidden && user.active)
        {
            reportAbuseContainer.setVisibility(VISIBLE);
            // Once reported, the button is hidden and its listener removed, and the confirmation
            // text is shown in its place.
            if (reported)
            {
                reportAbuseButton.setVisibility(GONE);
                reportAbuseButton.setOnClickListener(null);

                reportConfirm.setVisibility(VISIBLE);
                if (this.compact)
                {
                    reportConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.verySmallTextSize);
                }
            }
            else
            {
                reportAbuseButton.setVisibility(VISIBLE);

                reportConfirm.setVisibility(GONE);

                // A new helper and listener are created on each bind for the current user's id.
                RosterOperationsHelper helper = new RosterOperationsHelper(this.context);
                reportAbuseButton.setOnClickListener(new ReportAbuseClickListener(helper, user.externalId));
                if (this.compact)
                {
                    reportAbuseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.verySmallTextSize);
                }
            }
        }
        else
        {
            reportAbuseContainer.setVisibility(GONE);
        }
    }

    /**
     * When sign-out is shown, the click opens a confirmation built from the activity, the progress
     * dialog and the injected handler; otherwise the button is hidden and its listener removed.
     */
    public void configureSignOut(boolean showSignOut, Activity activity, SignOutProgressDialog signOutProgressDialog)
    {
        Button signOutButton = (Button) this.findViewById(R.id.view_profile_sign_out_button);
        if (showSignOut)
        {
            signOutButton.setVisibility(VISIBLE);
            signOutButton.setOnClickListener(
                    new SignOutConfirmClickListener(
                            activity,
                            signOutProgressDialog,
                            this.signOutHandler));
        }
        else
        {
            signOutButton.setVisibility(GONE);
            signOutButton.setOnClickListener(null);
        }
    }
    
    public void setBackgroundAsynchronously(final String imageUrl)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... params)
            {
                Bitmap toReturn = null;
                try
                {
                    // The image is loaded at the large avatar size in pixels, off the main thread.
                    Bitmap image = GlideImageUtils.loadBitmap(context, imageUrl, (int) avatarSize, (int) avatarSize);
                    toReturn = BitmapBlur.blurBitmap(context, image, 20);
                    // The source bitmap is recycled after blurring, so only the blurred result is
                    // kept; any exception in loading or blurring is logged and gives null.
                    image.recycle();
                }
                catch (Exception e)
                {
                    logger.error("ProfileView", "exception occurred: " + e.toString());
                    toReturn = null;
                }
                return toReturn;
            }

            @Override
            protected void onPostExecute(Bitmap result)
            {
                // This runs on the main thread; a null result falls back to the same light-grey
                // colour used when there is no avatar.
                ImageView backgroundImage = (ImageView) findViewById(R.id.view_profile_avatar_background);
                if (result == null)
                {
                    backgroundImage.setBackgroundColor(ContextCompat.getColor(context, R.color.chime_light_grey));
                }
                else
                {
                    BitmapDrawable toSet = new BitmapDrawable(getResources(), result);
                    // The blurred image is drawn at the alpha taken from resources.
                    toSet.setAlpha(getResources().getInteger(R.integer.blur_image_alpha));
                    backgroundImage.setImageDrawable(toSet);
                }
            }

        }.execute();
    }
}
