package com.allalin.articlelibrary.data.room.models.relation

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

/**
 * A content item with its cell style (by cell_style_id) and the collection it opens (by
 * target_collection_id).
 */
class TWXContentItemWithRelation {
    /**
     * All three stay null until the query that loads this relation fills them in.
     */
    var item: TWXContentItem? = null
    var itemStyle: List<TWXItemStyle>? = null
    var collections: List<TWXCollection>? = null
}
