/*
 * Loads the signed-in user's profile on a background thread and publishes it on the main thread.
 * It reads the stored account and credential, connects a ChimeClient, fetches the user by its id
 * and picks the organization whose roster holds the account's tag. Every failure, missing account
 * data included, travels as the Pair's second element instead of being thrown. handleResult checks
 * only whether the first element is null.
 */
package com.cytaza.chime.auth.task;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.cytaza.chime.auth.state.ConfirmationObservable;
import com.cytaza.chime.auth.state.SyncStateNotifier;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.TagCollection;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;

import java.util.Date;
import java.util.List;

/**
 * AsyncTask for fetching the logged in user's information using their ChimeId.
 */

public class ProfileDataTask extends AsyncTask<Void, Void, Pair<ProfileDataTask.ProfileData, Exception>> {

	private static final Logger2 log = new Logger2();

	private Context context;

	public ProfileDataTask(Context activityContext) {
		context = activityContext;
	}

	@Override
	protected Pair<ProfileData, Exception> doInBackground(Void... params) {
		return fetchProfile(params);
	}

	protected final Pair<ProfileData, Exception> fetchProfile(Void... params) {
		final Account account = AccountUtils.getAccount(context);
		final ChimeAuthCredential credential = AccountUtils.getCredential(context);
		Pair<ProfileData, Exception> result;

		// If either is missing, an error pair is returned without creating a client, so no
		// disconnect is attempted.
		if (account == null || credential == null) {
			Exception e = new IllegalStateException("Account data not available! We should have received it just a few moments ago...");
			result = new Pair<>(null, e);
		} else {
			ChimeClient client = ChimeClient.getInstance(context);

			try {
				// The credential is set before connect(); both lookups then share the one
				// connection.
				client.setAuthCredential(credential);
				client.connect();

				UserEntity user = fetchUser(credential, client);
				int organizationId = findOrganizationId(account, client);

				result = new Pair<>(new ProfileData(user, organizationId), null);
			} catch (Exception e) {
				result = new Pair<>(null, e);
			} finally {
				// Disconnect runs on every connected path. If it reports not connected, for
				// example because connect() failed, the failure is only logged and the earlier
				// pair is still returned.
				try {
					client.disconnect();
				} catch (ChimeSDKClientNotConnectedException e) {
					log.warning("GetProfileDataTask", "Failed to disconnect.", e);
				}
			}
		}

		return result;
	}

	private UserEntity fetchUser(ChimeAuthCredential credential, ChimeClient client) throws ChimeSDKException {
		// Asks for exactly one id; only the first returned entry is used, and an empty list
		// throws.
		List<UserEntity> users = client.getUsers(Lists.newArrayList(new String[]{credential.getChimeUserId()})).value;
		if (users.size() > 0) {
			return users.get(0);
		} else {
			throw new IllegalStateException("User we just created does not exist!");
		}
	}

	private int findOrganizationId(Account account, ChimeClient client) throws ChimeSDKException {
		// Rosters are requested for the current time. The first roster in list order whose tags
		// contain the formatted account name wins, and its limit field becomes the organization
		// id. An empty list or no match falls through to the throw.
		List<TagCollection> rosters = client.getRoster(new Date()).value;
		if (rosters.size() > 0) {
			final String tag = AccountUtils.formatAccountName(account);
			for (TagCollection roster : rosters) {
				if (roster.containsTag(tag)) {
					return roster.limit;
				}
			}
		}
		throw new IllegalStateException("Could not find an organization matching email address " + account.name);
	}

	@Override
	protected void onPostExecute(Pair<ProfileData, Exception> result) {
		handleResult(result);
	}

	protected void handleResult(Pair<ProfileData, Exception> result) {
		if (result.first != null) {
			ConfirmationObservable.getInstance().setProfileData(result.first);
		} else {
			log.error("GetProfileDataTask", "Failed to fetch profile data.", result.second);
			// On failure, nothing reaches ConfirmationObservable; the sync state is set to true
			// instead.
			SyncStateNotifier.getInstance().setSyncing(true);
		}
	}

	public static class ProfileData {

		public final UserEntity user;
		public final int organizationId;

		public ProfileData(UserEntity user, int organizationId) {
			this.user = user;
			this.organizationId = organizationId;
		}
	}
}
