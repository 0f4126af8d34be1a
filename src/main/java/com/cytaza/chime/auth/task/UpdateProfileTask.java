/*
 * Sends an edited UserEntity to the server on a background thread and reports the outcome as one
 * Exception, where null means success. Credential loading, client creation and the error notifier
 * come from protected methods that a subclass can override. The update connects with the stored
 * credential, calls updateUser and always disconnects afterwards.
 */
package com.cytaza.chime.auth.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cytaza.chime.auth.state.ErrorNotifier;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;

/**
 * AsyncTask for updating the user's profile info.
 */

public class UpdateProfileTask extends AsyncTask<UserEntity, Void, Exception> {

	private static final Logger2 log = new Logger2();

	private Context context;

	public UpdateProfileTask(Context activityContext) {
		context = activityContext;
	}

	@Override
	protected Exception doInBackground(UserEntity... params) {
		return updateProfile(params);
	}

	protected final Exception updateProfile(UserEntity... params) {
		Exception result;
		// Bad input is returned as the result exception rather than thrown. Only params[0] is
		// sent.
		if (params.length < 1 || params[0] == null) {
			result = new IllegalArgumentException("Need a UserEntity for updating.");
		} else  {
			final ChimeAuthCredential credential = loadCredential();
			if (credential == null) {
				result = new IllegalStateException("ChimeAuthCredential no longer available?");
			} else {
				// A client is obtained only once a credential exists.
				ChimeClient client = createClient();
				try {
					client.setAuthCredential(credential);
					client.connect();
					client.updateUser(params[0]);
					result = null;
				} catch (Exception e) {
					result = e;
				} finally {
					// Disconnect runs whether or not the update succeeded; a not-connected failure
					// is only logged, so result keeps the earlier outcome.
					try {
						client.disconnect();
					} catch (ChimeSDKClientNotConnectedException e) {
						log.warning("UpdateProfileTask", "Failed to disconnect.", e);
					}
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Exception result) {
		deliverError(result);
	}

	protected void deliverError(Exception e) {
		// A null result is passed as well, so the notifier receives every outcome, success
		// included.
		getErrorHandler().setError(e);
	}

	protected ChimeAuthCredential loadCredential() {
		return AccountUtils.getCredential(context);
	}

	protected ChimeClient createClient() {
		return ChimeClient.getInstance(context);
	}

	protected ErrorNotifier getErrorHandler() {
		return ErrorNotifier.getInstance();
	}
}
