/*
 * Builds the injector for ImageCropActivity on a ChimeActivity.ActivityComponent. The Builder
 * takes the parent and an optional ImageCropModule, and build() fills in a default module and
 * requires the parent. initialize() wraps seven parent accessors in null-checked providers and
 * combines the MIME map, upload helper, preferences and application into a SyncUtils provider. It
 * then feeds the base ChimeActivity injector, the logger and SyncUtils into
 * ImageCropActivityMembersInjector, which inject(ImageCropActivity) runs. The other public methods
 * pass the parent's objects through.
 */
package com.cytaza.chime.activities;

import android.accounts.AccountManager;
import android.app.Activity;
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

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.rest.ChatApi;
import com.cytaza.chime.sdk.rest.RoomsApi;
import com.cytaza.chime.sdk.rest.VidyoApi;
import com.cytaza.chime.sdk.rest.jivew.FileService;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sync.ProviderFactory;
import com.cytaza.chime.sync.ProviderMembersInjector;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;
import com.squareup.seismic.ShakeDetector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Component for ImageCropActivity. Every accessor forwards to the parent activity component given
 * to the Builder. Injection sets the ChimeActivity members first, then the logger and the
 * SyncUtils that resolves the source image's MIME type.
 */
public final class ImageCropComponentImpl implements ImageCropActivity.ImageCropComponent {
    /**
     * Parent component. Providers read it each time they are asked for a value, not during
     * construction.
     */
    private final ChimeActivity.ActivityComponent component;
    private Provider<AppPreferences> appPreferencesProvider;
    private Provider<Logger2> loggerProvider;
    private Provider<ShakeDetector> shakeDetectorProvider;
    private Provider<SensorManager> sensorManagerProvider;
    private Provider<MimeTypeMap> mimeTypeMapProvider;
    private Provider<UploadHelper> uploadHelperProvider;
    private Provider<Application> applicationProvider;
    private Provider<SyncUtils> syncUtilsProvider;
    private MembersInjector<ChimeActivity> chimeActivityInjector;
    private MembersInjector<ImageCropActivity> imageCropActivityInjector;

    private ImageCropComponentImpl(Builder builder) {
        assert builder != null;
        this.component = builder.activityComponent;
        initialize();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The injectors take the provider fields by value, so they are created after every provider
     * they use.
     */
    private void initialize() {
        // A null from the parent's getTokenStore() throws NullPointerException when injection asks
        // for it. The getTokenStore() accessor below would return the same null unchecked.
        this.appPreferencesProvider = new Factory<AppPreferences>() {
            @Override
            public AppPreferences get() {
                AppPreferences provided = component.getTokenStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // This one logger provider is passed to both the ChimeActivity injector and
        // ImageCropActivityMembersInjector.
        this.loggerProvider = new Factory<Logger2>() {
            @Override
            public Logger2 get() {
                Logger2 provided = component.getAccountStore();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        this.shakeDetectorProvider = new Factory<ShakeDetector>() {
            @Override
            public ShakeDetector get() {
                ShakeDetector provided = component.getShakeDetector();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        this.sensorManagerProvider = new Factory<SensorManager>() {
            @Override
            public SensorManager get() {
                SensorManager provided = component.getSensorManager();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // The MIME map, upload helper and preferences are the three inputs of
        // ProviderMembersInjector for SyncUtils.
        this.mimeTypeMapProvider = new Factory<MimeTypeMap>() {
            @Override
            public MimeTypeMap get() {
                MimeTypeMap provided = component.getMimeTypeMap();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        this.uploadHelperProvider = new Factory<UploadHelper>() {
            @Override
            public UploadHelper get() {
                UploadHelper provided = component.getRequestHelper();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // The application is handed to ProviderFactory separately from the members injector.
        this.applicationProvider = new Factory<Application>() {
            @Override
            public Application get() {
                Application provided = component.getApplication2();
                if (provided == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };
        // Reads four provider fields, so it must stay after all of them; moved earlier, it would
        // capture nulls.
        this.syncUtilsProvider = ProviderFactory.create(
                ProviderMembersInjector.create(mimeTypeMapProvider, uploadHelperProvider, appPreferencesProvider),
                applicationProvider);
        // noOp() means no members above ChimeActivity are injected.
        this.chimeActivityInjector = BaseActivityMembersInjector.create(
                MembersInjectors.noOp(), appPreferencesProvider, loggerProvider, shakeDetectorProvider, sensorManagerProvider);
        // The last step, since it needs the base injector, the logger provider and the SyncUtils
        // provider already assigned.
        this.imageCropActivityInjector = ImageCropActivityMembersInjector.create(
                chimeActivityInjector, loggerProvider, syncUtilsProvider);
    }

    @Override
    public void inject(ImageCropActivity imageCropActivity) {
        // Example: one inject call reaches getTokenStore(), getAccountStore(), getShakeDetector()
        // and getSensorManager() through the base injector's providers. It reaches the logger and
        // SyncUtils through the crop injector, and SyncUtils is backed by getMimeTypeMap(),
        // getRequestHelper(), getTokenStore() and getApplication2().
        imageCropActivityInjector.injectMembers(imageCropActivity);
    }

    @Override
    public Activity getActivity2() {
        return component.getActivity2();
    }

    @Override
    public Context getContext() {
        return component.getContext();
    }

    @Override
    public LogSettings getSettingsStore() {
        return component.getSettingsStore();
    }

    /**
     * Like every accessor here, it has no null check: the parent's value is returned as is.
     */
    @Override
    public Logger2 getAccountStore() {
        return component.getAccountStore();
    }

    @Override
    public DownloadCleaner getNetworkClient() {
        return component.getNetworkClient();
    }

    @Override
    public MixpanelTracker getImageLoader() {
        return component.getImageLoader();
    }

    @Override
    public SharedPreferences getSharedPreferences2() {
        return component.getSharedPreferences2();
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return component.getLocalBroadcastManager();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return component.getConnectivityManager();
    }

    @Override
    public AudioManager getAudioManager() {
        return component.getAudioManager();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return component.getDownloadManager();
    }

    /**
     * This is the same parent method behind sensorManagerProvider.
     */
    @Override
    public SensorManager getSensorManager() {
        return component.getSensorManager();
    }

    @Override
    public AccountManager getAccountManager() {
        return component.getAccountManager();
    }

    @Override
    public FileAttachmentConfigUpdater getLoadingNotifier() {
        return component.getLoadingNotifier();
    }

    @Override
    public ChimeService chimeService() {
        return component.chimeService();
    }

    @Override
    public RoomsApi roomsApi() {
        return component.roomsApi();
    }

    @Override
    public ChatApi chatApi() {
        return component.chatApi();
    }

    @Override
    public FileService fileService() {
        return component.fileService();
    }

    @Override
    public VidyoApi vidyoApi() {
        return component.vidyoApi();
    }

    @Override
    public Retrofit serviceRetrofit() {
        return component.serviceRetrofit();
    }

    @Override
    public Retrofit chatRetrofit() {
        return component.chatRetrofit();
    }

    @Override
    public Retrofit fileServiceRetrofit() {
        return component.fileServiceRetrofit();
    }

    @Override
    public ContentResolver contentResolver() {
        return component.contentResolver();
    }

    /**
     * The parent injects the application's members, as it does for every component in the chain.
     */
    @Override
    public void inject(ChimeApplication application) {
        component.inject(application);
    }

    @Override
    public ChimeApplication getChimeApplication() {
        return component.getChimeApplication();
    }

    @Override
    public Application getApplication2() {
        return component.getApplication2();
    }

    @Override
    public AppPreferences getTokenStore() {
        return component.getTokenStore();
    }

    @Override
    public OrientationDetector getPreferences() {
        return component.getPreferences();
    }

    /**
     * This is the same parent method behind uploadHelperProvider.
     */
    @Override
    public UploadHelper getRequestHelper() {
        return component.getRequestHelper();
    }

    @Override
    public PresenceCache getServiceHelper() {
        return component.getServiceHelper();
    }

    /**
     * This is the same parent method behind mimeTypeMapProvider.
     */
    @Override
    public MimeTypeMap getMimeTypeMap() {
        return component.getMimeTypeMap();
    }

    @Override
    public Handler getMainHandler() {
        return component.getMainHandler();
    }

    @Override
    public ShakeDetector getShakeDetector() {
        return component.getShakeDetector();
    }

    public static final class Builder {
        /**
         * Stored but not read by the component constructor, which takes only activityComponent.
         */
        private ImageCropActivity.ImageCropModule imageCropModule;
        private ChimeActivity.ActivityComponent activityComponent;

        private Builder() {
        }

        /**
         * The parent component is required. The module has nothing to provide and gets a default
         * instance when unset.
         */
        public ImageCropActivity.ImageCropComponent build() {
            // The default applies only when imageCropModule(...) was never called, since that
            // setter rejects null.
            if (imageCropModule == null) {
                this.imageCropModule = new ImageCropActivity.ImageCropModule();
            }
            if (activityComponent == null) {
                // Example: builder().imageCropModule(m).build() with no parent still fails here
                // with IllegalStateException.
                throw new IllegalStateException("component must be set");
            }
            return new ImageCropComponentImpl(this);
        }

        public Builder activityComponent(ChimeActivity.ActivityComponent activityComponent) {
            // Null fails at once with NullPointerException, so the check in build() only catches a
            // parent that was never set.
            if (activityComponent == null) {
                throw new NullPointerException("activityComponent");
            }
            this.activityComponent = activityComponent;
            return this;
        }

        public Builder imageCropModule(ImageCropActivity.ImageCropModule imageCropModule) {
            // Optional input: null throws NullPointerException at once, while skipping the call
            // leaves build() to create a default.
            if (imageCropModule == null) {
                throw new NullPointerException("imageCropModule");
            }
            this.imageCropModule = imageCropModule;
            return this;
        }
    }
}
