/*
 * Provides the AccountManager for the given Application context through AccountManager.get.
 */
package com.cytaza.chime.auth.di;

import android.accounts.AccountManager;
import android.app.Application;

public class AccountManagerModule {

    AccountManager provideAccountManager(Application application) {
        return AccountManager.get(application);
    }

}
