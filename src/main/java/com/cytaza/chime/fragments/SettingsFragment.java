/*
 * Loads the preference screen from XML into a private shared-preferences file and shows each list
 * preference's chosen entry as its summary. It listens for changes only while resumed. When the
 * log level changes, it updates the global logger level, reinitialises the auth SDK and reinstalls
 * the HTTP logging interceptor on three injected Retrofit instances. The dependencies come from a
 * component built on first use from the hosting activity's injector.
 */
package com.cytaza.chime.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.SettingsActivity;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sdk.util.ChimeUtils;

import retrofit2.Retrofit;

/*
 * This settings fragment displays and stores multiple application-wide settings which the
 * application classes can read in order to override default settings and behaviors.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Supplies the app and HTTP log levels that applyChangedSettings reads.
     */
    LogSettings settingsStore;

    Retrofit apiRetrofit;

    Retrofit mediaRetrofit;

    Retrofit analyticsRetrofit;

    private SettingsComponent settingsComponent;
    private String wifiScalingKey;
    private String cellularScalingKey;
    private String shakeSensitivityKey;
    private String logLevelKey;

    /**
     * The component is built on first call from the activity's SettingsInjector and then reused.
     */
    private SettingsComponent getSettingsComponent() {
        if (settingsComponent == null) {
            settingsComponent = DaggerSettingsFragmentComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getActivity(), SettingsActivity.SettingsInjector.class))
                    .setModule(new SettingsModule())
                    .build();
        }
        return settingsComponent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate and before any injected field is read.
        getSettingsComponent().inject(this);

        final PreferenceManager preferenceManager = getPreferenceManager();
        // The name and mode are set before addPreferencesFromResource, so the preferences read and
        // write this file rather than the default one.
        preferenceManager.setSharedPreferencesName("ChimePreferences");

        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences);

        // The keys must be resolved before updateSummaries runs and before any change callback
        // compares against logLevelKey.
        wifiScalingKey = getString(R.string.settings_key_image_scaling_sizes_wifi);
        cellularScalingKey = getString(R.string.settings_key_image_scaling_sizes_cellular);
        shakeSensitivityKey = getString(R.string.settings_key_error_reporting_shake_sensitivity);
        logLevelKey = getString(R.string.settings_key_log_level);
        updateSummaries(preferenceManager);

        // When the resource flag is false, the whole error-reporting category is removed; a
        // missing category is ignored.
        if (!getResources().getBoolean(R.bool.settings_error_reporting_menu_visible)) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();

            Preference errorReporting = preferenceScreen.findPreference(getString(R.string.settings_error_reporting_category));
            if (errorReporting != null) {
                preferenceScreen.removePreference(errorReporting);
            }
        }
    }

    @Override
    public void onPause() {
        // The listener is only registered between onResume and onPause, so changes made while
        // paused are not reacted to here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        // Every change refreshes that key's summary, but only the log level key triggers
        // reconfiguration. The equals call is made on logLevelKey, so a null key is handled.
        updateListSummary(getPreferenceManager(), key);
        if (logLevelKey.equals(key)) {
            applyChangedSettings();
        }
    }

    /** Shim between settings store object, logger, and SDK. */
    private void applyChangedSettings() {
        // set the HTTP logging level for library logs
        okhttp3.logging.HttpLoggingInterceptor.Level httpLogLevel = settingsStore.getHttpLogLevel();
        // minLevel is a static field, so the new level applies to every logger at once.
        Logger2.minLevel = settingsStore.getLogLevel();

        // update Auth SDK and then libraries that don't have a concept of "on-the-fly"
        // configuration are re-built to re-install changed interceptors.
        ChimeAuthApi.initSdk(getActivity());
        // The same HTTP log level is installed on the API, analytics and media Retrofit instances.
        ChimeUtils.installInterceptor(apiRetrofit, httpLogLevel);
        ChimeUtils.installInterceptor(analyticsRetrofit, httpLogLevel);
        ChimeUtils.installInterceptor(mediaRetrofit, httpLogLevel);
    }

    protected void updateSummaries(PreferenceManager preferenceManager) {
        updateListSummary(preferenceManager, wifiScalingKey);
        updateListSummary(preferenceManager, cellularScalingKey);
        updateListSummary(preferenceManager, shakeSensitivityKey);
        updateListSummary(preferenceManager, logLevelKey);
    }

    /**
     * Preferences that are not list preferences, and a null or empty entry, leave the summary as
     * it was.
     */
    private void updateListSummary(PreferenceManager preferenceManager, String key) {
        Preference pref = preferenceManager.findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            CharSequence entry = listPref.getEntry();
            if (entry != null && !entry.toString().isEmpty()) {
                listPref.setSummary(entry);
            }
        }
    }

    public class SettingsModule {

    }

    /**
     * The injection entry point used by getSettingsComponent() in onCreate.
     */
    public interface SettingsComponent {
        void inject(SettingsFragment settings);
    }

}
