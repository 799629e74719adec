/*
 * Declares the Room database for the library. Room generates the concrete subclass, and each
 * abstract method returns the DAO for one area of data: projects, collections, content items,
 * styles, fonts, analytics or durations. Callers get the database through getInstance, which
 * leaves creating and reusing it to TWXDatabaseHelper, and then call the DAO accessor they need.
 */
package com.allalin.articlelibrary.data.room;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao;

public abstract class TWXDatabase
extends RoomDatabase {
    /**
     * The app's one database, as TWXDatabaseHelper.getDatabase gives it.
     */
    public static TWXDatabase getInstance(Context context) {
        return TWXDatabaseHelper.INSTANCE.getDatabase(context);
    }

    /**
     * The accessors take no arguments, and Room's generated code implements them. Adding an
     * accessor here needs a matching DAO type that Room can process.
     */
    public abstract TWXAnalyticsDao analytics();

    public abstract TWXAnalyticsDataDao analyticsData();

    /**
     * browseDao, detailDao and searchDao come from the dao.items package, separate from the other
     * DAOs.
     */
    public abstract TWXBrowseDao browseDao();

    public abstract TWXCollectionStyleDao collectionStyleDao();

    public abstract TWXCollectionsDao collectionsDao();

    public abstract TWXDetailDao detailDao();

    public abstract TWXDurationDao durationDao();

    public abstract TWXFontsDao fontsDao();

    public abstract TWXContentItemDao itemDao();

    public abstract TWXNewItemStyleDao itemStyleDao();

    public abstract TWXProjectsDao projectsDao();

    public abstract TWXSearchDao searchDao();
}
