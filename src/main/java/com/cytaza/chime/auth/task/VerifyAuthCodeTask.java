/*
 * The check runs in verifyAuthCode, and doInBackground only forwards to it. It packs either the
 * credential pair or the exception into one ChimeAuthApi.OAuthFailure. deliverResult sends that on
 * the main thread to GroupCredentialNotifier or OAuthExceptionNotifier, based only on the error
 * field.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cytaza.chime.auth.fragments.WebAuthFragment;
import com.cytaza.chime.auth.state.GroupCredentialNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

/**
 * The responsibility of this task is to communicate with the identity service to check an
 * auth code retrieved from a redirect.
 * <p/>
 * On success, this task passes a group credential to the GroupCredentialNotifier.
 *
 */
public class VerifyAuthCodeTask extends AsyncTask<WebAuthFragment.RedirectParams, String, ChimeAuthApi.OAuthFailure> {
	protected static final Logger2 log = new Logger2();

	private Context context;

	public VerifyAuthCodeTask(Context context) {
		this.context = context;
	}

	@Override
	protected ChimeAuthApi.OAuthFailure doInBackground(WebAuthFragment.RedirectParams... params) {
		return verifyAuthCode(params);
	}

	protected ChimeAuthApi.OAuthFailure verifyAuthCode(WebAuthFragment.RedirectParams... params) {
		IdentityOAuthException exception = null;
		// An empty array is thrown as an argument error instead of being delivered to a notifier.
		if (params == null || params.length <= 0) {
			throw new IllegalArgumentException("Expected a redirect info object.");
		}
		// Only the first RedirectParams is used; its redirect URI and code are forwarded
		// unchanged.
		WebAuthFragment.RedirectParams redirect = params[0];
		String redirectUri = redirect.redirectUri;
		String code = redirect.code;
		ChimeAuthApi.OAuthCredentialPair response;
		try {
			response = ChimeAuthApi.loginWithAuthorizationCode(this.context, redirectUri, code);
		} catch (IdentityOAuthException e) {
			log.error("VerifyAuthCodeTask", "Failed to exchange auth code for tokens", e);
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
		// A null error sends the credentials on; otherwise the exception goes to
		// OAuthExceptionNotifier.
		if (result.error == null) {
			GroupCredentialNotifier.getInstance().setCredentials(result.credentials);
		} else {
			OAuthExceptionNotifier.getInstance().setOAuthException(result.error);
		}
	}
}
