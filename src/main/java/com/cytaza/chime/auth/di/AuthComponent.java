/*
 * Extends the app and Chime service components and adds getters for an AccountManager and a
 * FileAttachmentConfigUpdater.
 */
package com.cytaza.chime.auth.di;

import android.accounts.AccountManager;

import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.injection.AppComponent;
import com.cytaza.chime.sdk.injection.ChimeServiceComponent;

public interface AuthComponent extends AppComponent, ChimeServiceComponent {
    AccountManager getAccountManager();
    FileAttachmentConfigUpdater getLoadingNotifier();
}
