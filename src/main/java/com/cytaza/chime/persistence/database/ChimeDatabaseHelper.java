/*
 * Opens the app's SQLite database as one shared helper and keeps its schema at version 72. A new
 * database gets every table and then every view. An upgrade first clears stored sync times. It
 * then either rebuilds all tables (when coming from below version 58, or when a migration fails)
 * or runs the numbered SQL scripts in the migrations asset folder. On each path it recreates the
 * views and requests an expedited full sync from SyncManager. runMigrations gathers script lines,
 * parseScript turns them into statements, and onConfigure turns on foreign keys for each
 * connection.
 */
package com.cytaza.chime.persistence.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.persistence.database.tables.DomainsTable;
import com.cytaza.chime.persistence.database.tables.DownloadsTable;
import com.cytaza.chime.persistence.database.tables.DraftsTable;
import com.cytaza.chime.persistence.database.tables.InboxTable;
import com.cytaza.chime.persistence.database.tables.MessagesTable;
import com.cytaza.chime.persistence.database.tables.RoomParticipantStatusTable;
import com.cytaza.chime.persistence.database.tables.RoomParticipantsTable;
import com.cytaza.chime.persistence.database.tables.RoomsTable;
import com.cytaza.chime.persistence.database.tables.UploadsTable;
import com.cytaza.chime.persistence.database.tables.UsersTable;
import com.cytaza.chime.persistence.views.GroupedParticipantStatusView;
import com.cytaza.chime.persistence.views.GroupedParticipantsView;
import com.cytaza.chime.persistence.views.MessagesUsersRoomsView;
import com.cytaza.chime.persistence.views.ParticipantStatusMessagesUsersView;
import com.cytaza.chime.persistence.views.ParticipantsRoomsUsersView;
import com.cytaza.chime.persistence.views.RoomsMessagesUsersView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ChimeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper; getInstance creates it lazily and close clears it, both under the class lock.
     */
    private static ChimeDatabaseHelper instance;
    private final com.cytaza.chime.persistence.util.SyncManager settings;
    private final Context context;
    private final Logger2 logger = new Logger2();

    private ChimeDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 72 with the version stored in chime.db to decide whether
        // onCreate or onUpgrade runs.
        super(context, "chime.db", null, 72);
        settings = com.cytaza.chime.persistence.util.SyncManager.getInstance(context);
        this.context = context;
    }

    public synchronized static ChimeDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to an Activity or other short-lived context.
            instance = new ChimeDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        // Clearing the field makes the next getInstance build a new helper rather than return this
        // closed one.
        instance = null;
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // users and rooms come first, and messages comes before the tables whose columns reference
        // it; the views follow all ten tables.
        UsersTable.createTable(db);
        RoomsTable.createTable(db);
        RoomParticipantsTable.createTable(db);
        MessagesTable.createTable(db);
        InboxTable.createTable(db);
        DraftsTable.createTable(db);
        RoomParticipantStatusTable.createTable(db);
        DomainsTable.createTable(db);
        UploadsTable.createTable(db);
        DownloadsTable.createTable(db);
        ParticipantStatusMessagesUsersView.create(db);
        GroupedParticipantStatusView.create(db);
        ParticipantsRoomsUsersView.create(db);
        GroupedParticipantsView.create(db);
        RoomsMessagesUsersView.create(db);
        MessagesUsersRoomsView.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sync times are cleared on every upgrade, whichever path follows.
        settings.clearSyncTimes();

        // versions before 58 are rebuilt instead of migrated
        if (oldVersion < 58) {
            dropTables(db);
        } else {
            // A failed migration falls back to rebuilding all tables; if that also fails, the
            // error is only logged and the views are still recreated.
            try {
                runMigrations(db, oldVersion, newVersion);
            } catch (Exception e) {
                logger.error("ChimeDatabaseHelper", "Migration error! rebuilding tables", e);
                try {
                    dropTables(db);
                } catch (Exception e2) {
                    logger.error("ChimeDatabaseHelper", "Failed to recover from migration failure", e2);
                }
            }
        }
        // Views are rebuilt on every path, since the tables under them may have been migrated or
        // rebuilt.
        runPostMigrations(db);

        settings.requestExpeditedSync("com.cytaza.chime.persistence.FULL_SYNC", "expedited", "force");
    }

    /**
     * Runs the script for each version after oldVersion up to newVersion; for example, going from
     * 70 to 72 looks for 71.sql and 72.sql. A version with no file is skipped, and a read or
     * execution error is logged and rethrown for onUpgrade to handle.
     */
    protected void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) throws IOException {
        final AssetManager assets = context.getAssets();
        // Listing the folder once lets each version be checked by name without trying to open a
        // file that may not exist.
        final String[] migrations = assets.list("migrations");
        final ImmutableSet migrationSet = ImmutableSet.builder().add(migrations).build();

        final ImmutableList.Builder scriptContents = ImmutableList.builder();

        // collect the lines of every "<version>.sql" asset between the two versions
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            final String fileName = Integer.toString(i) + ".sql";

            if (migrationSet.contains(fileName)) {
                try {
                    final InputStreamReader stream =
                            new InputStreamReader(assets.open("migrations/" + fileName));
                    final List<String> lines = com.google.common.io.CharStreams.readLines(stream);
                    com.google.common.io.Closeables.closeQuietly(stream);
                    // Lines from all scripts are joined in version order before parsing, so
                    // statements are split only at semicolons, not at file boundaries.
                    scriptContents.addAll(lines);
                } catch (Exception e) {
                    logger.error("ChimeDatabaseHelper",
                            "Failed to read " + fileName + " while upgrading from " + oldVersion + " to " + newVersion,
                            e);
                    throw e;
                }
            }
        }

        final List<String> contents = scriptContents.build();
        if (!contents.isEmpty()) {
            final List<String> statements = parseScript(contents);
            try {
                for (String scriptStatement : statements) {
                    // split removed the semicolons, so each statement gets one back before
                    // execSQL, which runs a single statement.
                    final String fullStatement = scriptStatement + ";";
                    // Statements run in order; if one fails, those before it stay applied and the
                    // rest are not run.
                    db.execSQL(fullStatement);
                }
            } catch (Exception e) {
                logger.error("ChimeDatabaseHelper",
                        "Failed to process generated script while upgrading from " + oldVersion +
                                " to " +
                                newVersion, e);
                throw e;
            }
        }
    }

    /**
     * Each line is trimmed, blank lines and lines starting with -- are dropped, and the rest are
     * joined with single spaces and split at every ';'. For example, 'CREATE TABLE t(a);', '--
     * note', 'INSERT INTO t VALUES(1);' give 'CREATE TABLE t(a)' and 'INSERT INTO t VALUES(1)'.
     * Only whole-line comments are removed, and String.split drops the empty piece after the final
     * ';'.
     */
    protected List<String> parseScript(List<String> contents) {
        // first clean up the lines: trim them and remove comments
        final Collection<String> lines = Collections2.filter(Lists.transform(contents, new com.google.common.base.Function<String, String>() {
            @Override
            public String apply(String s) {
                return s.trim();
            }
        }), new Predicate<String>() {
            @Override
            public boolean apply(String s) {
                return !s.isEmpty() && !s.startsWith("--");
            }
        });

        // join everything into one script and split it into statements at ";"
        final String joined = com.google.common.base.Joiner.on(" ").join(lines);

        // The returned list is a lazy view, so the trim runs each time an element is read.
        return Lists.transform(Arrays.asList(joined.split(";")), new com.google.common.base.Function<String, String>() {
            @Override
            public String apply(String s) {
                return s.trim();
            }
        });
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign keys off by default; enabling them on each connection makes the on
        // delete cascade clauses in the table definitions take effect.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Views are recreated in the same order onCreate creates them.
     */
    protected void runPostMigrations(SQLiteDatabase db) {
        ParticipantStatusMessagesUsersView.recreate(db);
        GroupedParticipantStatusView.recreate(db);
        ParticipantsRoomsUsersView.recreate(db);
        GroupedParticipantsView.recreate(db);
        RoomsMessagesUsersView.recreate(db);
        MessagesUsersRoomsView.recreate(db);
    }

    /**
     * Calls recreateTable for each of the ten tables in the onCreate order; the views are left to
     * runPostMigrations.
     */
    protected void dropTables(SQLiteDatabase db) {
        UsersTable.recreateTable(db);
        RoomsTable.recreateTable(db);
        RoomParticipantsTable.recreateTable(db);
        MessagesTable.recreateTable(db);
        InboxTable.recreateTable(db);
        DraftsTable.recreateTable(db);
        RoomParticipantStatusTable.recreateTable(db);
        DomainsTable.recreateTable(db);
        UploadsTable.recreateTable(db);
        DownloadsTable.recreateTable(db);
    }
}
