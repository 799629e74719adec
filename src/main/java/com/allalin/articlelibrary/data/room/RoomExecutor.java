package com.allalin.articlelibrary.data.room;

/**
 * A database task with no result, run on a background thread by TWXDatabaseHelper.executeTask.
 */
public interface RoomExecutor {
    /**
     * Runs on a background thread, so it may block.
     */
    void execute(TWXDatabase database);
}
