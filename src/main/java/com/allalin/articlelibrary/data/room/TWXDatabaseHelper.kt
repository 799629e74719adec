/*
 * Keeps one shared Room database for the app and runs work against it on IO coroutines. The
 * database file name depends on debug and reviewer mode. Each executeTask overload calls
 * getDatabase on a background thread and catches any Exception. It then switches to Main to log
 * the error and, if the passed Context implements RoomExceptionListener, to report it there;
 * RoomCallback results also arrive on Main. A separate full-text index file exists for each
 * project, and search queries it directly with SQLite, outside Room.
 */
package com.allalin.articlelibrary.data.room

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

internal object TWXDatabaseHelper {

    const val EXTENSION = ".sqlite"
    /**
     * The single instance shared by all tasks; getDatabase rebuilds it whenever it is null or no
     * longer open, so closing it never needs to clear this field.
     */
    private var db: TWXDatabase? = null

    // region Task Executors

    fun executeTask(context: Context?, callback: RoomExecutor) {

        val complete = Thread.currentThread().stackTrace.iterator()

        while (complete.hasNext()) {
            val fun_ = complete.next()

            if (!fun_.className.startsWith("com.allalin.articlelibrary.")) {
                continue
            }

            if (!fun_.className.startsWith("TWXDatabaseHelper")) {
                break
            }

        }

        // Each call starts a new coroutine tied to no lifecycle and returns at once, so the caller
        // can neither wait for the work nor cancel it.
        CoroutineScope(IO).launch {
            try {
                callback.execute(getDatabase(context))
            } catch (e: Exception) {
                // Errors are reported on Main, so a listening Activity can update its UI. A
                // Context that is not a RoomExceptionListener gets nothing beyond the log.
                withContext(Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    fun <T> executeTask(context: Context?, callback: RoomCallback<T>) {
        CoroutineScope(IO).launch {
            try {
                // The !! turns a missing database into a NullPointerException, which the catch
                // below reports like any other failure.
                val db = getDatabase(context)!!
                val output = callback.executeQuery(db)
                // onResult runs inside the try, so an exception it throws is also reported as a
                // database error.
                withContext(Main) {
                    callback.onResult(output)
                }
            } catch (e: Exception) {
                withContext(Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    /**
     * Runs a plain task on IO, like a RoomExecutor; failures are reported the same way.
     */
    fun executeTask(context: Context?, task: Runnable) = executeTask(context, RoomExecutor { task.run() })

    //  endregion

    //  region Load and Close Methods

    fun closeDatabase() {
        if (db?.isOpen == true) {
            db?.close()
        }
    }

    /**
     * Synchronized so that concurrent IO tasks arriving before the database exists build only one
     * instance.
     */
    @Synchronized
    fun getDatabase(context: Context?): TWXDatabase? {
        // The context is forced non-null only when a new instance is built; once db is open, a
        // null context works.
        if (db == null || db?.isOpen == false) {
            val builder = Room
                .databaseBuilder(
                    context!!,
                    TWXDatabase::class.java,
                    getDatabasePath(context)
                )
                .addMigrations(*getMigrations())
            // Outside debug mode a missing migration recreates the database instead of failing
            if (!TWXDebugKit.isDebugMode) {
                // Room then drops and recreates the tables when no migration chain reaches the
                // current version, which loses stored data. In debug mode the same case fails when
                // the database is opened.
                builder.fallbackToDestructiveMigration()
            }
            db = builder.build()
        }
        return db
    }

    /**
     * The item of the collection with this id, name or title. Blocking: call it off the main thread.
     */
    fun getItemById(
        context: Context?,
        id: String,
        collection: com.allalin.articlelibrary.data.room.models.TWXCollection
    ): com.allalin.articlelibrary.data.room.models.TWXContentItem? {
        return getDatabase(context)?.itemDao()?.findByCollection(collection.projectId, collection.id, id)
    }

    fun getDatabasePath(context: Context?): String {
        TWXFileKit.createDirectory(TWXFileKit.databasePath(context!!))
        // Debug, release and reviewer mode each get their own file, so switching mode never opens
        // another mode's data. For example, in release mode with applicationId "x", the file is
        // "release.xcom.allalin.articlelibrary.sqlite".
        return if (TWXDebugKit.isDebugMode) {
            if (com.allalin.articlelibrary.data.userSettings.TWXReaderSettings.isReviewerMode) {
                // Reviewer mode ignores applicationId, so every app shares one reviewer file per
                // mode. In debug mode with applicationId "x", the non-reviewer file is
                // "debug.x.sqlite".
                TWXFileKit.databasePath(context) + "debug.reviewer" + TWXDatabaseHelper.EXTENSION
            } else {
                TWXFileKit.databasePath(context) + "debug." + com.allalin.articlelibrary.data.userSettings.TWXReaderSettings.applicationId() + TWXDatabaseHelper.EXTENSION
            }
        } else if (com.allalin.articlelibrary.data.userSettings.TWXReaderSettings.isReviewerMode) {
            TWXFileKit.databasePath(context) + "release.reviewercom.allalin.articlelibrary" + TWXDatabaseHelper.EXTENSION
        } else {
            TWXFileKit.databasePath(context) + "release." + com.allalin.articlelibrary.data.userSettings.TWXReaderSettings.applicationId() + "com.allalin.articlelibrary" + TWXDatabaseHelper.EXTENSION
        }
    }

    /**
     * Room chains these steps by their start and end versions, so a database at version 20 runs
     * 20To21 through 30To31 in order. A new schema version needs its step appended here.
     */
    fun getMigrations(): Array<androidx.room.migration.Migration> {
        return arrayOf(
            com.allalin.articlelibrary.data.room.migrations.TWXMigration12To16(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration16To17(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration17To18(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration18To19(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration19To20(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration20To21(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration21To22(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration22To23(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration23To24(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration24To25(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration25To26(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration26To27(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration27To28(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration28To29(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration29To30(),
            com.allalin.articlelibrary.data.room.migrations.TWXMigration30To31()
        )
    }

    //  endregion

    //  region Search Database

    fun getSearchDBPath(context: Context?, projectId: String): File {
        // The search file name depends only on debug mode and the project id, never on reviewer
        // mode: in release mode, project "p" gives "release.search.p.sqlite".
        return if (TWXDebugKit.isDebugMode) File(
            TWXFileKit.databasePath(context!!) + "debug.search.$projectId" + TWXDatabaseHelper.EXTENSION
        ) else File(
            TWXFileKit.databasePath(context!!) + "release.search.$projectId" + TWXDatabaseHelper.EXTENSION
        )
    }

    fun canSearch(context: Context?, project: com.allalin.articlelibrary.data.room.models.TWXProject): Boolean {
        // Only existence is checked, so a present but unreadable file still returns true, and
        // search then returns an empty list.
        return getSearchDBPath(context, project.id).exists()
    }

    fun search(context: Context?, query: String, project: com.allalin.articlelibrary.data.room.models.TWXProject): ArrayList<String> {

        val results: ArrayList<String> = ArrayList()
        var cursor: Cursor? = null

        try {

            // No create flag is passed, so a missing file throws here and search returns an empty
            // list.
            val sqlDb = SQLiteDatabase.openDatabase(
                getSearchDBPath(context, project.id).path,
                null,
                SQLiteDatabase.OPEN_READWRITE
            )

            // The appended "*" makes the last term a prefix match, so "alp" also finds "alpine".
            // The text is bound as a parameter and parsed as full-text match syntax, so a syntax
            // error throws and is caught below. DISTINCT keeps one entry per item, and LIMIT caps
            // the list at 100.
            cursor = sqlDb.rawQuery(
                "SELECT DISTINCT ContentItemUUID\nFROM search_index \nWHERE " +
                        "search_index MATCH ?\nLIMIT 100", arrayOf("$query*")
            )

            if (cursor.count > 0) {
                cursor.moveToFirst()
                results.add(
                    cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            "ContentItemUUID"
                        )
                    )
                )
                while (cursor.moveToNext()) {
                    results.add(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                "ContentItemUUID"
                            )
                        )
                    )
                }
            }
            cursor.close()
            sqlDb.close()

        } catch (e: Exception) {
            // Failures are only logged; UUIDs already read stay in the list and are returned.
            TWXLogger.error(e)
        } finally {
            // Closes the cursor if the query fails before the close above.
            cursor?.close()
        }

        return results

    }

    //  endregion

}
