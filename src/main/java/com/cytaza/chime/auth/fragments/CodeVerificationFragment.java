/*
 * Drives the screen where the user enters the code emailed to them. Once the input holds five
 * characters, the code is sent with the account's email through a background task. The outcome
 * arrives through three shared observables rather than as a return value. onActivityCreated must
 * run first, because it injects the account manager and logger and then builds the task and the
 * three observers that copy them. onResume subscribes the observers and onPause unsubscribes them,
 * so results that arrive while the screen is paused are not handled here. A credential leads to a
 * broadcast, errors lead to a snackbar or a return to the loading state, and the back button also
 * returns to the loading state.
 */
package com.cytaza.chime.auth.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.AuthExceptionNotifier;
import com.cytaza.chime.auth.state.CredentialNotifier;
import com.cytaza.chime.auth.state.LoadingStateNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.task.VerifyEmailCodeTask;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthClientVersionInvalidException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthInvalidGrantException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthRequestFailureException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthServerErrorException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthEncryptionRequiredException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthErrorException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A fragment where the user enters the verification code that was sent by email
 */
public class CodeVerificationFragment extends Fragment {

  /**
   * Set by injection in onActivityCreated. CodeVerificationErrorObserver copies this reference
   * when it is constructed, so it must be constructed after injection.
   */
  AccountManager accountManager;
  Logger2 logger;

  protected ProgressBar progressBar;
  protected EditText codeInput;
  protected CodeVerificationErrorObserver errorObserver;
  protected CredentialObserver credentialObserver;
  protected IdentityErrorObserver identityObserver;
  /**
   * Stays null when AccountUtils finds no account. It is still placed first in the Pair given to
   * the task, so in that case the task receives a null email.
   */
  private String email;
  protected VerifyEmailCodeTask verificationTask;
  protected InputMethodManager inputMethodManager;

  private CodeVerificationComponent component;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent means the root's layout_ attributes in the XML are not resolved
    // against the container.
    final View codeVerificationView = inflater.inflate(R.layout.fragment_code_verification, null);
    return codeVerificationView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Injection has to come before the observers below, because two of them read logger and
    // accountManager in their constructors.
    getComponent().injectMembers(this);
    progressBar = (ProgressBar) getView().findViewById(R.id.submit_code_verification_progress_bar);
    codeInput = (EditText) getView().findViewById(R.id.submit_code_verification_input);
    codeInput.requestFocus();
    // The watcher is attached before populateEmail fills the input, so a five-character
    // VERIFY_CODE extra submits as soon as it is set.
    codeInput.addTextChangedListener(textWatcher);

    final TextView backButton = (TextView) getView().findViewById(R.id.fragment_code_verification_go_back_button);
    backButton.setOnClickListener(new GoBackClickListener());

    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
    // The first submission uses this instance. An AsyncTask runs once only, so submitCode replaces
    // it on later submissions.
    verificationTask = new VerifyEmailCodeTask(getActivity());

    // The three observers are only built here. They receive nothing until onResume registers them.
    identityObserver = new IdentityErrorObserver(this);
    credentialObserver = new CredentialObserver(getActivity(), inputMethodManager, codeInput);
    errorObserver = new CodeVerificationErrorObserver(this);

    populateEmail();
  }

  /**
   * Builds the component on first use and caches it for later calls. The builder throws
   * IllegalStateException if either the parent component or the module is missing.
   */
  private CodeVerificationComponent getComponent() {
    if (component == null) {
      component = DaggerCodeVerificationComponent.builder()
          .component(ComponentUtils.getComponent(getActivity(), ChimeAuthActivity.ChimeAuthComponent.class))
          .module(new CodeVerificationModule())
          .build();
    }
    return component;
  }

  @Override
  public void onResume() {
    super.onResume();
    // java.util.Observable ignores an observer it already holds, so repeated resumes do not
    // register the same observer twice.
    OAuthExceptionNotifier.getInstance().addObserver(identityObserver);
    CredentialNotifier.getInstance().addObserver(credentialObserver);
    AuthExceptionNotifier.getInstance().addObserver(errorObserver);
  }

  @Override
  public void onPause() {
    // Unsubscribing before super.onPause stops notifications from reaching views that are paused.
    OAuthExceptionNotifier.getInstance().deleteObserver(identityObserver);
    CredentialNotifier.getInstance().deleteObserver(credentialObserver);
    AuthExceptionNotifier.getInstance().deleteObserver(errorObserver);
    super.onPause();
  }

  private void populateEmail() {
    Account account = AccountUtils.getAccount(getActivity());
    if (account != null) {
      // The account name is used as the email, both for the message and for the verification
      // request.
      email = account.name;
    }

    TextView message = (TextView) getView().findViewById(R.id.fragment_code_verification_message);
    if (email != null) {
      // The string resource is filled with the email and rendered as HTML, so markup in the
      // resource is applied.
      String formattedMessage = String.format(getString(R.string.code_verification_fragment_success_test_format), email);
      message.setText(Html.fromHtml(formattedMessage));
      message.setVisibility(View.VISIBLE);
    } else {
      // With no account the message is hidden, but the code can still be submitted.
      message.setVisibility(View.GONE);
    }

    final String code = getActivity().getIntent().getStringExtra("VERIFY_CODE");
    // A null or empty extra becomes "". Setting the text fires textWatcher, so a five-character
    // extra such as "12345" submits at this point.
    codeInput.setText(Strings.isNullOrEmpty(code) ? "" : code);
    progressBar.setVisibility(View.GONE);
  }

  private void submitCode() {
    String code = codeInput.getText().toString();
    // Empty input does nothing, so clearing the field through the retry action never sends a
    // request.
    if (!TextUtils.isEmpty(code)) {
      try {
        progressBar.setVisibility(View.VISIBLE);
        // If this task instance has already been executed, execute throws IllegalStateException,
        // which leads to the catch block below.
        verificationTask.execute(new Pair(email, code));
      } catch (IllegalStateException e) {
        // An AsyncTask runs only once, so a fresh task is needed to submit again
        verificationTask = new VerifyEmailCodeTask(getActivity());
        // This retry is not wrapped in its own try.
        verificationTask.execute(new Pair(email, code));
      }
    }
  }

  private TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only an exact length of five submits. Typing "1234" does nothing, the fifth character
      // sends "12345", and pasting six characters does not submit.
      String code = s.toString();
      // Submit automatically once a full five-character code has been entered
      if (!TextUtils.isEmpty(code) && code.length() == 5) {
        submitCode();
      }
    }
  };

  /**
   * Shows a long snackbar on the activity's content view with a retry action. Nothing is shown
   * when the fragment is detached and getActivity returns null.
   */
  private void showError(int stringResourceId) {
    final Activity activity = getActivity();
    if (activity != null) {
      Snackbar.make(activity.findViewById(android.R.id.content), stringResourceId, Snackbar.LENGTH_LONG)
        .setActionTextColor(ContextCompat.getColor(activity, R.color.orange_text_color))
        .setAction(activity.getString(R.string.chime_auth_activity_retry), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The input is looked up through the activity rather than through the codeInput field.
            // Clearing it fires the watcher with an empty string, which does not submit.
            TextView input = (TextView) activity.findViewById(R.id.submit_code_verification_input);
            if (input != null) {
              input.setText("");
              input.requestFocus();
            }
          }
        }).show();
    }
  }

  /**
   * Holds the context, keyboard manager and input it is given, not the fragment itself.
   */
  protected static class CredentialObserver implements Observer {

    private Context context;
    private InputMethodManager inputMethodManager;
    private EditText codeInput;

    public CredentialObserver(Context context, InputMethodManager inputMethodManager, EditText codeInput) {
      this.context = context;
      this.inputMethodManager = inputMethodManager;
      this.codeInput = codeInput;
    }

    @Override
    public void update(Observable observable, Object data) {
      // Any non-null payload that is not a ChimeAuthCredential throws ClassCastException here. A
      // null payload is ignored.
      ChimeAuthCredential credential = (ChimeAuthCredential) data;
      if (credential != null) {
        // The keyboard is hidden before the broadcast is sent.
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        Intent credentialIntent = IntentFactory.createVersionIntent(credential);
        context.sendBroadcast(credentialIntent);
      }
    }
  }

  /**
   * Handles identity OAuth failures. Every notification hides the progress bar first.
   */
  protected static class IdentityErrorObserver implements Observer {

    private final CodeVerificationFragment fragment;
    private final Logger2 logger;
    /**
     * Maps error values to message resources. Values without an entry fall back to the general
     * failure message.
     */
    private Map<IdentityOAuthErrorException.Error, Integer> errorMessages = new HashMap<IdentityOAuthErrorException.Error, Integer>() {{
      put(IdentityOAuthErrorException.Error.INVALID_GRANT, R.string.chime_auth_activity_code_verification_failure);
      put(IdentityOAuthErrorException.Error.SERVER_ERROR, R.string.chime_auth_activity_server_error_failure);
    }};

    public IdentityErrorObserver(CodeVerificationFragment fragment) {
      this.fragment = fragment;
      // The logger is copied at construction time, so this observer must be built after the
      // fragment has been injected.
      this.logger = fragment.logger;
    }

    @Override
    public void update(Observable observable, Object data) {
      fragment.progressBar.setVisibility(View.GONE);

      IdentityOAuthException exception = (IdentityOAuthException) data;
      if (exception instanceof IdentityOAuthErrorException) {
        IdentityOAuthErrorException errorException = (IdentityOAuthErrorException) exception;
        // For example, INVALID_GRANT shows the code verification failure message, SERVER_ERROR
        // shows the server error message, and any other error value shows
        // chime_auth_activity_general_failure.
        int errorId = errorMessages.containsKey(errorException.error) ? errorMessages.get(errorException.error) : R.string.chime_auth_activity_general_failure;
        fragment.showError(errorId);
        logger.error("CodeVerificationFragment", "Failed to verify code with Jive-W Identity", exception);
      } else if (exception instanceof IdentityOAuthEncryptionRequiredException) {
        ChimeAuthApi.showEncryptionRequiredDialog(fragment.getActivity());
        LoadingStateNotifier.getInstance().setLoading(true);
      }
    }
  }

  protected static class CodeVerificationErrorObserver implements Observer {

    private final CodeVerificationFragment fragment;
    private final AccountManager accountManager;
    private final Logger2 logger;
    /**
     * Messages are looked up by exact runtime class. A subclass of one of these exceptions does
     * not match here and falls through to the branches below.
     */
    private Map<Class, Integer> exceptionMessages = new HashMap<Class, Integer>() {{
      put(ChimeAuthInvalidGrantException.class, R.string.chime_auth_activity_code_verification_failure);
      put(ChimeAuthServerErrorException.class, R.string.chime_auth_activity_server_error_failure);
      put(ChimeAuthRequestFailureException.class, R.string.chime_auth_activity_general_failure);
    }};

    public CodeVerificationErrorObserver(CodeVerificationFragment fragment) {
      this.fragment = fragment;
      this.accountManager = fragment.accountManager;
      this.logger = fragment.logger;

    }

    @Override
    public void update(Observable observable, Object data) {
      fragment.progressBar.setVisibility(View.GONE);

      Exception exception = (Exception) data;
      Class exceptionClass = exception.getClass();
      // For example, a ChimeAuthInvalidGrantException shows the code verification failure message.
      // A ChimeAuthClientVersionInvalidException is not in the map and takes the next branch.
      if (exceptionMessages.containsKey(exceptionClass)) {
        fragment.showError(exceptionMessages.get(exceptionClass));
      } else if (exception instanceof ChimeAuthClientVersionInvalidException) {
        // For an invalid client version, a version intent is broadcast, the account is removed,
        // the loading state is set to true, and the input is cleared.
        final Intent versionIntent = IntentFactory.createVersionIntent((ChimeAuthClientVersionInvalidException) exception);
        fragment.getActivity().sendBroadcast(versionIntent);
        AccountUtils.removeAccount(fragment.getString(R.string.jivew_account_type), accountManager);
        LoadingStateNotifier.getInstance().setLoading(true);
        fragment.codeInput.setText("");
      } else {
        // Unmapped exceptions are only logged. The progress bar is hidden, but no message is
        // shown.
        logger.error("CodeVerificationFragment", "Failed to exchange tokens after email code verification", exception);
      }
    }
  }

  protected static class GoBackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Going back only sets the loading state to true. It does not pop the fragment or touch the
      // input.
      LoadingStateNotifier.getInstance().setLoading(true);
    }
  }

  /**
   * Implemented by DaggerCodeVerificationComponent, which fills accountManager and logger.
   */
  public interface CodeVerificationComponent {

    void injectMembers(CodeVerificationFragment fragment);
  }

  /**
   * An empty module object. The component builder still requires a non-null instance.
   */
  public class CodeVerificationModule {
  }
}
