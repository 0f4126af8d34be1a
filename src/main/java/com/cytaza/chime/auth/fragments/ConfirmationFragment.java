/*
 * Runs the final confirmation step: it shows a message naming the organization and, unless a
 * shared preference locks profile editing, an editable profile form. Nothing is filled in until
 * ConfirmationObservable delivers ProfileData to the observer, which is subscribed only between
 * onResume and onPause. That delivery reads the lock flag, sets the message and copies the user's
 * fields into the inputs. A FormValidator reports validity to onValidityChanged, which enables the
 * submit button only when the profile is unlocked. Submitting either writes the edited fields back
 * into the same UserEntity and runs UpdateProfileTask, or, when locked, marks syncing as started.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.ConfirmationObservable;
import com.cytaza.chime.auth.state.SyncStateNotifier;
import com.cytaza.chime.auth.task.ProfileDataTask;
import com.cytaza.chime.auth.task.UpdateProfileTask;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.TextFormatter;
import com.cytaza.chime.common.store.ViewAnimations;
import com.cytaza.chime.common.forms.FormValidator;
import com.cytaza.chime.sdk.entity.UserEntity;

import java.util.Observable;
import java.util.Observer;

public class ConfirmationFragment extends Fragment implements FormValidator.ValidityListener{
  Logger2 logger;

  private ConfirmationComponent component;

  private TextView messageView;
  private ViewGroup profileContainer;

  private EditText firstNameInput;
  private EditText lastNameInput;
  private EditText titleInput;
  private TextInputLayout mobilePhoneLayout;
  private EditText mobilePhoneInput;
  private TextInputLayout workPhoneLayout;
  private EditText workPhoneInput;
  private Button submitButton;
  private ProgressBar progressBar;
  private InputMethodManager inputMethodManager;

  /**
   * Set by populateProfile. saveProfile later edits this same object.
   */
  private UserEntity profile;

  /**
   * Stays false until the first ProfileData arrives and applyProfileLock reads the preference.
   * Until then, validity changes still toggle the button.
   */
  private boolean profileLocked = false;
  private ConfirmationMessageObserver observer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_confirmation, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Injection comes first so that logger is set before the debug call below.
    getComponent().inject(this);
    logger.debug("ConfirmationFragment", "onActivityCreated");

    messageView = (TextView) getView().findViewById(R.id.fragment_confirmation_message);
    profileContainer = (ViewGroup) getView().findViewById(R.id.fragment_confirmation_profile_views_container);

    firstNameInput = (EditText) getView().findViewById(R.id.fragment_confirmation_first_name_input);
    lastNameInput = (EditText) getView().findViewById(R.id.fragment_confirmation_last_name_input);
    titleInput = (EditText) getView().findViewById(R.id.fragment_confirmation_title_input);

    mobilePhoneLayout = (TextInputLayout) getView().findViewById(R.id.fragment_confirmation_mobile_phone_number_layout);
    mobilePhoneInput = (EditText) getView().findViewById(R.id.fragment_confirmation_mobile_phone_number_input);
    workPhoneLayout = (TextInputLayout) getView().findViewById(R.id.fragment_confirmation_work_phone_number_layout);
    workPhoneInput = (EditText) getView().findViewById(R.id.fragment_confirmation_work_phone_number_input);

    submitButton = (Button) getView().findViewById(R.id.fragment_confirmation_submit_button);

    progressBar = (ProgressBar) getView().findViewById(R.id.fragment_confirmation_progress_bar);

    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    // The listener holds the fragment itself and reads its inputs and profile when clicked.
    submitButton.setOnClickListener(new SubmitClickListener(this, inputMethodManager));

    observer = new ConfirmationMessageObserver(this);
    // The validator is not stored in a field. This fragment is passed as its ValidityListener.
    new FormValidator(firstNameInput, lastNameInput, titleInput, workPhoneLayout, mobilePhoneLayout, this);
  }

  private ConfirmationComponent getComponent() {
    if (component == null) {
      // Builds the component on first use and caches it, like getComponent in
      // CodeVerificationFragment.
      component = DaggerSubmitFailureComponent.builder()
          .component(ComponentUtils.getComponent(getActivity(), ChimeAuthActivity.ChimeAuthComponent.class))
          .module(new ConfirmationModule())
          .build();
    }
    return component;
  }

  private void applyProfileLock() {
    // Reads lock_profile_editing from the private ChimePreferences file. A missing key counts as
    // unlocked.
    profileLocked = getActivity().getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE).getBoolean("lock_profile_editing", false);
    if (!profileLocked) {
      profileContainer.setVisibility(View.VISIBLE);
      submitButton.setText(R.string.confirmation_fragment_button_text);
      // When unlocked, the button starts disabled and only onValidityChanged enables it. When
      // locked, the button is enabled because there is no form to validate.
      submitButton.setEnabled(false);
    } else {
      profileContainer.setVisibility(View.GONE);
      submitButton.setText(R.string.confirmation_fragment_profile_locked_button_text);
      submitButton.setEnabled(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    logger.debug("ConfirmationFragment", "onResume");
    // Subscribing in onResume and unsubscribing in onPause means profile data is applied only
    // while the fragment is in the foreground.
    ConfirmationObservable.getInstance().addObserver(observer);
  }

  @Override
  public void onPause() {
    logger.debug("ConfirmationFragment", "onPause");
    ConfirmationObservable.getInstance().deleteObserver(observer);
    super.onPause();
  }

  private static class ConfirmationMessageObserver implements Observer {

    private ConfirmationFragment fragment;

    public ConfirmationMessageObserver(ConfirmationFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
      // The payload is assumed to be ProfileData. Any other type throws ClassCastException.
      ProfileDataTask.ProfileData profileData = (ProfileDataTask.ProfileData) data;
      fragment.showMessage(profileData);
    }
  }

  private void showMessage(ProfileDataTask.ProfileData profileData) {
    // The lock must be read before the message is chosen, because it selects between the two
    // strings below.
    applyProfileLock();
    String organizationLabel = TextFormatter.getOrdinal(messageView.getContext(), profileData.organizationId);
    // Unlocked shows the customize text, locked shows the plain confirmation text. Both take the
    // organization label as their argument.
    String message = !profileLocked ? getString(R.string.confirmation_fragment_message_customize_text, organizationLabel) : getString(R.string.confirmation_fragment_message_text, organizationLabel);
    messageView.setText(message);
    messageView.setVisibility(View.VISIBLE);
    populateProfile(profileData.user);
  }

  private void populateProfile(UserEntity user) {
    this.profile = user;

    // Called before the name checks, so any names it sets on user are shown in the inputs.
    AccountUtils.fillNamesFromEmail(user);
    // Empty fields leave the matching input unchanged rather than clearing it.
    if (!TextUtils.isEmpty(user.givenName)) {
      firstNameInput.setText(user.givenName);
    }
    if (!TextUtils.isEmpty(user.familyName)) {
      lastNameInput.setText(user.familyName);
    }

    if (!TextUtils.isEmpty(user.title)) {
      titleInput.setText(user.title);
    }
    if (!TextUtils.isEmpty(user.mobilePhoneNumber)) {
      mobilePhoneInput.setText(user.mobilePhoneNumber);
    }
    if (!TextUtils.isEmpty(user.workPhoneNumber)) {
      workPhoneInput.setText(user.workPhoneNumber);
    }
  }

  @Override
  public void onValidityChanged(boolean valid) {
    // When locked, the button stays enabled whatever the validator reports.
    if (!profileLocked) {
      submitButton.setEnabled(valid);
    }
  }

  private static class SubmitClickListener implements View.OnClickListener {

    private ConfirmationFragment fragment;
    private InputMethodManager inputMethodManager;

    public SubmitClickListener(ConfirmationFragment fragment, InputMethodManager inputMethodManager) {
      this.fragment = fragment;
      this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onClick(final View button) {
      inputMethodManager.hideSoftInputFromWindow(button.getWindowToken(), 0);

      if (!fragment.profileLocked) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        // The button fades out over the short_duration integer resource while the progress bar
        // shows.
        ViewAnimations.fadeOut(button, button.getContext().getResources().getInteger(R.integer.short_duration));
        saveProfile(button.getContext());
      } else {
        // When locked, nothing is saved. The click only sets the syncing state to true.
        SyncStateNotifier.getInstance().setSyncing(true);
      }
    }

    private void saveProfile(Context context) {
      // This is the fragment's profile object itself, not a copy, so the edits below change it in
      // place.
      UserEntity updatedEntity = fragment.profile;
      String firstName = fragment.firstNameInput.getText().toString();
      String lastName = fragment.lastNameInput.getText().toString();
      updatedEntity.givenName = firstName;
      updatedEntity.familyName = lastName;
      // "Ada" and "Lovelace" become "Ada Lovelace". An empty last name leaves a trailing space, as
      // in "Ada ".
      updatedEntity.formattedName = firstName + " " + lastName;
      updatedEntity.title = fragment.titleInput.getText().toString();
      updatedEntity.mobilePhoneNumber = fragment.mobilePhoneInput.getText().toString();
      updatedEntity.workPhoneNumber = fragment.workPhoneInput.getText().toString();

      UpdateProfileTask task = new UpdateProfileTask(context);
      // The task's result is not handled in this listener.
      task.execute(updatedEntity);
    }
  }

  /**
   * Implemented by the component that getComponent builds. It fills the logger field.
   */
  public interface ConfirmationComponent {
    void inject(ConfirmationFragment fragment);
  }

  /**
   * An empty module object that is passed to the component builder.
   */
  public class ConfirmationModule {
  }
}
