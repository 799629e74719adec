package com.allalin.articlelibrary.data.room.dao.items;

import U4.EmptyList;

import androidx.room.RoomDatabase;

import i5.DefaultConstructorMarker;
import i5.Intrinsics;

import java.util.List;

import o5.KClass;

/**
 * Room DAO implementation that holds only the database handle it was built with. No query methods
 * are defined in this class.
 */
public final class TWXDetailDao_Impl implements TWXDetailDao {
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase __db;

    public TWXDetailDao_Impl(RoomDatabase __db) {
        // Fails fast on a null database, before the field is set.
        Intrinsics.f(__db, "__db");
        this.__db = __db;
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns an empty list, so this DAO needs no type converters registered for it.
         */
        public final List<KClass> getRequiredConverters() {
            return EmptyList.INSTANCE;
        }
    }
}
