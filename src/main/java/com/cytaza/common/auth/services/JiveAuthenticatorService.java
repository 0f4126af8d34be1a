package com.cytaza.common.auth.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound {@link Service} that instantiates the authenticator when created.
 *
 * This class should be declared in an application's AndroidManifest.xml in order to
 * be registered with the platform
 */
public class JiveAuthenticatorService extends Service {

  private JiveAccountAuthenticator authenticator;

  @Override
  public void onCreate() {
    // Created once per service instance; every bind returns the binder of this one authenticator.
    authenticator = new JiveAccountAuthenticator(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // onCreate runs before onBind, so authenticator is already set here.
    return authenticator.getIBinder();
  }
}
