/*
 * Opens the app's SQLite database through Room and hands out its DAOs. The open delegate creates
 * the nine tables from CREATE_TABLES and records the schema's identity hash. On each open it
 * starts the invalidation tracker over TABLES, so observers hear of writes to any listed table.
 * Each DAO accessor builds its implementation on its first call and then returns that same
 * instance, under a lock on the database. TABLES drives dropping, clearing and change tracking, so
 * a table added to CREATE_TABLES must also be named there.
 */
package com.allalin.articlelibrary.data.room;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * The database Room builds for TWXDatabase, in the form of Room 2.7's generated code: schema
 * version 31 with the tables and columns that the DAOs' SQL uses.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class TWXDatabase_Impl extends TWXDatabase {
  // Names every table of the schema, one per CREATE_TABLES entry. dropTables, clearAllTables and
  // the invalidation tracker all read this list, so a table left out of it is neither dropped on a
  // rebuild, cleared, nor reported as changed.
  static final String[] TABLES = {"analytics", "analytics_data", "collection_styles", "collections",
      "content_items", "costum_fonts", "durations", "item_styles", "projects"};

  // One statement per table, run in this order by createTables. Each uses IF NOT EXISTS, so
  // running them on a file that already holds a table keeps that table and its rows as they are,
  // even if its columns differ. Column names must match the DAOs' SQL exactly.
  private static final String[] CREATE_TABLES = {
      "CREATE TABLE IF NOT EXISTS `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
          + "`json` TEXT, `event` TEXT, `session_id` TEXT)",
      ""
          + "CREATE TABLE IF NOT EXISTS `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
          + "`json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)",
      "CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, "
          + "`number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, "
          + "`show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, "
          + "`padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, "
          + "`padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, "
          + "`spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, "
          + "`text_color` TEXT, `background_image` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `paid_collection_id` TEXT, "
          + "`preview_collection_id` TEXT, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, "
          + "`title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, "
          + "`is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, "
          + "`product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, "
          + "`previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, "
          + "`purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, "
          + "`published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, "
          + "PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, "
          + "`collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, "
          + "`target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, "
          + "`sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, "
          + "`product_identifier` TEXT, `content_size` INTEGER NOT NULL, "
          + "`content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, "
          + "`show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, "
          + "`has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, "
          + "`content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, "
          + "`preview_image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, "
          + "`purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, "
          + "`checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, "
          + "`title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, "
          + "`project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, "
          + "`background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, "
          + "`status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, "
          + "`is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, "
          + "`mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, "
          + "`subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, "
          + "`nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, "
          + "`support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, "
          + "`prompt_for_app_updates` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, "
          + "`google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, "
          + "`entitlements_url` TEXT, `entitlements_url_style` TEXT, "
          + "`entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, "
          + "`entitlements_logout_title` TEXT, `entitlement_token` TEXT, "
          + "`title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, "
          + "`privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, "
          + "`keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, "
          + "`entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, "
          + "`search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, "
          + "`downloads_collection_style_id` TEXT, `library_cell_style_id` TEXT, "
          + "`library_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, "
          + "`hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, "
          + "`show_unpublished` INTEGER NOT NULL, `blur_when_in_background` INTEGER NOT NULL, "
          + "`save_pdf_read_position` INTEGER NOT NULL, PRIMARY KEY(`id`))"
  };

  // DAO instances built on demand, one per accessor below. They are volatile so that a DAO
  // assigned under the lock by one thread is seen fully built by a thread that takes the unlocked
  // fast path.
  private volatile TWXAnalyticsDao _tWXAnalyticsDao;

  private volatile TWXAnalyticsDataDao _tWXAnalyticsDataDao;

  private volatile TWXBrowseDao _tWXBrowseDao;

  private volatile TWXCollectionStyleDao _tWXCollectionStyleDao;

  private volatile TWXCollectionsDao _tWXCollectionsDao;

  private volatile TWXDetailDao _tWXDetailDao;

  private volatile TWXDurationDao _tWXDurationDao;

  private volatile TWXFontsDao _tWXFontsDao;

  private volatile TWXContentItemDao _tWXContentItemDao;

  private volatile TWXNewItemStyleDao _tWXNewItemStyleDao;

  private volatile TWXProjectsDao _tWXProjectsDao;

  private volatile TWXSearchDao _tWXSearchDao;

  /** Creates the tables of this schema on a new or rebuilt database. */
  public static void createTables(@NonNull final SQLiteConnection connection) {
    // The order follows CREATE_TABLES. No statement declares a foreign key, so the tables can be
    // created in any order.
    for (String _sql : CREATE_TABLES) {
      SQLite.execSQL(connection, _sql);
    }
  }

  /** Drops the tables of the app, whichever schema version created them. */
  public static void dropTables(@NonNull final SQLiteConnection connection) {
    // IF EXISTS lets this run on a file that lacks some of the tables; only the tables present are
    // dropped.
    for (String _table : TABLES) {
      SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + _table + "`");
    }
  }

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 31, with the same string as both identity and legacy hash. Room compares the hash
    // stored in the file with this one on open, so the string has to change together with any
    // change to CREATE_TABLES. Otherwise a file built from other statements but with the same
    // version is taken as current.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(31, "twx-schema-31", "twx-schema-31") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Called for a new file, and after dropAllTables when Room rebuilds the database. The app
        // tables come first, then the master table that records which schema built them.
        createTables(connection);
        // room_master_table holds the identity hash that Room reads back on later opens to check
        // that the file matches this schema.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at a fixed id, so a rebuild overwrites the stored
        // hash rather than adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'twx-schema-31')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        dropTables(connection);
      }

      // No rows are seeded on creation; every table starts empty.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Installs change tracking on this connection so that writes to the tables in TABLES reach
        // observers. It runs on every open, not only when the file is created.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes Room's full-text-search sync triggers before a migration alters tables. The
        // shadow table map below is empty, so this schema defines no such tables itself.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // Accepts the opened tables as they are: no table or column is compared with
        // CREATE_TABLES, and the result is always valid.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text tables with shadow tables and no
    // views. Only the real tables passed in TABLES are tracked, and observers may name only those.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of every table in TABLES but keeps the tables themselves. false tells Room
    // that the schema declares no foreign keys, which matches CREATE_TABLES.
    super.performClear(false, TABLES);
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    // Maps each DAO interface to the type converter classes its implementation needs. Room checks,
    // when the database is built, that the builder supplies every listed converter. There is one
    // entry for each of the twelve DAO accessors below.
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXAnalyticsDao.class), TWXAnalyticsDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXAnalyticsDataDao.class), TWXAnalyticsDataDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXBrowseDao.class), TWXBrowseDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXCollectionStyleDao.class), TWXCollectionStyleDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXCollectionsDao.class), TWXCollectionsDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXDetailDao.class), TWXDetailDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXDurationDao.class), TWXDurationDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXFontsDao.class), TWXFontsDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXContentItemDao.class), TWXContentItemDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXNewItemStyleDao.class), TWXNewItemStyleDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXProjectsDao.class), TWXProjectsDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(TWXSearchDao.class), TWXSearchDao_Impl.Companion.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public TWXAnalyticsDao analytics() {
    // Double-checked locking. The unlocked read serves every call after the first. The second null
    // check under the lock stops two threads that both saw null from creating two instances.
    if (_tWXAnalyticsDao != null) {
      return _tWXAnalyticsDao;
    } else {
      synchronized(this) {
        if(_tWXAnalyticsDao == null) {
          _tWXAnalyticsDao = new TWXAnalyticsDao_Impl(this);
        }
        return _tWXAnalyticsDao;
      }
    }
  }

  @Override
  public TWXAnalyticsDataDao analyticsData() {
    // Same pattern as analytics(): one TWXAnalyticsDataDao_Impl per database instance, created on
    // first use.
    if (_tWXAnalyticsDataDao != null) {
      return _tWXAnalyticsDataDao;
    } else {
      synchronized(this) {
        if(_tWXAnalyticsDataDao == null) {
          _tWXAnalyticsDataDao = new TWXAnalyticsDataDao_Impl(this);
        }
        return _tWXAnalyticsDataDao;
      }
    }
  }

  @Override
  public TWXBrowseDao browseDao() {
    // Locks on the database itself, the same monitor every other accessor uses, so first calls to
    // different DAOs wait for one another.
    if (_tWXBrowseDao != null) {
      return _tWXBrowseDao;
    } else {
      synchronized(this) {
        if(_tWXBrowseDao == null) {
          _tWXBrowseDao = new TWXBrowseDao_Impl(this);
        }
        return _tWXBrowseDao;
      }
    }
  }

  @Override
  public TWXCollectionStyleDao collectionStyleDao() {
    if (_tWXCollectionStyleDao != null) {
      return _tWXCollectionStyleDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionStyleDao == null) {
          _tWXCollectionStyleDao = new TWXCollectionStyleDao_Impl(this);
        }
        return _tWXCollectionStyleDao;
      }
    }
  }

  @Override
  public TWXCollectionsDao collectionsDao() {
    // ApplicationCalls.store calls this several times within one transaction. Every call after the
    // first returns the cached instance without taking the lock.
    if (_tWXCollectionsDao != null) {
      return _tWXCollectionsDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionsDao == null) {
          _tWXCollectionsDao = new TWXCollectionsDao_Impl(this);
        }
        return _tWXCollectionsDao;
      }
    }
  }

  @Override
  public TWXDetailDao detailDao() {
    if (_tWXDetailDao != null) {
      return _tWXDetailDao;
    } else {
      synchronized(this) {
        if(_tWXDetailDao == null) {
          _tWXDetailDao = new TWXDetailDao_Impl(this);
        }
        return _tWXDetailDao;
      }
    }
  }

  @Override
  public TWXDurationDao durationDao() {
    if (_tWXDurationDao != null) {
      return _tWXDurationDao;
    } else {
      synchronized(this) {
        if(_tWXDurationDao == null) {
          _tWXDurationDao = new TWXDurationDao_Impl(this);
        }
        return _tWXDurationDao;
      }
    }
  }

  @Override
  public TWXFontsDao fontsDao() {
    if (_tWXFontsDao != null) {
      return _tWXFontsDao;
    } else {
      synchronized(this) {
        if(_tWXFontsDao == null) {
          _tWXFontsDao = new TWXFontsDao_Impl(this);
        }
        return _tWXFontsDao;
      }
    }
  }

  @Override
  public TWXContentItemDao itemDao() {
    // Returns the TWXContentItemDao that ApplicationCalls.store uses to read, delete and insert a
    // project's content items.
    if (_tWXContentItemDao != null) {
      return _tWXContentItemDao;
    } else {
      synchronized(this) {
        if(_tWXContentItemDao == null) {
          _tWXContentItemDao = new TWXContentItemDao_Impl(this);
        }
        return _tWXContentItemDao;
      }
    }
  }

  @Override
  public TWXNewItemStyleDao itemStyleDao() {
    // Hands out a TWXNewItemStyleDao, through which ApplicationCalls.store clears and refills a
    // project's item styles.
    if (_tWXNewItemStyleDao != null) {
      return _tWXNewItemStyleDao;
    } else {
      synchronized(this) {
        if(_tWXNewItemStyleDao == null) {
          _tWXNewItemStyleDao = new TWXNewItemStyleDao_Impl(this);
        }
        return _tWXNewItemStyleDao;
      }
    }
  }

  @Override
  public TWXProjectsDao projectsDao() {
    // ApplicationCalls.store reads the stored project through this DAO to carry its entitlement
    // token over before inserting the new project.
    if (_tWXProjectsDao != null) {
      return _tWXProjectsDao;
    } else {
      synchronized(this) {
        if(_tWXProjectsDao == null) {
          _tWXProjectsDao = new TWXProjectsDao_Impl(this);
        }
        return _tWXProjectsDao;
      }
    }
  }

  @Override
  public TWXSearchDao searchDao() {
    // Like every accessor here, this cannot return null: whenever the field is null, it is
    // assigned inside the lock before being returned.
    if (_tWXSearchDao != null) {
      return _tWXSearchDao;
    } else {
      synchronized(this) {
        if(_tWXSearchDao == null) {
          _tWXSearchDao = new TWXSearchDao_Impl(this);
        }
        return _tWXSearchDao;
      }
    }
  }
}
