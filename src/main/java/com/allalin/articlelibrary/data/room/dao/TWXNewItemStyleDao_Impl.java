/*
 * Stores item style records in the `item_styles` table of a Room database and reads them back.
 * Nested style objects (background colour, image, text, line and status layers, and the toc style)
 * are turned into JSON text on write and rebuilt from it on read. Writes go through an insert
 * adapter built once in the constructor. Every operation runs as a blocking call on a connection
 * from `DBUtil.performBlocking`: writes use a writable transaction and reads use a read-only
 * connection. The three read methods repeat the same column-to-setter mapping, so a column change
 * must be made in each of them and in the insert binding.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KClass;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TWXNewItemStyleDao_Impl implements TWXNewItemStyleDao {
   /**
    * The database handed to `DBUtil.performBlocking` by every method; the DAO keeps no connection
    * of its own between calls.
    */
   private final RoomDatabase db;
   /**
    * Created once per DAO instance and reused by `insert`; it pairs the INSERT statement text with
    * the binding of entity fields to its eleven placeholders.
    */
   private final EntityInsertAdapter<TWXItemStyle> insertAdapterOfTWXItemStyle;
   /**
    * Shared instance whose only behaviour is `getRequiredConverters`.
    */
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   /**
    * Only stores the database and builds the insert adapter; no SQL runs until a DAO method is
    * called.
    */
   public TWXNewItemStyleDao_Impl(RoomDatabase db) {
   
      this.db = db;
      this.insertAdapterOfTWXItemStyle = new EntityInsertAdapter<TWXItemStyle>() {
         @Override
         public void bind(SQLiteStatement statement, TWXItemStyle entity) {
            Intrinsics.checkNotNullParameter(statement, "statement");
            Intrinsics.checkNotNullParameter(entity, "entity");
            // The id is bound with `bindText` and no null branch, unlike the other text columns,
            // so the entity is expected to carry a non-null id here.
            statement.bindText(1, entity.getId());
            // The column span is written to the column named `coll_span`, which is the same name
            // the read methods look up.
            statement.bindDouble(2, entity.getColSpan());
            String projectId = entity.getProjectId();
            // A null project id is stored as SQL NULL. The `project_id=?` filters in the delete
            // and read methods never match such rows, even when null is passed, because NULL =
            // NULL is not true in SQL.
            if (projectId == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, projectId);
            }

            statement.bindDouble(4, entity.getRowSpan());
            statement.bindDouble(5, entity.getRowHeight());
            // Each object-valued field is serialized by its converter. A null JSON string becomes
            // SQL NULL, and on read a NULL column is handed back to the matching converter as
            // null.
            String backgroundColorJson = ColorStyleConverter.toJsonString(entity.getBackgroundColor());
            if (backgroundColorJson == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, backgroundColorJson);
            }

            String imageLayersJson = ImageListLayerConverter.toJsonString(entity.getImageLayers());
            if (imageLayersJson == null) {
               statement.bindNull(7);
            } else {
               statement.bindText(7, imageLayersJson);
            }

            String textLayersJson = ListTextLayerConverter.toJsonString(entity.getTextLayers());
            if (textLayersJson == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, textLayersJson);
            }

            String lineLayersJson = ListLineLayerConverter.toJsonString(entity.getLineLayers());
            if (lineLayersJson == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, lineLayersJson);
            }

            // Status layers go through the same converter as text layers, so both columns hold the
            // same JSON shape and are read back with the same `toList`.
            String statusLayersJson = ListTextLayerConverter.toJsonString(entity.getStatusLayers());
            if (statusLayersJson == null) {
               statement.bindNull(10);
            } else {
               statement.bindText(10, statusLayersJson);
            }

            String tocStyleJson = TocStyleConverter.toJsonString(entity.getTocStyle());
            if (tocStyleJson == null) {
               statement.bindNull(11);
            } else {
               statement.bindText(11, tocStyleJson);
            }

         }

         @Override
         public String createQuery() {
            // With OR REPLACE, a row that conflicts on a unique or primary key is deleted and the
            // new row inserted instead of raising an error, so re-inserting an existing item
            // overwrites it.
            return "INSERT OR REPLACE INTO `item_styles` (`id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
         }
      };
   }

   @Override
   public void insert(final TWXItemStyle... items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // The flags request a writable connection inside a transaction, so all items of one call are
      // committed together or, if an exception escapes, rolled back together.
      DBUtil.performBlocking(this.db, false, true, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         this.insertAdapterOfTWXItemStyle.insert(_connection, items);
         return Unit.INSTANCE;
      });
   }

   @Override
   public void deleteAllByProjectId(final String projectId) {
      DBUtil.performBlocking(this.db, false, true, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         String sql = "DELETE FROM item_styles WHERE project_id=?";
         SQLiteStatement _stmt = _connection.prepare(sql);

         try {
            if (projectId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, projectId);
            }

            // A single `step` executes the DELETE; it returns no rows, so its result is not
            // checked.
            _stmt.step();
         } finally {
            // Closing in `finally` releases the prepared statement even when binding or stepping
            // throws.
            _stmt.close();
         }

         return Unit.INSTANCE;
      });
   }

   @Override
   public void clearAll() {
      DBUtil.performBlocking(this.db, false, true, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         String sql = "DELETE FROM item_styles";
         SQLiteStatement _stmt = _connection.prepare(sql);

         try {
            _stmt.step();
         } finally {
            _stmt.close();
         }

         return Unit.INSTANCE;
      });
   }

   @Override
   public TWXItemStyle getById(final String projectId, final String id) {
      // Reads pass read-only true and transaction false, the reverse of the write methods.
      return (TWXItemStyle)DBUtil.performBlocking(this.db, true, false, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         String sql = "SELECT * FROM item_styles WHERE project_id=? AND id=?";
         SQLiteStatement _stmt = _connection.prepare(sql);

         TWXItemStyle _result;
         try {
            if (projectId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, projectId);
            }

            if (id == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindText(2, id);
            }

            // Column indexes are resolved by name once, before stepping, so the row mapping does
            // not depend on the column order of `SELECT *`. `getColumnIndexOrThrow` throws if the
            // table lacks any of these eleven columns.
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfColSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coll_span");
            int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
            int _cursorIndexOfRowSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_span");
            int _cursorIndexOfRowHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_height");
            int _cursorIndexOfBackgroundColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background_color");
            int _cursorIndexOfImageLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_layers");
            int _cursorIndexOfTextLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_layers");
            int _cursorIndexOfLineLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "line_layers");
            int _cursorIndexOfStatusLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_layers");
            int _cursorIndexOfTocStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toc_style");
            // Only the first result row is read; if several rows matched, the rest are left unread
            // when the statement is closed.
            if (_stmt.step()) {
               TWXItemStyle _item = new TWXItemStyle();
               // The id is read with `getText` without an `isNull` check, matching the non-null
               // binding on insert.
               _item.setId(_stmt.getText(_cursorIndexOfId));
               _item.setColSpan(_stmt.getDouble(_cursorIndexOfColSpan));
               // The project id is the only plain text column with an explicit null branch,
               // mirroring the bind step.
               if (_stmt.isNull(_cursorIndexOfProjectId)) {
                  _item.setProjectId((String)null);
               } else {
                  _item.setProjectId(_stmt.getText(_cursorIndexOfProjectId));
               }

               _item.setRowSpan(_stmt.getDouble(_cursorIndexOfRowSpan));
               _item.setRowHeight(_stmt.getDouble(_cursorIndexOfRowHeight));
               // For each JSON column a NULL becomes a null string before conversion, so the
               // converter's handling of null decides the field's value.
               String backgroundColorJson = _stmt.isNull(_cursorIndexOfBackgroundColor) ? null : _stmt.getText(_cursorIndexOfBackgroundColor);
               _item.setBackgroundColor(ColorStyleConverter.toTWXColor(backgroundColorJson));
               String imageLayersJson = _stmt.isNull(_cursorIndexOfImageLayers) ? null : _stmt.getText(_cursorIndexOfImageLayers);
               _item.setImageLayers(ImageListLayerConverter.toList(imageLayersJson));
               String textLayersJson = _stmt.isNull(_cursorIndexOfTextLayers) ? null : _stmt.getText(_cursorIndexOfTextLayers);
               _item.setTextLayers(ListTextLayerConverter.toList(textLayersJson));
               String lineLayersJson = _stmt.isNull(_cursorIndexOfLineLayers) ? null : _stmt.getText(_cursorIndexOfLineLayers);
               _item.setLineLayers(ListLineLayerConverter.toList(lineLayersJson));
               String statusLayersJson = _stmt.isNull(_cursorIndexOfStatusLayers) ? null : _stmt.getText(_cursorIndexOfStatusLayers);
               _item.setStatusLayers(ListTextLayerConverter.toList(statusLayersJson));
               String tocStyleJson = _stmt.isNull(_cursorIndexOfTocStyle) ? null : _stmt.getText(_cursorIndexOfTocStyle);
               _item.setTocStyle(TocStyleConverter.toTocStyle(tocStyleJson));
               _result = _item;
            } else {
               // No matching row yields null rather than an exception, so callers must check the
               // result.
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         // `_result` is assigned on both branches inside `try`, so it is set whenever the lambda
         // returns normally.
         return _result;
      });
   }

   @Override
   public List<TWXItemStyle> getAll(final String projectId) {
      return (List)DBUtil.performBlocking(this.db, true, false, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         // Unlike `getById`, there is no id condition, so every row of the project is returned in
         // whatever order SQLite yields them.
         String sql = "SELECT * FROM item_styles WHERE project_id=?";
         SQLiteStatement _stmt = _connection.prepare(sql);

         ArrayList<TWXItemStyle> _result;
         try {
            if (projectId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, projectId);
            }

            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfColSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coll_span");
            int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
            int _cursorIndexOfRowSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_span");
            int _cursorIndexOfRowHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_height");
            int _cursorIndexOfBackgroundColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background_color");
            int _cursorIndexOfImageLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_layers");
            int _cursorIndexOfTextLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_layers");
            int _cursorIndexOfLineLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "line_layers");
            int _cursorIndexOfStatusLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_layers");
            int _cursorIndexOfTocStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toc_style");
            // The list is created before the loop, so a query with no rows returns an empty list
            // rather than null.
            _result = new ArrayList<>();

            // Each `step` advances to the next row and returns false after the last one, which
            // ends the loop; one new entity is added per row.
            while(_stmt.step()) {
               TWXItemStyle _item = new TWXItemStyle();
               _item.setId(_stmt.getText(_cursorIndexOfId));
               _item.setColSpan(_stmt.getDouble(_cursorIndexOfColSpan));
               if (_stmt.isNull(_cursorIndexOfProjectId)) {
                  _item.setProjectId((String)null);
               } else {
                  _item.setProjectId(_stmt.getText(_cursorIndexOfProjectId));
               }

               _item.setRowSpan(_stmt.getDouble(_cursorIndexOfRowSpan));
               _item.setRowHeight(_stmt.getDouble(_cursorIndexOfRowHeight));
               String backgroundColorJson = _stmt.isNull(_cursorIndexOfBackgroundColor) ? null : _stmt.getText(_cursorIndexOfBackgroundColor);
               _item.setBackgroundColor(ColorStyleConverter.toTWXColor(backgroundColorJson));
               String imageLayersJson = _stmt.isNull(_cursorIndexOfImageLayers) ? null : _stmt.getText(_cursorIndexOfImageLayers);
               _item.setImageLayers(ImageListLayerConverter.toList(imageLayersJson));
               String textLayersJson = _stmt.isNull(_cursorIndexOfTextLayers) ? null : _stmt.getText(_cursorIndexOfTextLayers);
               _item.setTextLayers(ListTextLayerConverter.toList(textLayersJson));
               String lineLayersJson = _stmt.isNull(_cursorIndexOfLineLayers) ? null : _stmt.getText(_cursorIndexOfLineLayers);
               _item.setLineLayers(ListLineLayerConverter.toList(lineLayersJson));
               String statusLayersJson = _stmt.isNull(_cursorIndexOfStatusLayers) ? null : _stmt.getText(_cursorIndexOfStatusLayers);
               _item.setStatusLayers(ListTextLayerConverter.toList(statusLayersJson));
               String tocStyleJson = _stmt.isNull(_cursorIndexOfTocStyle) ? null : _stmt.getText(_cursorIndexOfTocStyle);
               _item.setTocStyle(TocStyleConverter.toTocStyle(tocStyleJson));
               _result.add(_item);
            }
         } finally {
            _stmt.close();
         }

         return _result;
      });
   }

   @Override
   public List<TWXItemStyle> getAll() {
      return this._privateGetAll();
   }

   /**
    * Same statement handling and row mapping as `getAll(projectId)` but with no WHERE clause, so
    * nothing needs to be bound before reading the columns.
    */
   private final List<TWXItemStyle> _privateGetAll() {
      return (List)DBUtil.performBlocking(this.db, true, false, (SQLiteConnection _connection) -> {
         Intrinsics.checkNotNullParameter(_connection, "_connection");
         String sql = "SELECT * FROM item_styles";
         SQLiteStatement _stmt = _connection.prepare(sql);

         ArrayList<TWXItemStyle> _result;
         try {
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfColSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coll_span");
            int _cursorIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
            int _cursorIndexOfRowSpan = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_span");
            int _cursorIndexOfRowHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "row_height");
            int _cursorIndexOfBackgroundColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background_color");
            int _cursorIndexOfImageLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_layers");
            int _cursorIndexOfTextLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_layers");
            int _cursorIndexOfLineLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "line_layers");
            int _cursorIndexOfStatusLayers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_layers");
            int _cursorIndexOfTocStyle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "toc_style");
            _result = new ArrayList<>();

            // As in the filtered version, each row gets a fresh entity, so list elements never
            // share state.
            while(_stmt.step()) {
               TWXItemStyle _item = new TWXItemStyle();
               _item.setId(_stmt.getText(_cursorIndexOfId));
               _item.setColSpan(_stmt.getDouble(_cursorIndexOfColSpan));
               if (_stmt.isNull(_cursorIndexOfProjectId)) {
                  _item.setProjectId((String)null);
               } else {
                  _item.setProjectId(_stmt.getText(_cursorIndexOfProjectId));
               }

               _item.setRowSpan(_stmt.getDouble(_cursorIndexOfRowSpan));
               _item.setRowHeight(_stmt.getDouble(_cursorIndexOfRowHeight));
               String backgroundColorJson = _stmt.isNull(_cursorIndexOfBackgroundColor) ? null : _stmt.getText(_cursorIndexOfBackgroundColor);
               _item.setBackgroundColor(ColorStyleConverter.toTWXColor(backgroundColorJson));
               String imageLayersJson = _stmt.isNull(_cursorIndexOfImageLayers) ? null : _stmt.getText(_cursorIndexOfImageLayers);
               _item.setImageLayers(ImageListLayerConverter.toList(imageLayersJson));
               String textLayersJson = _stmt.isNull(_cursorIndexOfTextLayers) ? null : _stmt.getText(_cursorIndexOfTextLayers);
               _item.setTextLayers(ListTextLayerConverter.toList(textLayersJson));
               String lineLayersJson = _stmt.isNull(_cursorIndexOfLineLayers) ? null : _stmt.getText(_cursorIndexOfLineLayers);
               _item.setLineLayers(ListLineLayerConverter.toList(lineLayersJson));
               String statusLayersJson = _stmt.isNull(_cursorIndexOfStatusLayers) ? null : _stmt.getText(_cursorIndexOfStatusLayers);
               _item.setStatusLayers(ListTextLayerConverter.toList(statusLayersJson));
               String tocStyleJson = _stmt.isNull(_cursorIndexOfTocStyle) ? null : _stmt.getText(_cursorIndexOfTocStyle);
               _item.setTocStyle(TocStyleConverter.toTocStyle(tocStyleJson));
               _result.add(_item);
            }
         } finally {
            // Closed in `finally` so the statement is released even if a converter throws while
            // mapping a row.
            _stmt.close();
         }

         return _result;
      });
   }

   /**
    * Holds only the required-converter query; it has no state of its own.
    */
   public static final class Companion {
      private Companion() {
      }

      // Used by the outer class to create the shared companion instance.
      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      /**
       * Always returns an empty list: the converters above are called through their class names,
       * so no converter instances have to be supplied to the database for this DAO.
       */
      public final List<KClass<?>> getRequiredConverters() {
         return (List)EmptyList.INSTANCE;
      }
   }
}
