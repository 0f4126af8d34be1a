/*
 * Lets the signed-in user edit their own profile and replace their avatar. A loader reads the
 * user's row once into the form. The avatar flow has three steps: a chooser or pick intent returns
 * with request 1100, the crop screen is started and returns with 1500, and the cropped image is
 * written to the row and an upload is requested. Along the way, newAvatarUri, cameraResultHandled
 * and userAvatarLoaded carry state between these callbacks and across recreation. A local
 * broadcast receiver, registered only while resumed, toggles the avatar button and progress view
 * during uploads.
 */
package com.cytaza.chime.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytaza.chime.PermissionRequests;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.EditProfileActivity;
import com.cytaza.chime.activities.ImageCropActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.forms.FormValidator;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.AppsFlyerTracker;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.GlideImageUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PermissionUtils;
import com.cytaza.chime.utils.RosterOperationsHelper;
import com.cytaza.chime.utils.UriUtils;

import java.io.File;
import java.util.Random;

import javax.inject.Inject;

/**
 * Screen for editing the signed-in user's own profile: names, title, phone numbers and avatar. The
 * Done item is enabled only while the FormValidator reports the form valid. Saving writes the
 * fields into the row at UriUtils.getUserUri for this user and then asks for a sync.
 */
public class EditProfileFragment extends Fragment implements android.support.v13.app.FragmentCompat.OnRequestPermissionsResultCallback, FormValidator.ValidityListener
{
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult handles the
     * answer only when this code matches.
     */
    static final int avatarPermissionRequestCode = PermissionRequests.Permission.EditProfileFragmentAvatarStorage.ordinal();

    protected String userId;
    /**
     * Starts as the output URI handed to the camera chooser. A gallery result replaces it, and the
     * cropped image URI from ImageCropActivity replaces it again.
     */
    protected Uri newAvatarUri;
    protected Drawable placeholderAvatar;
    /**
     * Once true, the loader callbacks stop copying the database row into the form and avatar, so a
     * later cursor update cannot overwrite what is on screen.
     */
    protected boolean userAvatarLoaded;
    EditProfileComponent component;
    protected AvatarUploadReceiver avatarUploadReceiver;
    private final IntentFilter uploadStatusFilter = new IntentFilter(BroadcastActions.ACTION_AVATAR_UPLOAD_PROGRESS);
    protected SyncManager syncManager;
    protected ContentResolver contentResolver;
    @Inject
    Logger2 logger;
    @Inject
    MixpanelTracker eventTracker;

    protected ImageView avatarImage;

    protected TextInputLayout firstNameLayout;
    protected EditText firstNameInput;
    protected TextInputLayout lastNameLayout;
    protected EditText lastNameInput;
    protected TextInputLayout titleLayout;
    protected EditText titleInput;
    protected TextInputLayout workPhoneLayout;
    protected EditText workPhoneInput;
    protected TextInputLayout mobilePhoneLayout;
    protected EditText mobilePhoneInput;

    private FormValidator profileValidator;
    private float avatarSize;
    private int normalAlpha;
    private int disabledAlpha;
    private int deactivatedAvatarAlpha;
    /**
     * Set when the 1100 result arrives. It is read by shouldRequestStoragePermission and again on
     * the 1500 result to decide whether a temporary camera file must be deleted.
     */
    protected boolean cameraResultHandled;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called, and
        // the Done item could never be enabled or handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_profile, null);
    }

    protected String getStringResource(int resId)
    {
        return getString(resId);
    }

    protected void setNewAvatarUri(Uri uri)
    {
        this.newAvatarUri = uri;
    }

    protected void setUserAvatarLoaded(boolean userAvatarLoaded)
    {
        this.userAvatarLoaded = userAvatarLoaded;
    }

    protected boolean isUserAvatarLoaded()
    {
        return userAvatarLoaded;
    }

    /**
     * Builds the Dagger component on first use and caches it. Needs an attached activity that
     * exposes EditProfileActivity.EditProfileComponent.
     */
    private EditProfileComponent getComponent()
    {
        if (component == null)
        {
            component = EditProfileComponentImpl.builder()
                    .component(ComponentUtils.getComponent(getActivity(), EditProfileActivity.EditProfileComponent.class))
                    .module(new EditProfileModule()).build();
        }
        return component;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Must run before logger is used below, because logger is handed to
        // EditProfileLoaderCallbacks; before this line the field is still null.
        getComponent().inject(this);

        placeholderAvatar = ContextCompat.getDrawable(getActivity(), R.drawable.ic_no_avatar_160dp);

        Resources resources = getResources();
        avatarSize = resources.getDimension(R.dimen.profile_view_avatar_size);
        deactivatedAvatarAlpha = resources.getInteger(R.integer.deactivated_user_default_avatar_alpha_value);
        normalAlpha = resources.getInteger(R.integer.normal_alpha);
        disabledAlpha = resources.getInteger(R.integer.disabled_alpha);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        avatarUploadReceiver = new AvatarUploadReceiver(
                getView().findViewById(R.id.view_profile_update_avatar_button),
                getView().findViewById(R.id.view_profile_avatar_upload_progress));

        contentResolver = getActivity().getContentResolver();
        userId = AccountUtils.getUserId(getActivity());
        // Creates profileValidator, which onPrepareOptionsMenu dereferences, and binds the inputs
        // that populateProfile fills.
        bindViews();

        EditProfileLoaderCallbacks loaderCallbacks = new EditProfileLoaderCallbacks(this, userId, logger);

        getLoaderManager().initLoader(0, null, loaderCallbacks);

        syncManager = SyncManager.getInstance(getActivity());

        // Restoring userAvatarLoaded as true makes handleCursor skip repopulation, so the avatar
        // picked before recreation stays on screen.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("NEW_AVATAR_URI")) {
                newAvatarUri = savedInstanceState.getParcelable("NEW_AVATAR_URI");
            }
            if (savedInstanceState.containsKey("USER_AVATAR_LOADED")) {
                userAvatarLoaded = savedInstanceState.getBoolean("USER_AVATAR_LOADED");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Both keys are written only when a new avatar URI exists. Otherwise neither key is saved,
        // and userAvatarLoaded starts false after recreation.
        if(newAvatarUri != null) {
            outState.putParcelable("NEW_AVATAR_URI", newAvatarUri);
            outState.putBoolean("USER_AVATAR_LOADED", userAvatarLoaded);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        // Paired with registration in onResume, so upload broadcasts sent while paused are not
        // seen by the receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(avatarUploadReceiver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(avatarUploadReceiver, uploadStatusFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logger.debug("EditProfileFragment", "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // Request 1100 comes from AvatarClickListener, through either the camera/gallery chooser
        // or the plain pick intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1100)
        {
            // Whatever IntentUtils.isResultFromCamera decides here controls whether newAvatarUri
            // keeps the output URI set before the chooser was launched.
            cameraResultHandled = IntentUtils.isResultFromCamera(requestCode, resultCode, data);

            // If we give a file Uri to an external app to take a picture and completes fine,
            // we already have a local copy of the file to crop.
            // If we retrieve an image from gallery, we still need to check that we have permission to read it
            if (!cameraResultHandled) {
                // A gallery pick supplies the image URI in the result data. Missing data leaves
                // newAvatarUri null, and startImageCrop then does nothing.
                newAvatarUri = data != null ? data.getData() : null;
            }
            if (!shouldRequestStoragePermission()) // catches all cases except for gallery
            {
                startImageCrop();
            }
            else
            {
                // The permission answer comes back through onRequestPermissionsResult, which
                // starts the crop if access was granted.
                if (!PermissionUtils.isDeniedPermanently(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    PermissionUtils.requestPermissionsFromFragment(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        this,
                        R.string.edit_profile_fragment_update_avatar_permission_request_explanation,
                        avatarPermissionRequestCode);
                }
                else
                {
                    showPermissionMissingError();
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 1500)
        {
            // Request 1500 is the crop result started by startImageCrop.
            if (cameraResultHandled)
            {
                // The temporary file path is the app files directory plus the path of the camera
                // output URI.
                File source = new File(getActivity().getFilesDir() + newAvatarUri.getPath());
                boolean success = source.delete();
                logger.debug("EditProfileFragment", "Removing temporary image file taken from the camera. success: " + success);
            }

            // The result Intent is dereferenced without a null check, so the crop screen must
            // return data together with RESULT_OK.
            newAvatarUri = data.getParcelableExtra("KEY_IMAGE_URI");
            // An OutOfMemoryError while showing the image is only logged. The row below is still
            // updated with the new avatar URI.
            try {
                setupAvatarButton();
                GlideImageUtils.displayUri(avatarImage.getContext(), newAvatarUri, avatarImage, placeholderAvatar);
            } catch (OutOfMemoryError error) {
                logger.error("EditProfileFragment", "Could not set the new avatar", error);
            }
            // Flags the row as changed locally and marks the avatar file as temporary, alongside
            // the local URI of the cropped image.
            ContentValues cv = new ContentValues();
            cv.put("local_avatar_uri", newAvatarUri.toString());
            cv.put("_ulocal", true);
            cv.put("temporary_avatar_file", true);

            String userId = AccountUtils.getUserId(getActivity());
            Uri editProfileUri = UriUtils.getUserUri(getActivity(), userId);

            int rowsUpdated = getActivity().getContentResolver().update(editProfileUri, cv, null, null);

            // The upload is requested only when exactly one row changed; zero rows updated leaves
            // the new avatar local only.
            if (rowsUpdated == 1)
            {
                RosterOperationsHelper rosterOperationsHelper = new RosterOperationsHelper(getActivity());
                rosterOperationsHelper.requestUpload();
            }
        }
    }

    private void showPermissionMissingError()
    {
        Snackbar.make(avatarImage, R.string.edit_profile_fragment_update_avatar_permission_missing_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first permission and the first grant result are examined. An empty array or a
        // different code is logged and ignored.
        if (requestCode == avatarPermissionRequestCode &&
                permissions.length > 0 &&
                grantResults.length > 0 &&
                Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0]))
        {
            boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            logger.debug("EditProfileFragment", "Storage permission was " + (permissionGranted ? "granted" : "denied"));
            if (permissionGranted)
            {
                startImageCrop();
            }
            else
            {
                showPermissionMissingError();
            }
        }
        else
        {
            logger.debug("EditProfileFragment", "Received an unrecognizable permissions response");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem doneMenuItem = menu.findItem(R.id.edit_profile_activity_menu_action_done);
        // Re-evaluated each time onValidityChanged invalidates the menu. The item is both disabled
        // and dimmed to disabledAlpha while the form is invalid.
        if (profileValidator.isValid())
        {
            doneMenuItem.setEnabled(true);
            doneMenuItem.getIcon().setAlpha(normalAlpha);
        }
        else
        {
            doneMenuItem.setEnabled(false);
            doneMenuItem.getIcon().setAlpha(disabledAlpha);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed;

        switch (item.getItemId())
        {
            case android.R.id.home:

                // Back/up closes the screen without saving anything typed.
                getActivity().finish();
                consumed = true;

                break;

            case R.id.edit_profile_activity_menu_action_done:

                saveProfile(getActivity().getContentResolver(), userId, firstNameInput, lastNameInput,
                        titleInput, workPhoneInput, mobilePhoneInput);
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onValidityChanged(final boolean valid)
    {
        // Force the call to onPrepareOptionMenu when the form validity changes
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The avatar button is shown whether or not a URL exists. The loaded flag is set only for a
     * non-empty URL, so a user without an avatar keeps getting repopulated on later loads.
     */
    protected void loadAvatar(String avatarUrl)
    {
        setupAvatarButton();
        if(!TextUtils.isEmpty(avatarUrl)) {
            GlideImageUtils.displayImage(getActivity(), avatarUrl, avatarImage,
                                         placeholderAvatar, 0f, avatarSize, avatarSize, true, false);
            setUserAvatarLoaded(true);
        }
        else
        {
            avatarImage.setImageDrawable(placeholderAvatar);
        }
    }

    /**
     * Called both after a profile load and after a crop. Each call installs a new
     * AvatarClickListener bound to this fragment.
     */
    private void setupAvatarButton()
    {
        // setup the avatar replacement button
        FloatingActionButton updateAvatarButton =
                (FloatingActionButton) getView().findViewById(R.id.view_profile_update_avatar_button);
        updateAvatarButton.setVisibility(View.VISIBLE);
        updateAvatarButton.setOnClickListener(new AvatarClickListener(this));
    }

    /**
     * AccountUtils.fillNamesFromEmail runs on the entity before any field is read. Empty entity
     * fields leave the matching input untouched rather than clearing it.
     */
    protected void populateProfile(UserEntity userEntity)
    {
        AccountUtils.fillNamesFromEmail(userEntity);

        if (!TextUtils.isEmpty(userEntity.givenName)) {
            firstNameInput.setText(userEntity.givenName);
        }

        if (!TextUtils.isEmpty(userEntity.familyName)) {
            lastNameInput.setText(userEntity.familyName);
        }

        if (!TextUtils.isEmpty(userEntity.title)) {
            titleInput.setText(userEntity.title);
        }

        if (!TextUtils.isEmpty(userEntity.workPhoneNumber)) {
            workPhoneInput.setText(userEntity.workPhoneNumber);
        }

        if (!TextUtils.isEmpty(userEntity.mobilePhoneNumber)) {
            mobilePhoneInput.setText(userEntity.mobilePhoneNumber);
        }

        // only enable the hint animations AFTER we've set the values above.
        firstNameLayout.setHintAnimationEnabled(true);
        lastNameLayout.setHintAnimationEnabled(true);
        titleLayout.setHintAnimationEnabled(true);
        workPhoneLayout.setHintAnimationEnabled(true);
        mobilePhoneLayout.setHintAnimationEnabled(true);
    }

    private void bindViews()
    {
        avatarImage = (ImageView) getView().findViewById(R.id.view_profile_avatar_edit_profile);
        firstNameLayout = (TextInputLayout) getView().findViewById(R.id.edit_profile_fragment_first_name_layout);
        lastNameLayout = (TextInputLayout) getView().findViewById(R.id.edit_profile_fragment_last_name_layout);
        titleLayout = (TextInputLayout) getView().findViewById(R.id.edit_profile_fragment_title_layout);
        firstNameInput = (EditText) getView().findViewById(R.id.edit_profile_fragment_first_name_input);
        lastNameInput = (EditText) getView().findViewById(R.id.edit_profile_fragment_last_name_input);
        titleInput = (EditText) getView().findViewById(R.id.edit_profile_fragment_title_input);
        workPhoneLayout = (TextInputLayout) getView().findViewById(R.id.edit_profile_fragment_work_phone_layout);
        workPhoneInput = (EditText) getView().findViewById(R.id.edit_profile_fragment_work_phone_input);
        mobilePhoneLayout = (TextInputLayout) getView().findViewById(R.id.edit_profile_fragment_mobile_phone_layout);
        mobilePhoneInput = (EditText) getView().findViewById(R.id.edit_profile_fragment_mobile_phone_input);

        // The validator watches the three text inputs and the two phone layouts, and reports
        // validity changes back to onValidityChanged.
        profileValidator = new FormValidator(firstNameInput, lastNameInput, titleInput,
                workPhoneLayout, mobilePhoneLayout, this);
    }

    //update UserProfile
    protected void saveProfile(ContentResolver resolver, String userId,
                               EditText firstNameInput, EditText lastNameInput, EditText titleInput,
                               EditText workPhoneInput, EditText mobilePhoneInput)
    {

        // track that user edited their profile
        eventTracker.identify(userId);
        eventTracker.track("Profile Edited");
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("Profile Edited");

        // Values are read from the EditText parameters, not the fields, so a caller can save any
        // set of inputs.
        String firstName = firstNameInput.getEditableText().toString();
        String lastName = lastNameInput.getEditableText().toString();
        String title = titleInput.getEditableText().toString();
        String workNumber = workPhoneInput.getEditableText().toString();
        String mobileNumber = mobilePhoneInput.getEditableText().toString();

        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("first_name", firstName);
        cv.put("last_name", lastName);
        // The formatted_name value is derived from the two names. For example, "Ann" and "" gives
        // "Ann", "" and "Lee" gives "Lee", "Ann" and "Lee" gives "Ann Lee", and both empty stores
        // NULL.
        if (com.google.common.base.Strings.isNullOrEmpty(firstName) && com.google.common.base.Strings.isNullOrEmpty(lastName))
        {
            cv.putNull("formatted_name");
        }
        else if (com.google.common.base.Strings.isNullOrEmpty(lastName))
        {
            cv.put("formatted_name", firstName);
        }
        else if (com.google.common.base.Strings.isNullOrEmpty(firstName))
        {
            cv.put("formatted_name", lastName);
        }
        else
        {
            String formattedName = firstName + " " + lastName;
            cv.put("formatted_name", formattedName);
        }

        cv.put("title", title);
        cv.put("work_phone_number", workNumber);
        cv.put("phone_number", mobileNumber);
        // The _ulocal and edited flags mark the row as locally modified, so the "upload" sync
        // requested below has something to send.
        cv.put("_ulocal", true);
        cv.put("edited", true);

        Uri editProfileUri = UriUtils.getUserUri(getActivity(), userId);
        int rowsUpdated = resolver.update(editProfileUri, cv, null, null);

        if (rowsUpdated == 1)
        {
            // An expedited sync is requested only when exactly one row was updated.
            syncManager.requestExpeditedSync("upload", "force");
        }

        // The screen closes whether or not the update matched a row.
        getActivity().finish();
    }

    /**
     * Permission is needed only for a non-camera result that is a file URI while
     * READ_EXTERNAL_STORAGE is not yet granted. Content URIs and camera output skip the prompt.
     */
    private boolean shouldRequestStoragePermission()
    {
        //A hack. Generated image from the camera will be caught by the next condition but file access is
        //known/trusted and hence no permission check needed
        return !cameraResultHandled && UriUtils.isFileUri(newAvatarUri) &&
            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null URI silently skips cropping. Otherwise the result returns to onActivityResult with
     * request code 1500.
     */
    void startImageCrop() {
        if (newAvatarUri != null) {
            Intent cropProfileImage = new Intent(getActivity(), ImageCropActivity.class);
            cropProfileImage.putExtra("KEY_IMAGE_URI", newAvatarUri);
            startActivityForResult(cropProfileImage, 1500);
        }
    }

    /**
     * The file name is a random int plus ".jpg", for example 12345 gives "12345.jpg". A null
     * return makes the click listener fall back to a plain pick intent.
     */
    protected Uri createAvatarOutputUri(Activity activity) {
        //Generate a FileProvider file URI for the use of the selected (or camera) app to save the output.
        String imageFileName = String.valueOf(new Random().nextInt()) + ".jpg";
        return UriUtils.getFileProviderUri(activity.getApplicationContext(), imageFileName);
    }

    /**
     * Mirrors upload progress onto the avatar button and the progress view, which are captured
     * when the receiver is built in onActivityCreated.
     */
    protected static class AvatarUploadReceiver extends BroadcastReceiver
    {
        private final View avatarButton;
        private final View progressIndicator;

        public AvatarUploadReceiver(View avatarButton, View progressIndicator)
        {
            this.avatarButton = avatarButton;
            this.progressIndicator = progressIndicator;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Updates are ignored until setupAvatarButton has made the button visible. An intent
            // without the AVATAR_UPLOADING extra counts as finished and re-enables the button.
            if (avatarButton.getVisibility() == View.VISIBLE)
            {
                if (intent.getBooleanExtra("AVATAR_UPLOADING", false))
                {
                    avatarButton.setEnabled(false);
                    progressIndicator.setVisibility(View.VISIBLE);
                }
                else
                {
                    avatarButton.setEnabled(true);
                    progressIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    protected static class AvatarClickListener implements View.OnClickListener
    {
        private final EditProfileFragment fragment;
        private final Logger2 logger;

        public AvatarClickListener(EditProfileFragment fragment)
        {
            this.fragment = fragment;
            // The logger is copied at construction, so the fragment must already be injected;
            // setupAvatarButton only runs after onActivityCreated has injected it.
            this.logger = fragment.logger;
        }

        @Override
        public void onClick(View v)
        {
            launchImageSource();
        }

        private void launchImageSource()
        {
            Activity activity;
            Uri outputUri;
            Intent intentPrimary;

            activity = fragment.getActivity();
            if (activity != null)
            {
                outputUri = fragment.createAvatarOutputUri(activity);
                if (outputUri != null) {
                    // The output URI is stored before launching, so a camera result can be cropped
                    // from it even when the returned Intent carries no data.
                    fragment.setNewAvatarUri(outputUri);
                    intentPrimary = IntentUtils.createChooserWithInitialIntents(
                            IntentUtils.createCameraIntents(activity, outputUri),
                            fragment.getStringResource(R.string.intent_chooser_title_text_source));
                    fragment.startActivityForResult(intentPrimary, 1100);
                } else {
                    logger.warning("EditProfileFragment", "Failed to generate output to store the file, skipping camera intent");
                    intentPrimary = IntentUtils.createDefaultPickIntent();
                    // Both branches use request code 1100, so onActivityResult handles camera and
                    // gallery results the same way.
                    fragment.startActivityForResult(intentPrimary, 1100);
                }
            }
            else
            {
                logger.warning("EditProfileFragment", "The fragment is not attached to an activity anymore");
            }
        }
    }

    /**
     * Loads the current user's row with loader id 0 and hands the first row to the fragment, but
     * only until an avatar has been loaded.
     */
    protected static class EditProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
            Cursor cursor = (Cursor) data;
            handleCursor(loader, cursor);
        }

        private EditProfileFragment fragment;
        private String userId;
        private Logger2 logger;

        public EditProfileLoaderCallbacks(EditProfileFragment fragment, String userId, Logger2 logger)
        {
            this.fragment = fragment;
            this.userId = userId;
            this.logger = logger;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            logger.debug("EditProfileFragment", "EditProfileFragmentLoaderCallbacks onCreateLoader");
            return new CursorLoader(fragment.getActivity(),
                    UriUtils.getUserUri(fragment.getActivity(), userId), null, null, null, null);
        }

        public void handleCursor(Loader<Cursor> loader, Cursor cursor)
        {
            logger.debug("EditProfileFragment", "EditProfileFragmentLoaderCallbacks onLoadFinished");
            // When this guard is true, later cursor deliveries are ignored; this includes the one
            // caused by writing the cropped avatar into the row.
            if (!fragment.isUserAvatarLoaded())
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    // Only the first row of the cursor is used.
                    UserEntity user = ParticipantUtils.toChimeUser(cursor);
                    fragment.populateProfile(user);
                    fragment.loadAvatar(user.avatar);
                }
                else
                {
                    logger.debug("EditProfileFragment", "EditProfileFragmentLoaderCallbacks onLoadFinished: Cursor null or empty");
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader)
        {
            logger.debug("EditProfileFragment", "EditProfileFragmentLoaderCallbacks onLoaderReset");
        }
    }

    public interface EditProfileComponent
    {
        void inject(EditProfileFragment editProfileFragment);
    }

    public class EditProfileModule
    {
    }
}
