package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXAnalytics;

import java.util.List;

/**
 * The queue of analytics events. Events are tagged with a session id in batches, sent, then
 * deleted by that id, or untagged again when sending failed.
 */
public interface TWXAnalyticsDao {
    void insert(TWXAnalytics... data);

    void deleteBySessionId(String sessionId);

    /**
     * Tags the waiting events with sessionId to form a batch before sending.
     */
    void updateSessionId(String sessionId);

    /**
     * Untags the batch after a failed send, so its events wait for the next one.
     */
    void clearSessionId(String sessionId);

    List<TWXAnalytics> getAllAnalytics();

    List<TWXAnalytics> getAllAnalyticsBySessionId(String sessionId);

    List<String> getEventKeys();

    List<TWXAnalytics> getAnalyticsByEvent(String event);

    List<TWXAnalytics> getAnalyticsByEvent(String event, String sessionId);

    int getCountForSessionID(String sessionId);

    int getCountWithoutSessionID();
}
