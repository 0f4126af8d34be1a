/*
 * Runs a background wipe of local app data, but only once the device holds no account of the app's
 * type. startCleanup queues an intent, and onHandleIntent first injects the logger and download
 * cleaner through a lazily built component, then checks the action and runs performCleanup. The
 * wipe goes in a fixed order: downloads, then six database tables in one transaction, then the
 * ChimePreferences entries outside a keep-set, then the cache, files and external downloads
 * directories. Download and database errors are logged and do not stop the later steps.
 */
package com.cytaza.chime.persistence.services;

import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.common.collect.ImmutableSet;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.persistence.R;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;
import com.cytaza.chime.persistence.database.ChimeDatabaseHelper;

import java.io.File;
import java.util.Set;

public class ChimeCleanupService extends IntentService {
    /**
     * onHandleIntent ignores any intent whose action differs from this, so startCleanup is the
     * only shown way to trigger the wipe.
     */
    private static final String ACTION_CLEANUP = "com.cytaza.chime.persistence.services.action.CLEANUP";
    private static final String PREFS_NAME = "ChimePreferences";
    // Preference keys that survive a cleanup
    static final Set<String> preservedPreferenceKeys = ImmutableSet.<String>builder()
            .add("app_already_launched")
            .add("welcome_screen_dialog_displayed")
            .add("encryption_check_failed").build();
    /**
     * Set by CleanupServiceMembersInjector during onHandleIntent; performCleanup and
     * deleteRecursively read it, so they must not run before injection.
     */
    Logger2 logger;

    DownloadCleaner downloadManager;

    /**
     * Built on first use by getComponent and reused for later intents handled by the same service
     * instance.
     */
    private ServiceInjector component;

    /**
     * IntentService queues each started intent and handles them one at a time on its worker
     * thread, so repeated calls run the cleanup in sequence, not in parallel.
     */
    public static void startCleanup(Context context) {
        Intent intent = new Intent(context, ChimeCleanupService.class);
        intent.setAction(ACTION_CLEANUP);
        context.startService(intent);
    }

    public ChimeCleanupService() {
        super("ChimeCleanupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs before the action check, so the fields are set for every intent, even one
        // that is then ignored.
        getComponent().inject(this);
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEANUP.equals(action)) {
                performCleanup();
            }
        }
    }

    public interface ServiceInjector {
        void inject(ChimeCleanupService serviceInjector);
    }

    /**
     * Combines the application-level ContentResolverComponent with a module wrapping this service;
     * the builder rejects either one missing.
     */
    private ServiceInjector getComponent() {
        if (component == null) {
            component = CleanupServiceComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getApplication(), ContentResolverComponent.class))
                    .setModule(new CleanupServiceModule(this))
                    .build();
        }
        return component;
    }

    // Wipes stored data only once no account of the app's type is left
    protected void performCleanup() {
        // With one account of the configured type the length is 1 and nothing is removed; only a
        // result of 0 starts the wipe.
        final boolean noAccounts = AccountManager.get(this)
                .getAccountsByType(getString(R.string.chime_account_type)).length == 0;
        if (noAccounts) {
            try {
                // Any exception here is logged and swallowed so the database step still runs.
                downloadManager.removeDownloads();
            } catch (Exception ex) {
                logger.error("ChimeCleanupService", "Error clearing downloads", ex);
            }
            SQLiteDatabase database = ChimeDatabaseHelper.getInstance(this).getWritableDatabase();
            try {
                // All six deletes commit together; if one throws, setTransactionSuccessful is
                // skipped and endTransaction rolls every table back.
                database.beginTransaction();
                String[] tables = {"domains", "users", "rooms", "messages", "room_participants", "inbox"};
                for (String table : tables) {
                    // A null where clause deletes every row of the table.
                    database.delete(table, null, null);
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                logger.error("ChimeCleanupService", "Error cleaning the DB", ex);
            } finally {
                // Sitting in finally, the preference and directory cleanup runs even when the
                // database step failed.
                database.endTransaction();
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                removeStalePreferences(settings);
                clearCacheDir();
                clearFilesDirs();
            }
        }
    }

    /**
     * Keeps the log-level key, read from resources, plus the preserved keys, and removes every
     * other key found in the given preferences.
     */
    private void removeStalePreferences(SharedPreferences settings) {
        final String logLevelKey = getString(R.string.settings_key_log_level);
        Set<String> keys = ImmutableSet.<String>builder()
                .add(logLevelKey)
                .addAll(preservedPreferenceKeys)
                .build();
        SharedPreferences.Editor editor = settings.edit();
        // Removals are staged on the editor while iterating getAll's key set, and apply then
        // writes them in one batch without blocking.
        for (String key : settings.getAll().keySet()) {
            if (!keys.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private void clearCacheDir() {
        deleteContents(getCacheDir());
    }

    private void clearFilesDirs() {
        deleteContents(getFilesDir());
        // getExternalFilesDir can return null when shared storage is unavailable; then only the
        // internal files directory is cleared.
        File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir != null) {
            deleteContents(downloadsDir);
        }
    }

    /**
     * Empties the directory but leaves the directory itself in place.
     */
    private void deleteContents(File path) {
        File[] files = path.listFiles();
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Deletes children before the entry itself, because File.delete fails on a non-empty
     * directory; a failed delete is logged and the walk continues.
     */
    private void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteRecursively(file);
            }
        }

        if (!dir.delete()) {
            logger.error("ChimeCleanupService", "Failed to delete " + dir);
        }
    }

    /**
     * Hands this service to ServiceModule; CleanupServiceComponent passes the module to
     * ServiceFactory.create.
     */
    public static class CleanupServiceModule extends ServiceModule {
        public CleanupServiceModule(ChimeCleanupService service) {
            super(service);
        }
    }
}
