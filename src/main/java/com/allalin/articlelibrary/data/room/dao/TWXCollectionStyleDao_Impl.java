/*
 * Implements the collection style DAO on a RoomDatabase. Each public method hands a static helper
 * to DBUtil.performBlocking, which supplies a SQLiteConnection and blocks the caller until the
 * helper returns. Reads pass isReadOnly true and no transaction; clearAll, deleteAllByProjectId
 * and insert pass false and true, so they run inside a write transaction. Each helper prepares its
 * own statement, binds its arguments, steps it, and closes it in a finally block, so the statement
 * is released even when reading throws. Inserts reuse one adapter instance, and both reads rebuild
 * TWXCollectionStyle objects by looking up columns by name.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.reflect.KClass;

public final class TWXCollectionStyleDao_Impl implements TWXCollectionStyleDao {
    /**
     * Gives static access to getRequiredConverters.
     */
    public static final Companion Companion = new Companion();
    private final RoomDatabase __db;
    /**
     * Created once in the constructor and shared by every insert call, so all inserts use the
     * INSERT OR REPLACE query from the $1 class.
     */
    private final EntityInsertAdapter<TWXCollectionStyle> __insertAdapterOfTWXCollectionStyle;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The list is empty because every column read or written here maps directly to a String,
         * integer, boolean or float, so no type converter is needed.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return CollectionsKt.emptyList();
        }
    }

    public TWXCollectionStyleDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertAdapterOfTWXCollectionStyle = new TWXCollectionStyleDao_Impl$1();
    }

    /**
     * getAll delegates here. The query runs read-only and outside a transaction.
     */
    private final List<TWXCollectionStyle> _privateGetAll() {
        return DBUtil.performBlocking(this.__db, true, false,
                connection -> getAll$lambda$1("SELECT * FROM collection_styles", connection));
    }

    /**
     * Runs one statement that has no parameters. It is used with DELETE FROM collection_styles,
     * which has no WHERE clause and so removes every row. The Unit return only satisfies the
     * lambda's return type.
     */
    private static final Unit clearAll$lambda$4(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.step();
        } finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }

    /**
     * A null projectId binds SQL NULL, and project_id=NULL is never true in SQL, so that call
     * deletes no rows.
     */
    private static final Unit deleteAllByProjectId$lambda$3(String sql, String projectId, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (projectId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, projectId);
            }
            statement.step();
        } finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }

    /**
     * All fifteen column indexes are resolved by name once, before the loop. getColumnIndexOrThrow
     * throws if the query's result lacks a column, for example after one is renamed.
     */
    private static final List<TWXCollectionStyle> getAll$lambda$1(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int projectIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "project_id");
            int numberOfColumnsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "number_of_columns");
            int allowSwipingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "allow_swiping_in_detail_view");
            int showScrollbarsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_scrollbars");
            int paddingTopColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_top");
            int paddingRightColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_right");
            int paddingBottomColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_bottom");
            int paddingLeftColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_left");
            int spacingHorizontalColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "spacing_horizontal");
            int spacingVerticalColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "spacing_vertical");
            int scrollDirectionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scroll_direction");
            int backgroundColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "background_color");
            int textColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "text_color");
            int backgroundImageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "background_image");
            ArrayList<TWXCollectionStyle> arrayList = new ArrayList<>();
            // step returns true once per row, so an empty table gives an empty list rather than
            // null.
            while (statement.step()) {
                String id = statement.getText(idColumn);
                String projectId = statement.isNull(projectIdColumn) ? null : statement.getText(projectIdColumn);
                // Integer columns come back as long and are narrowed to int, so a stored value
                // outside the int range would wrap.
                int numberOfColumns = (int) statement.getLong(numberOfColumnsColumn);
                // Any nonzero stored value counts as true, so 2 reads back as true just as 1 does.
                boolean allowSwiping = ((int) statement.getLong(allowSwipingColumn)) != 0;
                boolean showScrollbars = ((int) statement.getLong(showScrollbarsColumn)) != 0;
                float paddingTop = (float) statement.getDouble(paddingTopColumn);
                float paddingRight = (float) statement.getDouble(paddingRightColumn);
                float paddingBottom = (float) statement.getDouble(paddingBottomColumn);
                float paddingLeft = (float) statement.getDouble(paddingLeftColumn);
                int spacingHorizontal = (int) statement.getLong(spacingHorizontalColumn);
                int spacingVertical = (int) statement.getLong(spacingVerticalColumn);
                // The four nullable text columns are read inline, in constructor order: scroll
                // direction, background color, text color, background image.
                arrayList.add(new TWXCollectionStyle(id, projectId, numberOfColumns, allowSwiping, showScrollbars, paddingTop, paddingRight, paddingBottom, paddingLeft, spacingHorizontal, spacingVertical, statement.isNull(scrollDirectionColumn) ? null : statement.getText(scrollDirectionColumn), statement.isNull(backgroundColorColumn) ? null : statement.getText(backgroundColorColumn), statement.isNull(textColorColumn) ? null : statement.getText(textColorColumn), statement.isNull(backgroundImageColumn) ? null : statement.getText(backgroundImageColumn)));
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }

    /**
     * The helper takes id before projectId to match the placeholder order id=? AND project_id=?.
     * The public method receives them the other way round.
     */
    private static final TWXCollectionStyle getFromCollectionStyleId$lambda$2(String sql, String id, String projectId, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        // backgroundImage stays null unless a row is found and its column holds a value.
        String backgroundImage = null;
        try {
            if (id == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, id);
            }
            if (projectId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, projectId);
            }
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int projectIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "project_id");
            int numberOfColumnsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "number_of_columns");
            int allowSwipingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "allow_swiping_in_detail_view");
            int showScrollbarsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_scrollbars");
            int paddingTopColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_top");
            int paddingRightColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_right");
            int paddingBottomColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_bottom");
            int paddingLeftColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "padding_left");
            int spacingHorizontalColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "spacing_horizontal");
            int spacingVerticalColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "spacing_vertical");
            int scrollDirectionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "scroll_direction");
            int backgroundColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "background_color");
            int textColorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "text_color");
            int backgroundImageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "background_image");
            TWXCollectionStyle style = null;
            // Only the first result row is read. With no match the method returns null, and any
            // further matching rows are ignored.
            if (statement.step()) {
                String styleId = statement.getText(idColumn);
                String styleProjectId = statement.isNull(projectIdColumn) ? null : statement.getText(projectIdColumn);
                int numberOfColumns = (int) statement.getLong(numberOfColumnsColumn);
                boolean allowSwiping = ((int) statement.getLong(allowSwipingColumn)) != 0;
                boolean showScrollbars = ((int) statement.getLong(showScrollbarsColumn)) != 0;
                float paddingTop = (float) statement.getDouble(paddingTopColumn);
                float paddingRight = (float) statement.getDouble(paddingRightColumn);
                float paddingBottom = (float) statement.getDouble(paddingBottomColumn);
                float paddingLeft = (float) statement.getDouble(paddingLeftColumn);
                int spacingHorizontal = (int) statement.getLong(spacingHorizontalColumn);
                int spacingVertical = (int) statement.getLong(spacingVerticalColumn);
                String scrollDirection = statement.isNull(scrollDirectionColumn) ? null : statement.getText(scrollDirectionColumn);
                String backgroundColor = statement.isNull(backgroundColorColumn) ? null : statement.getText(backgroundColorColumn);
                String textColor = statement.isNull(textColorColumn) ? null : statement.getText(textColorColumn);
                if (!statement.isNull(backgroundImageColumn)) {
                    backgroundImage = statement.getText(backgroundImageColumn);
                }
                style = new TWXCollectionStyle(styleId, styleProjectId, numberOfColumns, allowSwiping, showScrollbars, paddingTop, paddingRight, paddingBottom, paddingLeft, spacingHorizontal, spacingVertical, scrollDirection, backgroundColor, textColor, backgroundImage);
            }
            return style;
        } finally {
            statement.close();
        }
    }

    /**
     * The helper is static, so the DAO is passed in to reach its adapter. The adapter runs its
     * INSERT OR REPLACE once per array element, and an empty array writes nothing.
     */
    private static final Unit insert$lambda$0(TWXCollectionStyleDao_Impl dao, TWXCollectionStyle[] styles, SQLiteConnection connection) {
        dao.__insertAdapterOfTWXCollectionStyle.insert(connection, styles);
        return Unit.INSTANCE;
    }

    @Override
    public void clearAll() {
        // Runs with isReadOnly false and inTransaction true, so the full delete is one write
        // transaction.
        DBUtil.performBlocking(this.__db, false, true,
                connection -> clearAll$lambda$4("DELETE FROM collection_styles", connection));
    }

    @Override
    public void deleteAllByProjectId(String projectId) {
        DBUtil.performBlocking(this.__db, false, true,
                connection -> deleteAllByProjectId$lambda$3("DELETE FROM collection_styles WHERE project_id=?", projectId, connection));
    }

    @Override
    public List<TWXCollectionStyle> getAll() {
        return _privateGetAll();
    }

    @Override
    public TWXCollectionStyle getFromCollectionStyleId(String projectId, String id) {
        // The public signature takes projectId first, but the lambda passes id first because that
        // is the order of the placeholders.
        return DBUtil.performBlocking(this.__db, true, false,
                connection -> getFromCollectionStyleId$lambda$2("SELECT * FROM collection_styles WHERE id=? AND project_id=?", id, projectId, connection));
    }

    @Override
    public void insert(TWXCollectionStyle... items) {
        // Passes this so the static helper can use this instance's insert adapter. All varargs
        // items are written in one transaction.
        DBUtil.performBlocking(this.__db, false, true, connection -> insert$lambda$0(this, items, connection));
    }
}
