/*
 * Holds the RoomDatabase for the detail DAO and defines no query methods of its own; its companion
 * object reports an empty list of required type converters.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import kotlin.collections.EmptyList;

import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.reflect.KClass;

public final class TWXDetailDao_Impl implements TWXDetailDao {
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase __db;

    public TWXDetailDao_Impl(RoomDatabase __db) {
        // Throws at construction if the database is null, so __db is non-null for the life of the
        // object.
        Intrinsics.checkNotNullParameter(__db, "__db");
        this.__db = __db;
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final List<KClass<?>> getRequiredConverters() {
            return EmptyList.INSTANCE;
        }
    }
}
