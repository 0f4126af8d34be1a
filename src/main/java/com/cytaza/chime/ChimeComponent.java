/*
 * Builds and holds the app's object graph. A Builder collects the modules and fills in defaults
 * for every module except the required app module. The private constructor then runs initialize,
 * which links each provider to the providers it is passed. Because providers such as
 * androidApplication, preferences, connectionState and executors are cached and shared by many
 * later providers, each consumer in one component gets the same instance. The accessors only call
 * get() on one field each, and inject hands the ChimeApplication to a members injector built from
 * connectionState and executors.
 */
package com.cytaza.chime;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import com.cytaza.chime.auth.di.AccountManagerFactory;
import com.cytaza.chime.auth.di.AccountManagerModule;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdaterFactory;
import com.cytaza.chime.common.injection.AudioManagerFactory;
import com.cytaza.chime.common.injection.AppModule;
import com.cytaza.chime.common.injection.ConnectivityManagerFactory;
import com.cytaza.chime.common.injection.DownloadManagerFactory;
import com.cytaza.chime.common.injection.LocalBroadcastManagerFactory;
import com.cytaza.chime.common.injection.MixpanelApiFactory;
import com.cytaza.chime.common.injection.SensorManagerFactory;
import com.cytaza.chime.common.injection.SharedPreferencesFactory;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.LogSettingsFactory;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.log.LoggerFactory;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.AttachmentUrisFactory;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.DownloadCleanerFactory;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.persistence.injection.ContentResolverFactory;
import com.cytaza.chime.persistence.injection.ContentResolverModule;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.client.ChimeServiceFactory;
import com.cytaza.chime.sdk.injection.ChatApiFactory;
import com.cytaza.chime.sdk.injection.ChatRetrofitFactory;
import com.cytaza.chime.sdk.injection.ConversationApiFactory;
import com.cytaza.chime.sdk.injection.DefaultModule;
import com.cytaza.chime.sdk.injection.FileServiceApiFactory;
import com.cytaza.chime.sdk.injection.FileServiceModule;
import com.cytaza.chime.sdk.injection.FileServiceRetrofitFactory;
import com.cytaza.chime.sdk.injection.RetrofitModule;
import com.cytaza.chime.sdk.injection.ServiceApiFactory;
import com.cytaza.chime.sdk.injection.ServiceRetrofitFactory;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.util.UploadHelperFactory;
import com.cytaza.chime.sync.ProviderFactory;
import com.cytaza.chime.sync.ProviderMembersInjector;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AppPreferencesFactory;
import com.cytaza.chime.utils.OrientationDetector;
import com.cytaza.chime.utils.OrientationDetectorProvider;
import dagger.MembersInjector;
import dagger.internal.ScopedProvider;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger component for the whole app. Each accessor below hands out the object held by its
 * provider field. Providers wrapped in ScopedProvider create their object once per component, on
 * first get(), with thread-safe lazy creation. Unwrapped providers are not cached here.
 */
public final class ChimeComponent implements ChimeApplication.AppComponent {
  /**
   * Token provider used only by secureRetrofit. It is built from appModule and androidApplication
   * alone, so it is a separate instance from apiClient.
   */
  private Provider<TokenProvider> sdkApiService;

  private Provider<Retrofit> secureRetrofit;

  private Provider<FileService> secureApi;

  private Provider<VidyoApi> requestHelper;

  private Provider<ChimeService> syncManager;

  private Provider<FileAttachmentConfigUpdater> tokenStore;

  private Provider<AccountManager> accountManager;

  /**
   * Used by inject(ChimeApplication). It is assigned once in initialize and never replaced.
   */
  private MembersInjector<ChimeApplication> applicationMembersInjector;

  private Provider<ChimeApplication> application;

  private Provider<OrientationDetector> timeProvider;

  private Provider<PresenceCache> eventBus;

  private Provider<Handler> mainHandler;

  private Provider<Logger2> executors;

  private Provider<Application> androidApplication;

  private Provider<SharedPreferences> preferences;

  private Provider<Context> context;

  private Provider<LogSettings> connectionState;

  private Provider<AttachmentUris> dbHelper;

  private Provider<ContentResolver> contentResolver;

  private Provider<DownloadManager> downloadManager;

  private Provider<DownloadCleaner> downloadRepository;

  private Provider<com.google.common.base.Optional<com.mixpanel.android.mpmetrics.MixpanelAPI>> optionalMixpanel;

  private Provider<MixpanelTracker> analyticsTracker;

  private Provider<LocalBroadcastManager> localBroadcastManager;

  private Provider<android.net.ConnectivityManager> connectivityManager;

  private Provider<android.media.AudioManager> audioManager;

  private Provider<android.hardware.SensorManager> sensorManager;

  private Provider<AppPreferences> storageHelper;

  private Provider<MimeTypeMap> mimeTypeMap;

  private Provider<UploadHelper> settingsStore;

  /**
   * A members injector for SyncUtils built from mimeTypeMap, settingsStore and storageHelper,
   * which is then passed to ProviderFactory together with androidApplication.
   */
  private MembersInjector<SyncUtils> endpointResolverProvider;

  /**
   * Not wrapped in ScopedProvider. Its only consumer in this class is apiClient, and apiClient is
   * cached.
   */
  private Provider<SyncUtils> baseUrlResolver;

  /**
   * Token provider shared by apiRetrofit and cdnRetrofit. Both take this same cached instance, so
   * the two Retrofit stacks share it.
   */
  private Provider<TokenProvider> apiClient;

  private Provider<Retrofit> apiRetrofit;

  private Provider<RoomsApi> apiHeaders;

  private Provider<Retrofit> cdnRetrofit;

  private Provider<ChatApi> cdnHeaders;

  private ChimeComponent(Builder builder) {
    // The check runs only when assertions are enabled. The constructor is private, so the only
    // caller is Builder.build, which always passes itself.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Callers must call setModule before build; otherwise build throws.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Each factory receives the Provider object held in a field, not a copy of it. A field must
   * therefore be assigned before any line that passes it. Moving a line above its inputs would
   * hand a null provider to that factory, and the failure would only appear later, on get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Assigned first because the tracker, the upload helper, the orientation detector, the chime
    // service, the config updater and the application injector all take this provider.
    this.executors =
        ScopedProvider.create(LoggerFactory.provider());

    // Provides the Android Application from appModule. It feeds almost every system-service
    // factory that follows, together with commonModule or persistenceModule.
    this.androidApplication =
        ScopedProvider.create(ApplicationFactory.create(builder.appModule));

    this.preferences =
        ScopedProvider.create(SharedPreferencesFactory.create(builder.commonModule,androidApplication));

    this.context =
        ScopedProvider.create(ContextFactory.create(builder.appModule));

    // Needs both preferences and context assigned above. It is passed to all three Retrofit
    // factories and to the application injector, so all of them share one cached LogSettings.
    this.connectionState =
            ScopedProvider.create(LogSettingsFactory.create(preferences, context));

    // Not wrapped in ScopedProvider, so every get() goes back to the factory. DownloadCleaner gets
    // one AttachmentUris only because it is itself cached.
    this.dbHelper =
        AttachmentUrisFactory.create(context);

    this.contentResolver =
        ScopedProvider.create(ContentResolverFactory.create(builder.persistenceModule, androidApplication));

    this.downloadManager =
        ScopedProvider.create(DownloadManagerFactory.create(builder.commonModule,
                androidApplication));

    // Cached, so its AttachmentUris, ContentResolver and DownloadManager are fixed at first get().
    // Later dbHelper.get() calls elsewhere would not change this instance.
    this.downloadRepository =
        ScopedProvider.create(
            DownloadCleanerFactory.create(dbHelper, contentResolver, downloadManager));

    this.optionalMixpanel =
        ScopedProvider.create(MixpanelApiFactory.create(builder.commonModule,androidApplication));

    // This ServiceFactory is the fully qualified one from common.store. It is a different class
    // from the unqualified ServiceFactory used for eventBus, which Java resolves to this class's
    // own package.
    this.analyticsTracker =
        ScopedProvider.create(
            com.cytaza.chime.common.store.ServiceFactory.create(androidApplication, optionalMixpanel, executors));

    this.localBroadcastManager =
        ScopedProvider.create(LocalBroadcastManagerFactory.create(builder.commonModule,
                androidApplication));

    this.connectivityManager =
        ScopedProvider.create(ConnectivityManagerFactory.create(builder.commonModule, androidApplication));

    this.audioManager =
        ScopedProvider.create(AudioManagerFactory.create(builder.commonModule,androidApplication));

    this.sensorManager =
        ScopedProvider.create(SensorManagerFactory.create(builder.commonModule,androidApplication));

    this.storageHelper =
        ScopedProvider.create(AppPreferencesFactory.create(androidApplication));

    this.mimeTypeMap =
        ScopedProvider.create(MimeTypeMapFactory.create(builder.appModule));

    // Shares the cached ContentResolver with downloadRepository and contentResolver().
    this.settingsStore =
        ScopedProvider.create(UploadHelperFactory.newFactory(contentResolver, executors));

    // Its three inputs must already be assigned, which the order above ensures.
    this.endpointResolverProvider =
        ProviderMembersInjector.create(mimeTypeMap, settingsStore, storageHelper);

    this.baseUrlResolver =
        ProviderFactory.create(endpointResolverProvider, androidApplication);

    // Depends on storageHelper and baseUrlResolver, which is why it is built after the SyncUtils
    // chain.
    this.apiClient =
        ScopedProvider.create(
            CredentialAuthProviderFactory.create(
                builder.appModule, storageHelper, androidApplication, baseUrlResolver));

    // apiRetrofit and cdnRetrofit take the same four inputs but different factories, so they are
    // two separate cached Retrofit instances.
    this.apiRetrofit =
        ScopedProvider.create(
            ServiceRetrofitFactory.create(
                builder.sdkNetworkModule, androidApplication, connectionState, apiClient));

    // RoomsApi is created from apiRetrofit. requestHelper below also uses apiRetrofit, so the
    // RoomsApi and VidyoApi share one Retrofit.
    this.apiHeaders =
        ScopedProvider.create(ChatApiFactory.create(builder.sdkNetworkModule, apiRetrofit));

    this.cdnRetrofit =
        ScopedProvider.create(
            ChatRetrofitFactory.create(
                builder.sdkNetworkModule, androidApplication, connectionState, apiClient));

    // ChatApi is the only API created from cdnRetrofit.
    this.cdnHeaders =
        ScopedProvider.create(ServiceApiFactory.create(builder.sdkNetworkModule, cdnRetrofit));

    this.sdkApiService =
        ScopedProvider.create(
            AuthProviderFactory.create(builder.appModule, androidApplication));

    // The only Retrofit built from sdkRetrofitModule and sdkApiService instead of sdkNetworkModule
    // and apiClient.
    this.secureRetrofit =
        ScopedProvider.create(
            FileServiceRetrofitFactory.create(
                builder.sdkRetrofitModule, androidApplication, connectionState, sdkApiService));

    this.secureApi =
        ScopedProvider.create(FileServiceApiFactory.create(builder.sdkRetrofitModule, secureRetrofit));

    this.requestHelper =
        ScopedProvider.create(ConversationApiFactory.create(builder.sdkNetworkModule, apiRetrofit));

    // Must follow all four API providers and executors. Its first get() pulls the whole network
    // chain: token providers, Retrofits, then APIs.
    this.syncManager =
        ScopedProvider.create(ChimeServiceFactory.newFactory(apiHeaders, cdnHeaders, secureApi, requestHelper, executors));

    // Built after syncManager because it takes it. The config updater therefore uses the same
    // ChimeService that chimeService() returns.
    this.tokenStore =
        ScopedProvider.create(FileAttachmentConfigUpdaterFactory.create(syncManager, preferences, executors));

    this.accountManager =
        ScopedProvider.create(AccountManagerFactory.create(builder.authModule, androidApplication));

    // The noOp injector covers the ActivityTrackingApplication supertype, so no members of that
    // supertype are set by this component.
    this.applicationMembersInjector =
        ChimeApplicationMembersInjector.create(
            MembersInjectors.<com.cytaza.chime.common.ActivityTrackingApplication>noOp(), connectionState, executors);

    // Separate from androidApplication. getApplication2() and getChimeApplication() each come from their
    // own appModule provider.
    this.application =
        ScopedProvider.create(ChimeApplicationFactory.create(builder.appModule));

    // Cached, so all getPreferences() callers share one detector built with the shared Logger2.
    this.timeProvider =
        ScopedProvider.create(OrientationDetectorProvider.provide(executors));

    this.eventBus =
        ScopedProvider.create(ServiceFactory.create(builder.appModule));

    // Also not cached. Every getMainHandler() call reaches the factory again.
    this.mainHandler =
        HandlerFactory.create(builder.appModule);
  }

  /**
   * Returns the shared Logger2, the same instance given to every provider above that takes
   * executors.
   */
  @Override
  public Logger2 getAccountStore() {
    return executors.get();
  }

  @Override
  public LogSettings getSettingsStore() {
    return connectionState.get();
  }

  /**
   * The first call builds the DownloadCleaner with its dependencies; later calls return the same
   * object.
   */
  @Override
  public DownloadCleaner getNetworkClient() {
    return downloadRepository.get();
  }

  @Override
  public MixpanelTracker getImageLoader() {
    return analyticsTracker.get();
  }

  @Override
  public SharedPreferences getSharedPreferences2() {
    return preferences.get();
  }

  @Override
  public LocalBroadcastManager getLocalBroadcastManager() {
    return localBroadcastManager.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManager.get();
  }

  @Override
  public AudioManager getAudioManager() {
    return audioManager.get();
  }

  @Override
  public DownloadManager getDownloadManager() {
    return downloadManager.get();
  }

  @Override
  public SensorManager getSensorManager() {
    return sensorManager.get();
  }

  /**
   * The first call may build RoomsApi, ChatApi, FileService and VidyoApi along with their
   * Retrofits and token providers.
   */
  @Override
  public ChimeService chimeService() {
    return syncManager.get();
  }

  @Override
  public RoomsApi roomsApi() {
    return apiHeaders.get();
  }

  @Override
  public ChatApi chatApi() {
    return cdnHeaders.get();
  }

  @Override
  public FileService fileService() {
    return secureApi.get();
  }

  @Override
  public VidyoApi vidyoApi() {
    return requestHelper.get();
  }

  /**
   * Same instance as the one behind roomsApi() and vidyoApi().
   */
  @Override
  public Retrofit serviceRetrofit() {
    return apiRetrofit.get();
  }

  /**
   * Same instance as the one behind fileService().
   */
  @Override
  public Retrofit fileServiceRetrofit() {
    return secureRetrofit.get();
  }

  /**
   * Same instance as the one behind chatApi().
   */
  @Override
  public Retrofit chatRetrofit() {
    return cdnRetrofit.get();
  }

  @Override
  public FileAttachmentConfigUpdater getLoadingNotifier() {
    return tokenStore.get();
  }

  @Override
  public AccountManager getAccountManager() {
    return accountManager.get();
  }

  @Override
  public ContentResolver contentResolver() {
    return contentResolver.get();
  }

  /**
   * Works on whatever ChimeApplication is passed in. This need not be the object that
   * getChimeApplication() returns.
   */
  @Override
  public void inject(ChimeApplication application) {
    applicationMembersInjector.injectMembers(application);
  }

  /**
   * Comes from androidApplication, a different appModule provider from getChimeApplication().
   */
  @Override
  public Application getApplication2() {
    return androidApplication.get();
  }

  @Override
  public ChimeApplication getChimeApplication() {
    return application.get();
  }

  @Override
  public MimeTypeMap getMimeTypeMap() {
    return mimeTypeMap.get();
  }

  @Override
  public UploadHelper getRequestHelper() {
    return settingsStore.get();
  }

  @Override
  public OrientationDetector getPreferences() {
    return timeProvider.get();
  }

  @Override
  public AppPreferences getTokenStore() {
    return storageHelper.get();
  }

  @Override
  public PresenceCache getServiceHelper() {
    return eventBus.get();
  }

  /**
   * mainHandler is not cached, so each call goes back to HandlerFactory.
   */
  @Override
  public Handler getMainHandler() {
    return mainHandler.get();
  }

  /**
   * Only appModule has a setter. Every other module field is filled with a new default instance
   * inside build.
   */
  public static final class Builder {
    private ChimeApplication.AppModule appModule;

    private AppModule commonModule;

    private com.cytaza.chime.persistence.injection.ContentResolverModule persistenceModule;

    private RetrofitModule sdkNetworkModule;

    private FileServiceModule sdkRetrofitModule;

    private DefaultModule sdkModule;

    private AccountManagerModule authModule;

    private Builder() {}

    /**
     * Defaults are written into the builder's own fields, so a second build reuses those same
     * module objects but returns a new component with its own cached instances.
     */
    public ChimeApplication.AppComponent build() {
      // Checked first, so a builder without setModule creates no defaults and no component.
      if (appModule == null) {
        throw new IllegalStateException("module must be set");
      }
      if (authModule == null) {
        this.authModule = new AccountManagerModule();
      }
      if (commonModule == null) {
        this.commonModule = new AppModule();
      }
      if (persistenceModule == null) {
        this.persistenceModule = new com.cytaza.chime.persistence.injection.ContentResolverModule();
      }
      if (sdkModule == null) {
        this.sdkModule = new DefaultModule();
      }
      if (sdkNetworkModule == null) {
        this.sdkNetworkModule = new RetrofitModule();
      }
      if (sdkRetrofitModule == null) {
        this.sdkRetrofitModule = new FileServiceModule();
      }
      return new ChimeComponent(this);
    }

    /**
     * Rejects null at once rather than at build. A later call replaces the earlier module, and
     * returning this lets the call chain into build.
     */
    public Builder setModule(ChimeApplication.AppModule module) {
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.appModule = module;
      return this;
    }
  }
}
