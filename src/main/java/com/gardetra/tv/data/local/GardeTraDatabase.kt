/*
 * Room database holding four entity tables at schema version 2, with one DAO accessor per table
 * for reads and writes. The companion object keeps the file name and a migration from version 1
 * that adds the restaurant table, so upgraded installs keep their existing rows.
 */
package com.gardetra.tv.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.gardetra.tv.data.local.dao.BranchDao
import com.gardetra.tv.data.local.dao.MediaDao
import com.gardetra.tv.data.local.dao.RestaurantDao
import com.gardetra.tv.data.local.dao.ScreenDao
import com.gardetra.tv.data.local.entity.BranchEntity
import com.gardetra.tv.data.local.entity.MediaItemEntity
import com.gardetra.tv.data.local.entity.RestaurantEntity
import com.gardetra.tv.data.local.entity.ScreenEntity

/**
 * Room Database for GardeTra TV app
 */
@Database(
    entities = [BranchEntity::class, ScreenEntity::class, MediaItemEntity::class, RestaurantEntity::class],
    version = 2,
    exportSchema = false
)
/**
 * Room generates the implementation; any entity change needs a higher version and a matching
 * Migration.
 */
abstract class GardeTraDatabase : RoomDatabase() {
    
    abstract fun restaurantDao(): RestaurantDao
    abstract fun branchDao(): BranchDao
    abstract fun screenDao(): ScreenDao
    abstract fun mediaDao(): MediaDao
    
    companion object {
        /**
         * Room stores the database under this file name, so changing it opens a new, empty
         * database instead of migrating the old one.
         */
        const val DATABASE_NAME = "light_screens_db"
        
        /**
         * Migration from version 1 to version 2
         * Adds restaurant table
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // IF NOT EXISTS makes a rerun harmless. The columns, types and nullability must match
            // RestaurantEntity, or Room's schema check fails when the database opens after
            // migrating.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create restaurant table
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `restaurant` (
                        `id` INTEGER NOT NULL PRIMARY KEY,
                        `name` TEXT NOT NULL,
                        `logoUrl` TEXT,
                        `subdomain` TEXT NOT NULL,
                        `cachedLogoPath` TEXT,
                        `lastUpdated` INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }
    }
}
