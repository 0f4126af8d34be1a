/*
 * Runs a browser-based OAuth sign-in. On the first resume it opens the AUTH_URI argument in a
 * browser, as a custom tab where supported. When the activity later carries a redirect URI, it
 * verifies the returned code with a VerifyAuthCodeTask or posts the returned error. Three
 * Observers are added to the OAuth, credential and auth-exception notifiers in onResume and
 * removed in onPause; they show an error dialog, broadcast a version intent or log. authLaunched,
 * handledRedirectUri and missedResult persist across resumes, so the browser opens once, a
 * redirect is not verified again, and a result that arrives while paused is delivered on a later
 * resume.
 */
package com.cytaza.chime.auth.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.AuthExceptionNotifier;
import com.cytaza.chime.auth.state.CredentialNotifier;
import com.cytaza.chime.auth.state.LoadingStateNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.task.VerifyAuthCodeTask;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthClientVersionInvalidException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthRequestFailureException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthServerErrorException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthEncryptionRequiredException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthErrorException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class WebAuthFragment extends Fragment {

    /**
     * Assigned by WebAuthFragmentInjector; the identity-error and token-error observers copy it
     * when constructed.
     */
    Logger2 logger;
    WebAuthFragment.WebAuthComponent component;

    protected WebAuthCredentialObserver credentialObserver;
    protected WebAuthTokenErrorObserver tokenErrorObserver;
    protected WebAuthIdentityErrorObserver identityErrorObserver;
    /**
     * Set once the auth URI has started, so returning from the browser does not open it again.
     */
    private boolean authLaunched = false;
    /**
     * The last redirect processed; a resume that finds the same URI on the activity intent replays
     * missedResult instead of verifying again.
     */
    private Uri handledRedirectUri;
    /**
     * Delivery of a verification result that arrived while not resumed; it is run and cleared on
     * the next resume that sees the same redirect.
     */
    private Runnable missedResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getComponent()
                .inject(this);

        // Created after injection because two of these constructors read logger.
        identityErrorObserver = new WebAuthIdentityErrorObserver(this);
        credentialObserver = new WebAuthCredentialObserver(getActivity());
        tokenErrorObserver = new WebAuthTokenErrorObserver(this);
    }

    private WebAuthComponent getComponent() {
        if (component == null) {
            component = DaggerWebAuthFragment_WebAuthComponent.builder().component(
                    ComponentUtils.getComponent(getActivity(),
                            ChimeAuthActivity.ChimeAuthComponent.class))
                    .module(new WebAuthFragment.WebAuthModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observers are added before handleAuthResult, so whatever it posts synchronously, such as
        // the error branch of handleRedirect, reaches them.
        OAuthExceptionNotifier.getInstance().addObserver(identityErrorObserver);
        CredentialNotifier.getInstance().addObserver(credentialObserver);
        AuthExceptionNotifier.getInstance().addObserver(tokenErrorObserver);

        // setLoading(true) is called exactly when handleAuthResult returns false.
        if (!handleAuthResult()) {
            LoadingStateNotifier.getInstance().setLoading(true);
        }
    }

    /**
     * Redirect handling takes precedence, and the auth URI is launched only when the intent has no
     * data. Returns true if either happened; returns false when neither applied (logged) or when
     * no activity could open the URI, in which case a dialog explains it.
     */
    private boolean handleAuthResult() {
        boolean keepLoading = false;
        try {
            if (handleRedirect() || launchAuthUri()) {
                keepLoading = true;
            } else {
                logger.error("WebAuthFragment", "Returned to WebAuthFragment without an auth URI or redirect URI.");
            }
        } catch (ActivityNotFoundException e) {
            new android.support.v7.app.AlertDialog.Builder(
                    getActivity(), R.style.ChimeAlertDialog)
                    .setTitle(R.string.web_auth_fragment_no_browser_title)
                    .setMessage(R.string.web_auth_fragment_no_browser_message)
                    .setPositiveButton(R.string.web_auth_fragment_ok, null)
                    .show();
            logger.error("WebAuthFragment", "No browser found to handle login.", e);
        }
        return keepLoading;
    }

    /**
     * Opens AUTH_URI from the arguments with ACTION_VIEW at most once per fragment instance;
     * returns false if it was already launched or the argument is absent. The fragment must have
     * been given arguments.
     */
    private boolean launchAuthUri() {
        boolean launchedAuthUri = false;
        if (!authLaunched) {
            final Uri authUri = getArguments().getParcelable("AUTH_URI");
            if (authUri != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, authUri);
                if (supportsCustomTabs()) {
                    // An empty custom tabs session asks the browser to open the page in a custom tab
                    Bundle bundle = new Bundle();
                    bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(bundle);
                }
                // If startActivity throws ActivityNotFoundException, authLaunched stays false, so
                // a later resume tries again.
                startActivity(intent);
                launchedAuthUri = true;
                authLaunched = true;
            }
        }
        return launchedAuthUri;
    }

    private boolean supportsCustomTabs() {
        // Custom tabs are requested only on API 18 and above, the level from which
        // Bundle.putBinder exists.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /**
     * Reads the redirect from the activity's current intent data. Returns false only when there is
     * no data; a repeat of the handled URI, a new code or an error all return true.
     */
    private boolean handleRedirect() {
        boolean codePresent = true;
        final Uri redirectUri = getActivity().getIntent().getData();
        if (redirectUri != null) {
            // A redirect already handled on an earlier resume is not handled again; a result of it
            // that arrived while paused is delivered now that the observers are registered.
            if (redirectUri.equals(handledRedirectUri)) {
                if (missedResult != null) {
                    Runnable delivery = missedResult;
                    missedResult = null;
                    delivery.run();
                }
                return codePresent;
            }
            handledRedirectUri = redirectUri;
            // The configured redirect URI is passed to the task together with the code, not the
            // URI that was received.
            final String redirectUrl = getString(R.string.jivew_identity_redirect_uri);
            // A missing parameter gives null; when error is null or empty, verification runs even
            // if code is null.
            String code = redirectUri.getQueryParameter("code");
            String error = redirectUri.getQueryParameter("error");
            if (Strings.isNullOrEmpty(error)) {
                VerifyAuthCodeTask verifyAuthCodeTask = new VerifyAuthCodeTask(getActivity()) {
                    @Override
                    protected void deliverResult(final ChimeAuthApi.OAuthFailure result) {
                        // While paused no observer is registered, so the result waits for the
                        // next resume.
                        if (isResumed()) {
                            super.deliverResult(result);
                        } else {
                            // The Runnable calls this same deliverResult again, which checks
                            // isResumed once more, so a replay that happens while still not
                            // resumed is deferred again.
                            missedResult = new Runnable() {
                                @Override
                                public void run() {
                                    deliverResult(result);
                                }
                            };
                        }
                    }
                };
                verifyAuthCodeTask.execute(new RedirectParams(redirectUrl, code));
            } else {
                // The error text is mapped with Error.forName and posted synchronously, so the
                // identity observer registered in onResume shows the dialog.
                IdentityOAuthErrorException identityOAuthErrorException = new IdentityOAuthErrorException(IdentityOAuthErrorException.Error.forName(error), "SSO returned with an error");
                OAuthExceptionNotifier.getInstance().setOAuthException(identityOAuthErrorException);
            }
        } else {
            codePresent = false;
        }
        return codePresent;
    }

    @Override
    public void onPause() {
        // Events posted while paused, such as while the browser is in front, aren't seen by this
        // fragment; only a code verification result is kept for the next resume.
        OAuthExceptionNotifier.getInstance().deleteObserver(identityErrorObserver);
        CredentialNotifier.getInstance().deleteObserver(credentialObserver);
        AuthExceptionNotifier.getInstance().deleteObserver(tokenErrorObserver);
        super.onPause();
    }

    /**
     * Shows a non-cancelable sign-in-failed dialog; only its OK button dismisses it, and that
     * button calls setLoading(true).
     */
    void showErrorDialog(int resId) {
        new android.support.v7.app.AlertDialog.Builder(
                getActivity(), R.style.ChimeAlertDialog)
                .setTitle(R.string.chime_auth_activity_sign_in_failed_title)
                .setMessage(getString(resId))
                .setCancelable(false)
                .setPositiveButton(R.string.web_auth_fragment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingStateNotifier.getInstance().setLoading(true);
                    }
                })
                .show();
    }

    /**
     * Value pair passed to VerifyAuthCodeTask.execute; code is null when the redirect had no code
     * parameter.
     */
    public static class RedirectParams {
        public final String redirectUri;
        public final String code;

        public RedirectParams(String redirectUri, String code) {
            this.redirectUri = redirectUri;
            this.code = code;
        }
    }

    /**
     * Maps identity error codes to dialog text; five codes have their own messages. For example,
     * TEMPORARILY_UNAVAILABLE gets its own string, while an unlisted code gets the general failure
     * text.
     */
    static class WebAuthIdentityErrorObserver implements Observer {

        private final WebAuthFragment fragment;
        private final Logger2 logger;

        public WebAuthIdentityErrorObserver(WebAuthFragment chimeSSOFragment) {
            this.fragment = chimeSSOFragment;
            this.logger = fragment.logger;
        }

        private Map<IdentityOAuthErrorException.Error, Integer> errorMessages = new HashMap<IdentityOAuthErrorException.Error, Integer>() {{
            put(IdentityOAuthErrorException.Error.SERVER_ERROR, R.string.chime_auth_activity_server_error_failure);
            put(IdentityOAuthErrorException.Error.UNAUTHORIZED_CLIENT, R.string.chime_auth_activity_unauthorized_client_error);
            put(IdentityOAuthErrorException.Error.ACCESS_DENIED, R.string.chime_auth_activity_access_denied_error);
            put(IdentityOAuthErrorException.Error.UNSUPPORTED_RESPONSE_TYPE, R.string.chime_auth_activity_unsupported_response_type_error);
            put(IdentityOAuthErrorException.Error.TEMPORARILY_UNAVAILABLE, R.string.chime_auth_activity_temporarily_unavailable_error);
        }};

        @Override
        public void update(Observable observable, Object o) {
            IdentityOAuthException exception = (IdentityOAuthException) o;
            if (exception instanceof IdentityOAuthErrorException) {

                int errorID = R.string.chime_auth_activity_general_failure;
                IdentityOAuthErrorException identityOAuthErrorException = (IdentityOAuthErrorException) exception;
                if (errorMessages.containsKey(identityOAuthErrorException.error)) {
                    errorID = errorMessages.get(identityOAuthErrorException.error);
                }
                fragment.showErrorDialog(errorID);
                logger.error("WebAuthFragment", "Failed to verify code with Jive-W Identity", exception);
            } else if (exception instanceof IdentityOAuthEncryptionRequiredException) {
                ChimeAuthApi.showEncryptionRequiredDialog(fragment.getActivity());
                LoadingStateNotifier.getInstance().setLoading(true);
            }
        }
    }

    /**
     * Keeps the activity Context captured in onActivityCreated and broadcasts a version intent for
     * each non-null credential; it touches no views.
     */
    static class WebAuthCredentialObserver implements Observer {
        private Context context;

        public WebAuthCredentialObserver(Context context) {
            this.context = context;
        }

        @Override
        public void update(Observable observable, Object o) {
            ChimeAuthCredential chimeAuthCredential = (ChimeAuthCredential) o;
            if (chimeAuthCredential != null) {
                Intent intent = IntentFactory.createVersionIntent(chimeAuthCredential);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Routes exceptions the way SingleSignOnFragment's TokenErrorObserver does, with exact-class
     * lookup first, but reports them through showErrorDialog and has no spinner to hide.
     */
    static class WebAuthTokenErrorObserver implements Observer {
        private final WebAuthFragment fragment;
        private final Logger2 logger;

        public WebAuthTokenErrorObserver(WebAuthFragment fragment) {
            this.fragment = fragment;
            this.logger = fragment.logger;
        }

        private Map<Class, Integer> errorMessages = new HashMap<Class, Integer>() {{
            put(ChimeAuthServerErrorException.class, R.string.chime_auth_activity_server_error_failure);
            put(ChimeAuthRequestFailureException.class, R.string.chime_auth_activity_general_failure);
        }};

        @Override
        public void update(Observable observable, Object o) {
            Exception exception = (Exception) o;
            Class exceptionClass = exception.getClass();
            if (errorMessages.containsKey(exceptionClass)) {
                fragment.showErrorDialog(errorMessages.get(exceptionClass));
            } else if (exception instanceof ChimeAuthClientVersionInvalidException) {
                Intent intent = IntentFactory.createVersionIntent((ChimeAuthClientVersionInvalidException) exception);
                // Sending the broadcast needs the fragment to be attached to an activity.
                fragment.getActivity().sendBroadcast(intent);
            } else {
                logger.error("WebAuthFragment", "Failed to exchange tokens after web authentication", exception);
            }
        }
    }

    /**
     * Its inject method is how onActivityCreated gets the logger field set.
     */
    public interface WebAuthComponent {
        void inject(WebAuthFragment target);
    }

    public class WebAuthModule {
    }
}
