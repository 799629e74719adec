/*
 * Paging data source that loads content item rows page by page and turns each row into a
 * TWXContentItemWithRelation holding the item, its item styles and its target collections.
 * convertRows makes two passes over a page's statement. The first pass collects the distinct
 * cell_style_id and target_collection_id values as keys of maps that start with empty lists. Then
 * the DAO's two relationship helpers fill those lists through the stored connection. After a
 * reset, the second pass builds each item and attaches the lists stored under its keys, so all
 * related rows are in memory before any row is built.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * LimitOffsetDataSource runs the query with a limit and offset for each page and hands that page's
 * statement to convertRows.
 */
public final class TWXContentItemDao_Impl$getTocItemsDatasourceFromCollection$1$create$1 extends LimitOffsetDataSource<TWXContentItemWithRelation> {
    /**
     * Provides the map converters and the two relationship fetch helpers that convertRows calls.
     */
    final TWXContentItemDao_Impl dao;
    /**
     * This connection is handed to the relationship helpers so the related rows are read on the
     * connection passed to the constructor.
     */
    final SQLiteConnection connection;

    public TWXContentItemDao_Impl$getTocItemsDatasourceFromCollection$1$create$1(RoomSQLiteQuery query, TWXContentItemDao_Impl dao, SQLiteConnection connection, RoomDatabase db, String[] tables) {
        // The true argument reads each page in a transaction; the source invalidates itself when
        // the listed tables change.
        super(db, query, true, tables);
        this.dao = dao;
        this.connection = connection;
    }

    @Override
    public List<TWXContentItemWithRelation> convertRows(SQLiteStatement statement) {
        // Column indexes are looked up by name because the column order comes from the query. A
        // missing column throws before any row is read.
        int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
        int projectIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "project_id");
        int collectionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "collection_id");
        int cellStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "cell_style_id");
        int targetContentItemIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "target_content_item_id");
        int targetCollectionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "target_collection_id");
        int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
        int titleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
        int articleUrlColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "article_url");
        int sharingTextColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sharing_text");
        int isFreeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_free");
        int isMostRecentColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_most_recent");
        int productIdentifierColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product_identifier");
        int contentSizeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_size");
        int contentVersionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_version");
        int lastVisitColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_visit");
        int showInTocColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_in_toc");
        int showInBrowseColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_in_browse");
        int showInDetailColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "show_in_detail");
        int hasContentColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_content");
        int contentDataColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_data");
        int contentUrlStringColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_url_string");
        int contentTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_type");
        int contentTemplateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_template");
        int textLibraryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "text_library");
        int imageLibraryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "image_library");
        int previewImageLibraryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "preview_image_library");
        int diskUsageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "disk_usage");
        int sortOrderColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sort_order");
        int purchaseTitleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchase_title");
        int purchaseInfoColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchase_info");
        int publishedOnColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "published_on");
        // Each map goes from a relation key to the list the fetch helpers fill. The maps are
        // raw-typed, so the lists are cast when they are taken out.
        ArrayMap itemStylesByKey = new ArrayMap(0);
        ArrayMap collectionsByKey = new ArrayMap(0);
        // First pass: collect the relation keys so the related rows can be fetched in bulk.
        while (statement.step()) {
            String cellStyleId;
            if (statement.isNull(cellStyleIdColumn)) {
                cellStyleId = null;
            } else {
                cellStyleId = statement.getText(cellStyleIdColumn);
            }
            // The containsKey check means rows that share a key share one list. For example, ten
            // rows with the same cell_style_id produce one map entry, and all ten relations get
            // that same list object.
            if (cellStyleId != null && !itemStylesByKey.containsKey(cellStyleId)) {
                itemStylesByKey.put(cellStyleId, new ArrayList());
            }
            String targetCollectionId;
            if (statement.isNull(targetCollectionIdColumn)) {
                targetCollectionId = null;
            } else {
                targetCollectionId = statement.getText(targetCollectionIdColumn);
            }
            if (targetCollectionId != null && !collectionsByKey.containsKey(targetCollectionId)) {
                collectionsByKey.put(targetCollectionId, new ArrayList());
            }
        }
        // Rewinds the statement so the second loop reads the same rows again from the first.
        // Without it, step would return false at once and the result would be empty.
        statement.reset();
        // Both fetches must finish before the second loop, because that loop reads the filled
        // lists from the maps.
        this.dao.__fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(this.connection, itemStylesByKey);
        this.dao.__fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(this.connection, collectionsByKey);
        ArrayList<TWXContentItemWithRelation> result = new ArrayList<>();
        while (statement.step()) {
            TWXContentItem item;
            // A row with every column null has no content item.
            if (statement.isNull(idColumn) && statement.isNull(projectIdColumn) && statement.isNull(collectionIdColumn)
                    && statement.isNull(cellStyleIdColumn) && statement.isNull(targetContentItemIdColumn)
                    && statement.isNull(targetCollectionIdColumn) && statement.isNull(nameColumn)
                    && statement.isNull(titleColumn) && statement.isNull(articleUrlColumn)
                    && statement.isNull(sharingTextColumn) && statement.isNull(isFreeColumn)
                    && statement.isNull(isMostRecentColumn) && statement.isNull(productIdentifierColumn)
                    && statement.isNull(contentSizeColumn) && statement.isNull(contentVersionColumn)
                    && statement.isNull(lastVisitColumn) && statement.isNull(showInTocColumn)
                    && statement.isNull(showInBrowseColumn) && statement.isNull(showInDetailColumn)
                    && statement.isNull(hasContentColumn) && statement.isNull(contentDataColumn)
                    && statement.isNull(contentUrlStringColumn) && statement.isNull(contentTypeColumn)
                    && statement.isNull(contentTemplateColumn) && statement.isNull(textLibraryColumn)
                    && statement.isNull(imageLibraryColumn) && statement.isNull(previewImageLibraryColumn)
                    && statement.isNull(diskUsageColumn) && statement.isNull(sortOrderColumn)
                    && statement.isNull(purchaseTitleColumn) && statement.isNull(purchaseInfoColumn)
                    && statement.isNull(publishedOnColumn)) {
                // The relation is still built and added with a null item, so the result keeps one
                // entry per row.
                item = null;
            } else {
                String id = statement.getText(idColumn);
                String projectId = statement.isNull(projectIdColumn) ? null : statement.getText(projectIdColumn);
                String collectionId = statement.isNull(collectionIdColumn) ? null : statement.getText(collectionIdColumn);
                String cellStyleId = statement.isNull(cellStyleIdColumn) ? null : statement.getText(cellStyleIdColumn);
                String targetContentItemId = statement.isNull(targetContentItemIdColumn) ? null : statement.getText(targetContentItemIdColumn);
                String targetCollectionId = statement.isNull(targetCollectionIdColumn) ? null : statement.getText(targetCollectionIdColumn);
                String name = statement.isNull(nameColumn) ? null : statement.getText(nameColumn);
                String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                String articleUrl = statement.isNull(articleUrlColumn) ? null : statement.getText(articleUrlColumn);
                String sharingText = statement.isNull(sharingTextColumn) ? null : statement.getText(sharingTextColumn);
                boolean isFree = ((int) statement.getLong(isFreeColumn)) != 0;
                boolean isMostRecent = ((int) statement.getLong(isMostRecentColumn)) != 0;
                String productIdentifier = statement.isNull(productIdentifierColumn) ? null : statement.getText(productIdentifierColumn);
                // content_size, content_version, disk_usage and sort_order are read without a null
                // check, and SQLite returns 0 for a NULL read as an integer.
                long contentSize = statement.getLong(contentSizeColumn);
                long contentVersion = statement.getLong(contentVersionColumn);
                // last_visit is stored as a long. A NULL column is passed to
                // DateTypeConverter.toDate as null rather than 0.
                Date lastVisit = DateTypeConverter.toDate(statement.isNull(lastVisitColumn) ? null : Long.valueOf(statement.getLong(lastVisitColumn)));
                boolean showInToc = ((int) statement.getLong(showInTocColumn)) != 0;
                boolean showInBrowse = ((int) statement.getLong(showInBrowseColumn)) != 0;
                boolean showInDetail = ((int) statement.getLong(showInDetailColumn)) != 0;
                boolean hasContent = ((int) statement.getLong(hasContentColumn)) != 0;
                String contentData = statement.isNull(contentDataColumn) ? null : statement.getText(contentDataColumn);
                String contentUrlString = statement.isNull(contentUrlStringColumn) ? null : statement.getText(contentUrlStringColumn);
                String contentType = statement.isNull(contentTypeColumn) ? null : statement.getText(contentTypeColumn);
                String contentTemplate = statement.isNull(contentTemplateColumn) ? null : statement.getText(contentTemplateColumn);
                String textLibraryJson = statement.isNull(textLibraryColumn) ? null : statement.getText(textLibraryColumn);
                // The three library columns hold text that the DAO's map converters parse.
                // text_library uses toMap, while the two image library columns use
                // toMapWithNullableKeys.
                Map<String, String> textLibrary = this.dao.__mapConverters.toMap(textLibraryJson);
                String imageLibraryJson = statement.isNull(imageLibraryColumn) ? null : statement.getText(imageLibraryColumn);
                Map<String, String> imageLibrary = this.dao.__mapConverters.toMapWithNullableKeys(imageLibraryJson);
                String previewImageLibraryJson = statement.isNull(previewImageLibraryColumn) ? null : statement.getText(previewImageLibraryColumn);
                Map<String, String> previewImageLibrary = this.dao.__mapConverters.toMapWithNullableKeys(previewImageLibraryJson);
                long diskUsage = statement.getLong(diskUsageColumn);
                long sortOrder = statement.getLong(sortOrderColumn);
                String purchaseTitle = statement.isNull(purchaseTitleColumn) ? null : statement.getText(purchaseTitleColumn);
                String purchaseInfo = statement.isNull(purchaseInfoColumn) ? null : statement.getText(purchaseInfoColumn);
                // published_on stays null when absent. Otherwise the stored long is narrowed to
                // int and boxed.
                Integer publishedOn = statement.isNull(publishedOnColumn) ? null : Integer.valueOf((int) statement.getLong(publishedOnColumn));
                item = new TWXContentItem(id, projectId, collectionId, cellStyleId, targetContentItemId, targetCollectionId, name, title, articleUrl, sharingText, isFree, isMostRecent, productIdentifier, contentSize, contentVersion, lastVisit, showInToc, showInBrowse, showInDetail, hasContent, contentData, contentUrlString, contentType, contentTemplate, textLibrary, imageLibrary, previewImageLibrary, diskUsage, sortOrder, purchaseTitle, purchaseInfo, publishedOn);
            }
            // The key is read from the current row again. Every non-null key was registered in the
            // first pass, so it is present in the map.
            String itemStyleKey = statement.isNull(cellStyleIdColumn) ? null : statement.getText(cellStyleIdColumn);
            List itemStyles;
            if (itemStyleKey != null) {
                // MapsKt.getValue throws NoSuchElementException for a missing key, which the first
                // pass prevents for keys found in this page.
                itemStyles = (List) MapsKt.getValue(itemStylesByKey, itemStyleKey);
            } else {
                // A row without a cell style gets its own new empty list, not a shared one.
                itemStyles = new ArrayList();
            }
            String collectionKey = statement.isNull(targetCollectionIdColumn) ? null : statement.getText(targetCollectionIdColumn);
            List collections;
            if (collectionKey != null) {
                collections = (List) MapsKt.getValue(collectionsByKey, collectionKey);
            } else {
                // A row without a target collection likewise gets a new empty list.
                collections = new ArrayList();
            }
            TWXContentItemWithRelation relation = new TWXContentItemWithRelation();
            relation.setItem(item);
            relation.setItemStyle(itemStyles);
            relation.setCollections(collections);
            result.add(relation);
        }
        // Holds one relation per row in statement order, so its size equals the page's row count.
        return result;
    }
}
