/*
 * Declares a data-access interface with no members, so nothing can be queried through it.
 */
package com.allalin.articlelibrary.data.room.dao.items;

public interface TWXDetailDao {
}
