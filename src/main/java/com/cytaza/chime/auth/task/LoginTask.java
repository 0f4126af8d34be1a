/*
 * Looks up how the organization behind one email address signs in, on a background thread, and
 * hands the outcome to a notifier singleton on the main thread. fetchLoginResult does the work,
 * and doInBackground only forwards to it. The nested Builder gathers the response fields. build()
 * runs its own redirect check only when no API error was recorded, so a result holds at most one
 * error. deliverResult then picks the notifier by whether that error is null.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.state.AuthCredentialNotifier;
import com.cytaza.chime.auth.state.AuthTokenNotifier;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityAuthException;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload.AuthType;
import com.cytaza.chime.sdk.models.payloads.identity.LoginResponsePayload;

/**
 * Asks Chime for information about the auth type associated with the user's organization.  In
 * scenarios where the login call produces an IdentityAuthException, that exception object is
 * included in the LoginResult.  This is for the result checker to handle.
 *
 */
public class LoginTask extends AsyncTask<String, String, LoginTask.LoginResult> {

	protected static final Logger2 log = new Logger2();

	private Context context;

	public LoginTask(Context applicationContext) {
		// Keeping the application context rather than the one passed in means the task does not
		// hold an Activity while the network call runs.
		context = applicationContext.getApplicationContext();
	}

	@Override
	protected LoginResult doInBackground(String... params) {
		return fetchLoginResult(params);
	}

	protected LoginResult fetchLoginResult(String... params) {
		// A missing email is treated as a caller error and thrown, not stored as a result error;
		// calling execute() with no arguments fails here.
		if (params == null || params.length <= 0) {
			throw new IllegalArgumentException("Expected an email.");
		}
		String email = params[0];
		// The email is set before the call so a failed result still reports which address was
		// tried; only params[0] is read.
		LoginResult.Builder builder = new LoginResult.Builder().setEmail(email);
		try {
			LoginResponsePayload responsePayload = ChimeAuthApi.login(context, email);
			// A null URL stays a null Uri instead of being parsed, and validate() rejects that
			// only for the authentication-code type.
			Uri redirectUri = responsePayload.getUrl() != null ? Uri.parse(responsePayload.getUrl()) : null;
			builder.setAuthType(responsePayload.getType())
					.setRedirectUri(redirectUri)
					.setFieldLock(responsePayload.isFieldLock());
		} catch (IdentityAuthException e) {
			log.error("LoginTask", "Failed to request auth type", e);
			// Only IdentityAuthException is caught. Because error is now set, build() skips
			// validation and the API's own error is the one reported.
			builder.setError(e);
		}
		return builder.build();
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		deliverResult(result);
	}

	protected void deliverResult(LoginResult result) {
		// Success goes to AuthCredentialNotifier; an API or validation error goes to
		// AuthTokenNotifier.
		if (result.error == null) {
			AuthCredentialNotifier.getInstance().setResult(result);
		} else {
			AuthTokenNotifier.getInstance().setResult(result);
		}
	}

	public static class LoginResult {
		public final String email;
		public final AuthType authType;
		public final Uri redirectUri;
		public final boolean fieldLock;
		public final IdentityAuthException error;

		private LoginResult(String email, AuthType authType, Uri redirectUri, boolean fieldLock, IdentityAuthException error) {
			this.email = email;
			this.authType = authType;
			this.redirectUri = redirectUri;
			this.fieldLock = fieldLock;
			this.error = error;
		}

		public static class Builder {
			private String email;
			private AuthType authType;
			private Uri redirectUri;
			private boolean fieldLock;
			private IdentityAuthException error;

			public Builder setEmail(String email) {
				this.email = email;
				return this;
			}

			public Builder setAuthType(AuthType authType) {
				this.authType = authType;
				return this;
			}

			public Builder setRedirectUri(Uri redirectUri) {
				this.redirectUri = redirectUri;
				return this;
			}

			public Builder setFieldLock(boolean fieldLock) {
				this.fieldLock = fieldLock;
				return this;
			}

			public Builder setError(IdentityAuthException error) {
				this.error = error;
				return this;
			}

			public LoginResult build() {
				// A validation failure is stored as the error rather than thrown, so build()
				// always returns a result.
				if (error == null) {
					// if there isn't already an error, we will need to preform some basic validation
					// ourselves.
					try {
						validate();
					} catch (IdentityAuthException e) {
						error = e;
					}
				}

				return new LoginResult(email, authType, redirectUri, fieldLock, error);
			}

			/**
			 * Ensure that the login result has a valid redirect Uri corresponding with the
			 * auth type.
			 *
			 * @throws IdentityAuthException if there is a problem validating the login response.
			 */
			private void validate() throws IdentityAuthException {
				// Other auth types pass with any redirect Uri, null included. For example, an
				// AUTHENTICATION_CODE response whose URL query carries only client_id fails the
				// second check.
				if (authType == AuthType.AUTHENTICATION_CODE) {
					if (redirectUri == null) {
						throw new IdentityAuthException("Authentication code response is missing uri");
					} else if (Strings.isNullOrEmpty(redirectUri.getQueryParameter("redirect_uri"))) {
						throw new IdentityAuthException("Authorize URL does not contain a redirect_uri");
					}
				}
			}
		}
	}
}
