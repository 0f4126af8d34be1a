package com.cytaza.common.auth.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cytaza.common.auth.R;

/**
 * A {@link AbstractAccountAuthenticator} that does not support adding or
 * managing accounts through the platform.
 */
public class JiveAccountAuthenticator extends AbstractAccountAuthenticator {

  private static final String TAG = JiveAccountAuthenticator.class.getName();

  private Context context;
  /**
   * The handler binds to the looper of the thread that builds it, so the authenticator must be
   * created on a thread with a looper, as in the service's onCreate. Toasts then show on that
   * thread rather than the calling binder thread.
   */
  private final JiveAccountAuthenticator.ToastHandler handler;


  /**
   * Creates a new JiveAccountAuthenticator instance.
   *
   * @param context the context
   */
  public JiveAccountAuthenticator(final Context context) {
    super(context);

    this.context = context;
    this.handler = new ToastHandler(context);
  }


  /**
   * Editing properties is not currently supported.
   *
   * @param response the authenticator response
   * @param accountType the type of account being edited
   * @return the empty bundle
   */
  @Override
  public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
    Log.w(TAG, "Editing properties is not supported");
    // Unsupported operations return the shared empty bundle: no result keys and no error code.
    return Bundle.EMPTY;
  }

  /**
   * Account addition is not supported. Users are notified of this via a Toast.
   *
   * @param response the authenticator response
   * @param accountType the account type
   * @param authTokenType the authentication token type
   * @param requiredFeatures the required features
   * @param options the options bundle
   * @return a bundle holding the error code and message
   */
  @Override
  public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
    // show the toast through the handler
    Message m = handler.obtainMessage();
    // arg1 selects the toast: 1 for the addition message and 2 for the deletion message. Any other
    // value shows nothing.
    m.arg1 = 1;
    handler.sendMessage(m);

    // return an error bundle
    final Bundle result = new Bundle();
    // The error code and message also go back in the result, so the caller sees a failure and not
    // only the toast.
    result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_REMOTE_EXCEPTION);
    result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.common_auth_authenticator_addition_error_message));

    return result;
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
    Log.w(TAG, "Attempts to confirm credentials are being ignored");
    return Bundle.EMPTY;
  }

  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
    Log.w(TAG, "Getting an authentication token is not supported");
    return Bundle.EMPTY;
  }

  @Override
  public String getAuthTokenLabel(String authTokenType) {
    Log.w(TAG, "Getting a label for the auth token is not supported");
    // Unlike the Bundle-returning methods, this one returns null.
    return null;
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
    Log.w(TAG, "Updating user credentials is not supported");
    return Bundle.EMPTY;
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
    Log.w(TAG, "Checking features for the account is not supported");
    return Bundle.EMPTY;
  }

    /*
     Utility Class
    */

  private static class ToastHandler extends Handler {

    private Context context;

    public ToastHandler(Context context) {
      this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.arg1 == 1) {
        // The toast is built on the application context rather than directly on the stored
        // context.
        Toast.makeText(
                context.getApplicationContext(),
                context.getString(R.string.common_auth_authenticator_addition_error_message),
                Toast.LENGTH_LONG).show();
      } else if (msg.arg1 == 2) {
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.common_auth_authenticator_deletion_error_message), Toast.LENGTH_LONG).show();
      }
    }
  }
}
