package com.allalin.articlelibrary.data.room;

/**
 * A database task for TWXDatabaseHelper.executeTask: executeQuery runs on a background thread,
 * onResult then gets its result on the main thread.
 */
public interface RoomCallback<T> {
    /**
     * May block, since it never runs on the main thread.
     */
    T executeQuery(TWXDatabase database);

    void onResult(T result);
}
