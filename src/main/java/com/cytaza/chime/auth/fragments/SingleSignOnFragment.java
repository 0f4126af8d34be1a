/*
 * Shows the device account of the type named by jivew_account_type and signs it in again from the
 * refresh token stored on it. onActivityCreated injects the logger and looks up the account; only
 * when one exists does it build four Observers and fill in the account text and legal links. Each
 * time the fragment becomes visible, onVisible adds the observers to four singleton notifiers and
 * refreshToken starts a SingleSignOnTask; onHidden, also called from onPause, removes them.
 * OAuthCredentialsObserver stores the returned credential pair on the account, adds a second
 * account of chime_account_type and starts a TokenExchangeTask. The other three observers switch
 * the spinner and signed image, show a retry Snackbar, broadcast an intent or log, depending on
 * what is posted to their notifiers.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.AuthExceptionNotifier;
import com.cytaza.chime.auth.state.CredentialNotifier;
import com.cytaza.chime.auth.state.GroupCredentialNotifier;
import com.cytaza.chime.auth.state.LoadingStateNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.task.SingleSignOnTask;
import com.cytaza.chime.auth.task.TokenExchangeTask;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.auth.utils.LinkTextUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.FragmentVisibility;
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

public class SingleSignOnFragment extends Fragment implements FragmentVisibility.VisibilityAware {
    private AccountManager accountManager;
    private Account account;
    private ProgressBar progressBar;
    private ImageView signedImageView;
    /**
     * These four stay null when no account was found, so onVisible and onHidden register and
     * remove nothing.
     */
    private OAuthCredentialsObserver credentialsObserver;
    private IdentityErrorObserver identityErrorObserver;
    private TokenErrorObserver tokenErrorObserver;
    private CredentialObserver credentialObserver;

    /**
     * Package-private so SingleSignOnFragmentInjector can assign it during inject; the observers
     * copy it when they are constructed.
     */
    Logger2 logger;

    /**
     * Cached by getComponent so the component is built only once per fragment instance.
     */
    private SingleSignOnComponent component;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_single_sign_on, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come before the observer constructors below, because three of them read
        // logger at construction.
        getComponent().inject(this);

        accountManager = AccountManager.get(getActivity());
        // Null when the device holds no account of this type; then nothing below runs, and
        // refreshToken returns early on every later call.
        account = AccountUtils.findAccountByType(getString(R.string.jivew_account_type),
                accountManager);

        if (account != null) {
            credentialsObserver = new OAuthCredentialsObserver(getActivity(), logger);
            identityErrorObserver = new IdentityErrorObserver(this);
            credentialObserver = new CredentialObserver(this);
            tokenErrorObserver = new TokenErrorObserver(this);

            showCurrentAccount();
            TextView legalLinks =
                    (TextView) getView().findViewById(R.id.tos_and_privacy_policy_links_text_view);

            LinkTextUtils.setLegalLinks(getActivity(), legalLinks);
        }
    }

    /**
     * Builds the component from the hosting activity's ChimeAuthComponent the first time and
     * returns the cached one afterwards.
     */
    private SingleSignOnComponent getComponent() {
        if (component == null) {
            component = DaggerSingleSignOnComponent.builder()
                    .component(ComponentUtils.getComponent(getActivity(), ChimeAuthActivity.ChimeAuthComponent.class))
                    .module(new SingleSignOnModule())
                    .build();
        }

        return component;
    }

    private void showCurrentAccount() {
        TextView currentAccountTextView = (TextView) getView().findViewById(R.id.single_sign_on_fragment_current_account_text_view);
        // The format string goes through Html.fromHtml, so markup in it renders as styled text,
        // with the account name substituted for its placeholder.
        currentAccountTextView.setText(Html.fromHtml(String.format(getString(R.string.single_sign_on_fragment_current_account_text_format), account.name)));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Besides the framework's own handling, the hint is passed on to FragmentVisibility for
        // this VisibilityAware fragment.
        FragmentVisibility.setUserVisible(this, isVisibleToUser);
    }

    /**
     * Adds only the observers that were created, then starts a refresh; registering before
     * refreshToken means results posted by the task reach this fragment.
     */
    @Override
    public void onVisible() {
        if (credentialsObserver != null) {
            GroupCredentialNotifier.getInstance().addObserver(credentialsObserver);
        }
        if (identityErrorObserver != null) {
            OAuthExceptionNotifier.getInstance().addObserver(identityErrorObserver);
        }
        if (credentialObserver != null) {
            CredentialNotifier.getInstance().addObserver(credentialObserver);
        }
        if (tokenErrorObserver != null) {
            AuthExceptionNotifier.getInstance().addObserver(tokenErrorObserver);
        }
        refreshToken();
    }

    @Override
    public void onHidden() {
        // Removes the same observers; Observable.deleteObserver ignores one that is not
        // registered, so running this from both onPause and a hidden hint has no further effect.
        if (credentialsObserver != null) {
            GroupCredentialNotifier.getInstance().deleteObserver(credentialsObserver);
        }
        if (identityErrorObserver != null) {
            OAuthExceptionNotifier.getInstance().deleteObserver(identityErrorObserver);
        }
        if (credentialObserver != null) {
            CredentialNotifier.getInstance().deleteObserver(credentialObserver);
        }
        if (tokenErrorObserver != null) {
            AuthExceptionNotifier.getInstance().deleteObserver(tokenErrorObserver);
        }
    }

    @Override
    public void onPause() {
        // Unregistering on pause keeps notifications posted while the fragment is off screen away
        // from its views.
        onHidden();
        super.onPause();
    }

    private void refreshToken() {
        // The views are looked up on each call and kept in fields that the observers read when a
        // result arrives.
        progressBar = (ProgressBar) getView().findViewById(R.id.single_sign_on_fragment_progress_bar);
        signedImageView = (ImageView) getView().findViewById(R.id.single_sign_on_fragment_signed_image_view);

        if (account == null) {
            return;
        }

        // Reads the refresh token stored under user-data key sso.refresh; if it is null or empty,
        // no task starts and the views keep their current state.
        String refreshToken = accountManager.getUserData(account, "sso.refresh");
        if (!Strings.isNullOrEmpty(refreshToken)) {
            SingleSignOnTask singleSignOnTask = new SingleSignOnTask(getActivity());
            try {
                // The spinner shows and the signed image hides until an observer reports the
                // outcome.
                progressBar.setVisibility(View.VISIBLE);
                signedImageView.setVisibility(View.GONE);
                singleSignOnTask.execute(refreshToken);
            } catch (IllegalStateException e) {
                progressBar.setVisibility(View.GONE);
                signedImageView.setVisibility(View.GONE);
                singleSignOnTask.cancel(true);
            }
        }
    }

    /**
     * Shows a long Snackbar on the activity's content view, with a retry action that calls
     * refreshToken again; it does nothing when getActivity returns null.
     */
    private void showSnackbar(int errorMessageResId) {
        Activity activity = getActivity();
        if (activity != null) {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    errorMessageResId, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(activity, R.color.orange_text_color))
                    .setAction(activity.getString(R.string.chime_auth_activity_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshToken();
                        }
                    })
                    .show();
        }
    }

    /**
     * Its inject method is how onActivityCreated gets the logger field set.
     */
    public interface SingleSignOnComponent {
        void inject(SingleSignOnFragment target);
    }

    /**
     * Empty module handed to the component builder in getComponent.
     */
    public class SingleSignOnModule { }

    /**
     * Receives the OAuthCredentialPair posted to GroupCredentialNotifier; it keeps a Context and a
     * logger instead of the fragment, so it reads no fragment views.
     */
    protected static class OAuthCredentialsObserver implements Observer {
        private final Context context;
        private final Logger2 logger;

        public OAuthCredentialsObserver(Context context, Logger2 logger) {
            this.context = context;
            this.logger = logger;
        }

        @Override
        public void update(Observable observable, Object o) {
            // The payload is cast without a check, so another payload type throws
            // ClassCastException and a null payload throws NullPointerException at the field reads
            // below.
            ChimeAuthApi.OAuthCredentialPair oAuthCredentialPair = (ChimeAuthApi.OAuthCredentialPair) o;

            IdentityOAuthCredential sso = oAuthCredentialPair.ssoCredential;
            IdentityOAuthCredential lg = oAuthCredentialPair.lgCredential;
            // Looks the account up again through the application context instead of using the
            // fragment's field.
            AccountManager accountManager = AccountManager.get(context.getApplicationContext());

            Account account = AccountUtils.findAccountByType(
                    context.getString(R.string.jivew_account_type),
                    accountManager);

            // All three must be non-null; otherwise nothing is stored and each missing value is
            // logged on its own.
            if (account != null && sso != null && lg != null) {
                // The export mode and metadata come from the lg credential, while the refresh
                // token saved to preferences is the sso one.
                IdentityOAuthCredential.DataExportMode dataExportMode = lg.getDataExportMode();
                IdentityOAuthCredential.Metadata metadata = lg.getMetadata();

                ChimeAuthApi.storeSsoUserData(accountManager, account, sso);
                ChimeAuthApi.storeLgUserData(accountManager, account, lg);
                ChimeAuthApi.savePreferences(context, sso.getRefreshToken(),
                        dataExportMode, metadata);

                // Adds a second account with the same name under chime_account_type, with no
                // password or extras; AccountManager returns false and changes nothing if that
                // account already exists.
                accountManager.addAccountExplicitly(
                        new Account(account.name, context.getString(R.string.chime_account_type)),
                        null,
                        null
                );

                // The token exchange starts only after the data is stored, and it uses the lg
                // credential.
                new TokenExchangeTask(context).execute(lg);

            } else {
                if (account == null) {
                    logger.wtf("SingleSignOnFragment", "Jive-W Account could not be found");
                }
                if (sso == null) {
                    logger.error("SingleSignOnFragment", "SSO OAuth Credentials are null");
                }
                if (lg == null) {
                    logger.error("SingleSignOnFragment", "License Group OAuth Credentials are null");
                }
            }
        }
    }

    /**
     * Handles exceptions posted to AuthExceptionNotifier: it hides the spinner, then shows a
     * Snackbar, broadcasts a version intent or logs the exception.
     */
    protected static class TokenErrorObserver implements Observer {
        private final SingleSignOnFragment fragment;
        private final Logger2 logger;

        public TokenErrorObserver(SingleSignOnFragment fragment) {
            this.fragment = fragment;
            this.logger = fragment.logger;
        }

        /**
         * Lookup uses getClass(), so the keys match exact classes only; a subclass of either
         * exception falls through to the instanceof check and then the log. For example,
         * ChimeAuthServerErrorException maps to the server-error text.
         */
        private Map<Class, Integer> errorMessages = new HashMap<Class, Integer>() {{
            put(ChimeAuthServerErrorException.class, R.string.chime_auth_activity_server_error_failure);
            put(ChimeAuthRequestFailureException.class, R.string.chime_auth_activity_general_failure);
        }};

        @Override
        public void update(Observable observable, Object o) {
            fragment.progressBar.setVisibility(View.GONE);
            Exception exception = (Exception) o;
            Class exceptionClass = exception.getClass();
            if (errorMessages.containsKey(exceptionClass)) {
                fragment.showSnackbar(errorMessages.get(exceptionClass));
            } else if (exception instanceof ChimeAuthClientVersionInvalidException) {
                Intent intent = IntentFactory.createVersionIntent((ChimeAuthClientVersionInvalidException) exception);
                fragment.getActivity().sendBroadcast(intent);
            } else {
                logger.error("SingleSignOnFragment", "Failed to exchange tokens after email code verification", exception);
            }
        }
    }

    /**
     * On a non-null ChimeAuthCredential, replaces the spinner with the signed image and broadcasts
     * a version intent built from the credential; a null payload is ignored.
     */
    protected static class CredentialObserver implements Observer {
        private SingleSignOnFragment fragment;

        public CredentialObserver(SingleSignOnFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void update(Observable observable, Object o) {
            ChimeAuthCredential credential = (ChimeAuthCredential) o;
            if (credential != null) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.signedImageView.setVisibility(View.VISIBLE);

                Intent intent = IntentFactory.createVersionIntent(credential);
                // Only the broadcast is skipped when the fragment is detached; the views have
                // already been updated.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Handles IdentityOAuthException payloads from OAuthExceptionNotifier: an error exception
     * shows a Snackbar chosen by its error code, and an encryption-required one shows a dialog and
     * sets loading; any other subtype only hides the spinner.
     */
    protected static class IdentityErrorObserver implements Observer {

        private final SingleSignOnFragment fragment;
        private final Logger2 logger;

        public IdentityErrorObserver(SingleSignOnFragment fragment) {
            this.fragment = fragment;
            this.logger = fragment.logger;
        }

        /**
         * Only SERVER_ERROR has its own message; every other code keeps the default below. For
         * example, ACCESS_DENIED shows chime_auth_activity_general_failure.
         */
        private Map<IdentityOAuthErrorException.Error, Integer> errorMessages = new HashMap<IdentityOAuthErrorException.Error, Integer>() {{
            put(IdentityOAuthErrorException.Error.SERVER_ERROR, R.string.chime_auth_activity_server_error_failure);
        }};

        @Override
        public void update(Observable observable, Object o) {
            fragment.progressBar.setVisibility(View.GONE);
            IdentityOAuthException exception = (IdentityOAuthException) o;
            if (exception instanceof IdentityOAuthErrorException) {
                int errorID = R.string.chime_auth_activity_general_failure;
                IdentityOAuthErrorException identityOAuthErrorException =
                        (IdentityOAuthErrorException) exception;
                if (errorMessages.containsKey(identityOAuthErrorException.error)) {
                    errorID = errorMessages.get(identityOAuthErrorException.error);
                }
                fragment.showSnackbar(errorID);
                logger.error("SingleSignOnFragment", "Failed to verify code with Jive-W Identity", exception);
            } else if (exception instanceof IdentityOAuthEncryptionRequiredException) {
                ChimeAuthApi.showEncryptionRequiredDialog(fragment.getActivity());
                LoadingStateNotifier.getInstance().setLoading(true);
            }
        }
    }
}
