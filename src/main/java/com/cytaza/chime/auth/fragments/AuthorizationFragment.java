/*
 * Picks and swaps in the child screen for the current login step, then saves the credentials once
 * they arrive. After injection in onActivityCreated, checkAuthAccount reads the "AUTH_URI" user
 * data on the account and calls showAuthStep, which puts either a web page screen or a code entry
 * screen in the container. While the fragment is resumed, two observers listen on shared singleton
 * notifiers. One re-runs showAuthStep on each login result. The other stores the SSO and
 * license-group credentials in the AccountManager and preferences, then starts a token exchange.
 */
package com.cytaza.chime.auth.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.AuthCredentialNotifier;
import com.cytaza.chime.auth.state.GroupCredentialNotifier;
import com.cytaza.chime.auth.task.LoginTask;
import com.cytaza.chime.auth.task.TokenExchangeTask;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload;

import java.util.Observable;
import java.util.Observer;

/**
 * This class' purpose is to display one fragment at a time and move through the OAuth stepwise process.
 *
 */
public class AuthorizationFragment extends Fragment {
    /**
     * Package-private so the injector can assign it. It is set during getComponent().inject(this)
     * and handed to LoginVerifiedObserver, so it must be injected before that observer is built.
     */
    MixpanelTracker tracker;

    Logger2 logger;

    /**
     * Holds the LoginVerifiedObserver, which listens on GroupCredentialNotifier only between
     * onResume and onPause.
     */
    private LoginVerifiedObserver authStepObserver;

    /**
     * Holds the AuthStepObserver, which listens on AuthCredentialNotifier only between onResume
     * and onPause.
     */
    private AuthStepObserver loginObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization, null );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come first, because the observer built next takes the injected tracker
        // and logger.
        getComponent().inject(this);

        authStepObserver = new LoginVerifiedObserver(getActivity(), tracker, logger);
        loginObserver = new AuthStepObserver(this);

        // Chooses the first screen from stored account data. Notifier updates are not seen until
        // onResume registers the observers.
        checkAuthAccount();
    }

    /* INJECT TARGETS */
    public interface AuthorizationComponent {
        void inject(AuthorizationFragment target);
    }

    public class AuthorizationModule {
    }
    /* END INJECT TARGETS */

    private AuthorizationComponent component;

    private AuthorizationComponent getComponent() {
        // The component is built on first use from the hosting activity's ChimeAuthComponent and
        // cached in the field, so later calls reuse that one instance.
        if (component == null) {
            ChimeAuthActivity.ChimeAuthComponent authComponent = ComponentUtils.getComponent(getActivity(), ChimeAuthActivity.ChimeAuthComponent.class);
            component = DaggerAuthorizationComponent.builder()
                    .component(authComponent)
                    .module(new AuthorizationModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observable does not queue notifications, so any result posted while the fragment is
        // paused is missed rather than delivered later.
        GroupCredentialNotifier.getInstance().addObserver(authStepObserver);
        AuthCredentialNotifier.getInstance().addObserver(loginObserver);
    }

    @Override
    public void onPause() {
        GroupCredentialNotifier.getInstance().deleteObserver(authStepObserver);
        AuthCredentialNotifier.getInstance().deleteObserver(loginObserver);
        super.onPause();
    }

    /**
     * Checks if authorization has already started or if the verification code has been delivered.
     */
    protected void checkAuthAccount() {
        AccountManager accountManager = AccountManager.get(getActivity());
        Account account = AccountUtils.getAccount(getActivity());
        // When no account is found, no step fragment is shown and the container keeps whatever it
        // already holds.
        if (account != null) {
            String authUri = accountManager.getUserData(account, "AUTH_URI");

            // A stored non-empty URI leads to WebAuthFragment with that parsed URI; an unset or ""
            // value leads to CodeVerificationFragment.
            if (!Strings.isNullOrEmpty(authUri)) {
                showAuthStep(LoginPayload.AuthType.AUTHENTICATION_CODE, Uri.parse(authUri));
            } else {
                showAuthStep(LoginPayload.AuthType.VERIFICATION_CODE, null);
            }
        }
    }

    /**
     * This method will replace the current viewed fragment with the appropriate fragment for the given
     * authStep and hand off the uri for webview.
     * @param authStep The current step in authorization
     * @param uri The authorization page uri, or null.
     */
    private void showAuthStep(LoginPayload.AuthType authStep, Uri uri) {
        Fragment displayFragment;
        switch (authStep) {
            case AUTHENTICATION_CODE:
                displayFragment = new WebAuthFragment();
                Bundle bundle = new Bundle();
                // The web step reads its page URI from the arguments under the "AUTH_URI" key.
                bundle.putParcelable("AUTH_URI", uri);
                displayFragment.setArguments(bundle);
                break;
            case VERIFICATION_CODE:
                displayFragment = new CodeVerificationFragment();
                break;
            // Any other AuthType returns before a transaction starts, so the current child
            // fragment stays in place.
            default:
                return;
        }
        // replace() removes the fragments already in the container, so only the new step's
        // fragment remains there.
        getFragmentManager().beginTransaction().replace(R.id.fragment_authorization_container, displayFragment).commit();
    }

    /**
     * An observer to determine when the authStep has changed.
     */
    protected static class AuthStepObserver implements Observer {
        private AuthorizationFragment fragment;

        public AuthStepObserver(AuthorizationFragment fragment){
            this.fragment = fragment;
        }

        /**
         * Runs on whichever thread called AuthCredentialNotifier.setResult, because Observable
         * notifies synchronously. The data must be a LoginTask.LoginResult, or the cast throws
         * ClassCastException.
         */
        @Override
        public void update(Observable observable, Object data) {
            LoginTask.LoginResult result = (LoginTask.LoginResult) data;
            fragment.showAuthStep(result.authType, result.redirectUri);
        }
    }

    /**
     * An observer to determine when an AuthCredential is retrieved and can be saved.
     */
    protected static class LoginVerifiedObserver implements Observer {
        private final Context context;
        private final MixpanelTracker tracker;
        private final Logger2 logger;

        public LoginVerifiedObserver(final Context context, final MixpanelTracker tracker, final Logger2 logger) {
            this.context = context;
            this.tracker = tracker;
            this.logger = logger;
        }

        /**
         * Runs on the thread that called GroupCredentialNotifier.setCredentials. The data must be
         * an OAuthCredentialPair, or the cast fails.
         */
        @Override
        public void update(Observable observable, Object data) {
            // The event is tracked before the checks below, so it is recorded even when the save
            // is abandoned.
            tracker.track("Login Verified");

            ChimeAuthApi.OAuthCredentialPair result = (ChimeAuthApi.OAuthCredentialPair) data;
            IdentityOAuthCredential ssoCredential = result.ssoCredential;
            IdentityOAuthCredential lgCredential = result.lgCredential;

            AccountManager accountManager = AccountManager.get(context.getApplicationContext());
            // The account is found by the type string resource through the application-context
            // AccountManager.
            Account account = AccountUtils.findAccountByType(
                    context.getString(R.string.jivew_account_type),
                    accountManager);

            // Each missing piece is logged on its own, and then nothing is stored and no exchange
            // is started. For example, an account that is present with both credentials null gives
            // two error logs.
            if (account == null || ssoCredential == null || lgCredential == null) {
                if (account == null) {
                    logger.wtf("AuthorizationFragment", "Acme Account could not be found");
                }

                if (ssoCredential == null) {
                    logger.error("AuthorizationFragment", "SSO OAuth Credentials are null");
                }

                if (lgCredential == null) {
                    logger.error("AuthorizationFragment", "License Group OAuth Credentials are null");
                }

                return;
            }

            // The export mode and metadata come from the license-group credential, while the
            // refresh token saved below comes from the SSO credential.
            IdentityOAuthCredential.DataExportMode dataExportMode = lgCredential.getDataExportMode();
            IdentityOAuthCredential.Metadata metadata = lgCredential.getMetadata();

            // Store the user data for both credentials to be utilized later
            ChimeAuthApi.storeSsoUserData(accountManager, account, ssoCredential);
            ChimeAuthApi.storeLgUserData(accountManager, account, lgCredential);

            // Save the refresh token along with the data export mode and metadata
            ChimeAuthApi.savePreferences(
                    context,
                    ssoCredential.getRefreshToken(),
                    dataExportMode,
                    metadata);

            // The task starts only after both credentials' user data and the preferences are
            // written, and it receives only the license-group credential.
            new TokenExchangeTask(context).execute(lgCredential);
        }
    }
}
