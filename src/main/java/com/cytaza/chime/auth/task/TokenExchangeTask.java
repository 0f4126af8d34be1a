/*
 * The exchange runs in exchangeAccessToken, and doInBackground only forwards to it. The outcome is
 * a Pair holding either the registered credential or the exception. deliverResult routes that Pair
 * on the main thread by whether its second element is null.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.cytaza.chime.auth.state.AuthExceptionNotifier;
import com.cytaza.chime.auth.state.CredentialNotifier;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;

/**
 * This task is passed an IdentityOAuthCredential and exchanges it
 * for a ChimeAuthCredential.  On success, this task notifies a CredentialNotifier of the new Chime Auth credential.
 * On failure, it notifies an AuthExceptionNotifier.
 *
 */
public class TokenExchangeTask extends AsyncTask<IdentityOAuthCredential, String, Pair<ChimeAuthCredential, Exception>> {

	protected static final Logger2 log = new Logger2();

	private Context context;

	public TokenExchangeTask(Context context) {
		this.context = context;
	}

	@Override
	protected Pair<ChimeAuthCredential, Exception> doInBackground(IdentityOAuthCredential... params) {
		return exchangeAccessToken(params);
	}

	protected Pair<ChimeAuthCredential, Exception> exchangeAccessToken(IdentityOAuthCredential... params) {
		// Unlike the OAuth tasks, a null first element is rejected here too, before anything is
		// sent.
		if (params == null || params.length <= 0 || params[0] == null) {
			throw new IllegalArgumentException("No identity oAuth credential provided.");
		}
		IdentityOAuthCredential oauthCredential = params[0];

		Pair<ChimeAuthCredential, Exception> result;
			try {
				// Only the access token from the identity credential is sent to register the
				// device.
				ChimeAuthCredential credential = ChimeAuthApi.registerDevice(context, oauthCredential.getAccessToken());
				result = new Pair<>(credential, null);
			} catch (Exception e) {
				log.error("TokenExchangeTask", "Failed to authorize the device", e);
				result = new Pair<>(null, e);
			}

		return result;
	}

	@Override
	protected void onPostExecute(Pair<ChimeAuthCredential, Exception> result) {
		deliverResult(result);
	}

	protected void deliverResult(Pair<ChimeAuthCredential, Exception> result) {
		if (result.second == null) {
			// The new credential is published only when no exception was stored.
			CredentialNotifier.getInstance().setCredential(result.first);
		} else {
			AuthExceptionNotifier.getInstance().setException(result.second);
		}
	}
}
