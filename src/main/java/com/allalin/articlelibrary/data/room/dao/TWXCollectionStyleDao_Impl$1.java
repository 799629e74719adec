/*
 * Binds a collection style entity to the fifteen placeholders of an insert-or-replace statement
 * for the collection_styles table. createQuery supplies the SQL and bind fills each placeholder,
 * so the column list and the bind indexes must be changed together.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;

public final class TWXCollectionStyleDao_Impl$1 extends EntityInsertAdapter<TWXCollectionStyle> {
    @Override
    public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing row on a unique constraint
        // replaces that row instead of making the insert fail.
        return "INSERT OR REPLACE INTO `collection_styles` (`id`,`project_id`,`number_of_columns`,`allow_swiping_in_detail_view`,`show_scrollbars`,`padding_top`,`padding_right`,`padding_bottom`,`padding_left`,`spacing_horizontal`,`spacing_vertical`,`scroll_direction`,`background_color`,`text_color`,`background_image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, TWXCollectionStyle entity) {
        // Index 1 is id and is bound without a null branch. project_id and the four trailing text
        // columns get bindNull when absent.
        statement.bindText(1, entity.getId());
        if (entity.getProjectId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindText(2, entity.getProjectId());
        }
        statement.bindLong(3, entity.getNumberOfColumns());
        // Booleans are stored as 1 or 0 integers, which the DAO's readers turn back into booleans
        // with != 0.
        statement.bindLong(4, entity.getAllowSwipingInDetailView() ? 1L : 0L);
        statement.bindLong(5, entity.getShowScrollbars() ? 1L : 0L);
        // Padding floats are widened to double here and narrowed back to float when read.
        statement.bindDouble(6, entity.getPaddingTop());
        statement.bindDouble(7, entity.getPaddingRight());
        statement.bindDouble(8, entity.getPaddingBottom());
        statement.bindDouble(9, entity.getPaddingLeft());
        statement.bindLong(10, entity.getSpacingHorizontal());
        statement.bindLong(11, entity.getSpacingVertical());
        if (entity.getScrollDirection() == null) {
            statement.bindNull(12);
        } else {
            statement.bindText(12, entity.getScrollDirection());
        }
        if (entity.getBackgroundColor() == null) {
            statement.bindNull(13);
        } else {
            statement.bindText(13, entity.getBackgroundColor());
        }
        if (entity.getTextColor() == null) {
            statement.bindNull(14);
        } else {
            statement.bindText(14, entity.getTextColor());
        }
        if (entity.getBackgroundImage() == null) {
            statement.bindNull(15);
        } else {
            statement.bindText(15, entity.getBackgroundImage());
        }
    }
}
