/*
 * Declares the data-access calls for the provider rows of TWXAnalyticsData. The varargs insert
 * takes any number of rows in one call, and the other calls narrow the queue by session id or by
 * event.
 */
package com.allalin.articlelibrary.data.room.dao;

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;

import java.util.List;

/**
 * The analytics queue of the providers, batched by session id like TWXAnalyticsDao.
 */
public interface TWXAnalyticsDataDao {
    void insert(TWXAnalyticsData... data);

    int getCountTHatHaveSessionId(String sessionId);

    void clearSessionId(String sessionId);

    void deleteBySessionId(String sessionId);

    List<TWXAnalyticsData> getAnalyticsDataByEvent(String event);

    List<TWXAnalyticsData> getAnalyticsDataByEvent(String event, String sessionId);

    void updateSessionId(String sessionId);

    List<TWXAnalyticsData> getAllAnalytics();

    List<TWXAnalyticsData> getAllAnalyticsBySessionId(String sessionId);

    int getCountThatHaveNoSessionId();

    List<String> getEventKeys();
}
