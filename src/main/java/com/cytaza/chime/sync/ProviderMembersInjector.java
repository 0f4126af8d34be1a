/*
 * Dagger members injector for SyncUtils. On each call it takes a fresh value from each of three
 * providers and assigns them to the instance's mimeTypes, imageUploader and imageLimits fields, so
 * those fields are set only after construction. A null instance is rejected with a
 * NullPointerException before any field is touched.
 */
package com.cytaza.chime.sync;

import android.webkit.MimeTypeMap;

import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProviderMembersInjector implements MembersInjector<SyncUtils> {
  private final Provider<MimeTypeMap> mimeTypeMapProvider;
  private final Provider<UploadHelper> httpClientProvider;
  private final Provider<AppPreferences> utilsProvider;

  public ProviderMembersInjector(Provider<MimeTypeMap> mimeTypeMapProvider, Provider<UploadHelper> httpClientProvider, Provider<AppPreferences> utilsProvider) {  
    assert mimeTypeMapProvider != null;
    this.mimeTypeMapProvider = mimeTypeMapProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public void injectMembers(SyncUtils instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mimeTypes = mimeTypeMapProvider.get();
    // Field and provider names differ here: the UploadHelper from httpClientProvider goes into
    // imageUploader, and below the AppPreferences from utilsProvider goes into imageLimits.
    instance.imageUploader = httpClientProvider.get();
    instance.imageLimits = utilsProvider.get();
  }

  public static MembersInjector<SyncUtils> create(Provider<MimeTypeMap> mimeTypeMapProvider, Provider<UploadHelper> httpClientProvider, Provider<AppPreferences> utilsProvider) {  
    return new ProviderMembersInjector(mimeTypeMapProvider, httpClientProvider, utilsProvider);
  }
}
