/*
 * Checks an email and passcode pair with the identity service on a background thread, and packs
 * either the credential pair or the exception into one OAuthFailure. Both varargs methods take a
 * generic Pair type, which needs @SafeVarargs, and Java accepts that on these methods only because
 * they are final. deliverResult routes the result on the main thread by whether its error is null.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.cytaza.chime.auth.state.GroupCredentialNotifier;
import com.cytaza.chime.auth.state.OAuthExceptionNotifier;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.auth.utils.ChimeAuthApi.OAuthFailure;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;

/**
 * The responsibility of this task is to communicate with the identity service to check a
 * email/passcode combo.
 * <p/>
 * On success, this task passes a group credential to the GroupCredentialNotifier.
 *
 */
@SuppressWarnings("unchecked")
public class VerifyEmailCodeTask extends AsyncTask<Pair<String, String>, String, OAuthFailure> {

	protected static final Logger2 log = new Logger2();

	private Context context;

	public VerifyEmailCodeTask(Context context) {
		this.context = context;
	}

	@SafeVarargs
	@Override
	protected final OAuthFailure doInBackground(Pair<String, String>... params) {
		return verifyEmailCode(params);
	}

	@SafeVarargs
	protected final OAuthFailure verifyEmailCode(Pair<String, String>... params) {
		IdentityOAuthException exception = null;
		if (params == null || params.length <= 0) {
			// An empty array is thrown as an argument error instead of being delivered to a
			// notifier.
			throw new IllegalArgumentException("Expected an email code pair.");
		}
		Pair<String, String> p = params[0];
		// The pair's first element is the email and its second is the code; only the first pair is
		// used.
		String email = p.first;
		String code = p.second;
		ChimeAuthApi.OAuthCredentialPair response;
		try {
			response = ChimeAuthApi.loginWithVerificationCode(this.context, email, code);
		} catch (IdentityOAuthException e) {
			// Only IdentityOAuthException is caught; the credentials stay null and the error is
			// kept.
			log.error("VerifyEmailCodeTask", "Failed to exchange verification code for tokens", e);
			response = null;
			exception = e;
		}
		return new ChimeAuthApi.OAuthFailure(response, exception);
	}

	@Override
	protected void onPostExecute(OAuthFailure result) {
		deliverResult(result);
	}

	protected void deliverResult(OAuthFailure result) {
		// Success hands the credentials to GroupCredentialNotifier, and failure hands the
		// exception to OAuthExceptionNotifier.
		if (result.error == null) {
			GroupCredentialNotifier.getInstance().setCredentials(result.credentials);
		} else {
			OAuthExceptionNotifier.getInstance().setOAuthException(result.error);
		}
	}
}
