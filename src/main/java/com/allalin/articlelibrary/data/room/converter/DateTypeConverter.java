/*
 * Maps a Date to its millisecond epoch value and back, and passes null through in both directions.
 * For example, 0L becomes the 1970 epoch instant and back again.
 */
package com.allalin.articlelibrary.data.room.converter;

import java.util.Date;

public final class DateTypeConverter {
    public static final DateTypeConverter INSTANCE = new DateTypeConverter();

    private DateTypeConverter() {
    }

    public static final Date toDate(Long l) {
        Date date = l == null ? null : new Date(l.longValue());
        return date;
    }

    public static final Long toLong(Date date) {
        Long l = date == null ? null : Long.valueOf(date.getTime());
        return l;
    }
}
