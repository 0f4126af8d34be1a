/*
 * The exchange runs in exchangeRefreshToken, and doInBackground only forwards to it. Either
 * outcome is packed into one ChimeAuthApi.OAuthFailure that holds the credential pair or the
 * exception. deliverResult then chooses the notifier on the main thread by testing only the error
 * field.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.state.GroupCredentialNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

/**
 * This task is passed an SSO OAuth refresh token and exchanges it for an OAuth credential.
 * On success, this task notifies a GroupCredentialNotifier of the new OAuth group credential.
 * On failure, it notifies an OAuthExceptionNotifier.
 *
 */
public class SingleSignOnTask extends AsyncTask<String, String, ChimeAuthApi.OAuthFailure> {
	protected static final Logger2 log = new Logger2();

	private Context context;

	public SingleSignOnTask(Context context) {
		this.context = context;
	}

	@Override
	protected ChimeAuthApi.OAuthFailure doInBackground(String... params) {
		return exchangeRefreshToken(params);
	}

	protected ChimeAuthApi.OAuthFailure exchangeRefreshToken(String... params) {
		IdentityOAuthException exception = null;
		// A null or empty array, or a null or empty first token, is thrown as an argument error
		// instead of being delivered to a notifier.
		if (params == null || params.length <= 0 || Strings.isNullOrEmpty(params[0])) {
			throw new IllegalArgumentException("No SSO Refresh Token provided");
		}
		String refreshToken = params[0];
		ChimeAuthApi.OAuthCredentialPair response;
		try {
			response = ChimeAuthApi.refreshOAuthToken(context, refreshToken);
		} catch (IdentityOAuthException e) {
			log.error("SingleSignOnTask", "Failed to exchange verification code for tokens", e);
			response = null;
			exception = e;
		}
		return new ChimeAuthApi.OAuthFailure(response, exception);
	}

	@Override
	protected void onPostExecute(ChimeAuthApi.OAuthFailure result) {
		deliverResult(result);
	}

	protected void deliverResult(ChimeAuthApi.OAuthFailure result) {
		// The credentials from the pair go to GroupCredentialNotifier only when no error was
		// recorded.
		if (result.error == null) {
			GroupCredentialNotifier.getInstance().setCredentials(result.credentials);
		} else {
			OAuthExceptionNotifier.getInstance().setOAuthException(result.error);
		}
	}
}
