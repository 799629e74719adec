package com.allalin.articlelibrary.data.room;

/**
 * Implemented by a context that wants to hear, on the main thread, that a database task failed.
 */
public interface RoomExceptionListener {
    /**
     * Only a context that implements this hears of the failure.
     */
    void onDatabaseError(Exception e);
}
