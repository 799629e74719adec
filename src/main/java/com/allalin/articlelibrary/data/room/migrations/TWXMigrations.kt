package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import com.allalin.articlelibrary.data.room.TWXDatabase_Impl

/**
 * One step of the upgrade chain from schema 12 to 31. The statements of the old schemas are not
 * part of this code, so a step rebuilds the tables in the current schema; the project data then
 * comes again from the platform.
 */
open class TWXMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    /**
     * Drops before creating, so every table comes back in the current schema; all stored rows are
     * lost, queued analytics included.
     */
    override fun migrate(connection: SQLiteConnection) {
        TWXDatabase_Impl.dropTables(connection)
        TWXDatabase_Impl.createTables(connection)
    }
}

/**
 * This step goes from 12 straight to 16; no step here starts at 13, 14 or 15.
 */
class TWXMigration12To16 : TWXMigration(12, 16)
class TWXMigration16To17 : TWXMigration(16, 17)
class TWXMigration17To18 : TWXMigration(17, 18)
class TWXMigration18To19 : TWXMigration(18, 19)
class TWXMigration19To20 : TWXMigration(19, 20)
class TWXMigration20To21 : TWXMigration(20, 21)
class TWXMigration21To22 : TWXMigration(21, 22)
class TWXMigration22To23 : TWXMigration(22, 23)
class TWXMigration23To24 : TWXMigration(23, 24)
class TWXMigration24To25 : TWXMigration(24, 25)
class TWXMigration25To26 : TWXMigration(25, 26)
class TWXMigration26To27 : TWXMigration(26, 27)
class TWXMigration27To28 : TWXMigration(27, 28)
class TWXMigration28To29 : TWXMigration(28, 29)
class TWXMigration29To30 : TWXMigration(29, 30)
class TWXMigration30To31 : TWXMigration(30, 31)
