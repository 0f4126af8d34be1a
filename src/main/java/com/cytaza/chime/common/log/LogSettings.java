/*
 * Maps a log level setting stored in shared preferences to two outputs: an integer minimum level
 * for Logger2 and an OkHttp logging level. The constructor reads the preference key and the three
 * recognised values from string resources once. Each getter re-reads the preference through
 * readLogLevel, so a changed setting takes effect on the next call without rebuilding the object.
 */
package com.cytaza.chime.common.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaza.chime.common.R;

import okhttp3.logging.HttpLoggingInterceptor;

public class LogSettings {
    private final SharedPreferences preferences;
    private final String defaultLevelValue;
    private final String debugLevelValue;
    private final String verboseLevelValue;
    private final String logLevelKey;

    public LogSettings(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        defaultLevelValue = context.getString(R.string.settings_log_level_default);
        debugLevelValue = context.getString(R.string.settings_log_level_debug);
        verboseLevelValue = context.getString(R.string.settings_log_level_verbose);
        logLevelKey = context.getString(R.string.settings_key_log_level);
    }

    // Levels as used by Logger2.minLevel
    public int getLogLevel() {
        // Lower numbers let more through Logger2: Verbose gives 1 and Debug gives 2, while Minimal
        // gives 3, which drops both verbose and debug messages.
        switch(readLogLevel()) {
            case Debug:
                return 2;
            case Verbose:
                return 1;
            default:
                return 3;
        }
    }

    public HttpLoggingInterceptor.Level getHttpLogLevel() {
        switch(readLogLevel()) {
            case Debug:
                return HttpLoggingInterceptor.Level.HEADERS;
            case Verbose:
                return HttpLoggingInterceptor.Level.BODY;
            default:
                return HttpLoggingInterceptor.Level.BASIC;
        }
    }

    private LogLevelSetting readLogLevel() {
        // Falls back to the default value string when the key is unset; any stored value that
        // matches neither the verbose nor the debug string becomes Minimal.
        String logLevelValue = preferences.getString(logLevelKey, defaultLevelValue);
        if (verboseLevelValue.equals(logLevelValue)) {
            return LogLevelSetting.Verbose;
        } else if (debugLevelValue.equals(logLevelValue)) {
            return LogLevelSetting.Debug;
        } else {
            return LogLevelSetting.Minimal;
        }
    }

    private enum LogLevelSetting {
        Minimal,
        Debug,
        Verbose
    }
}
