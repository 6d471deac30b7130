/*
 * Builds the single Room database and hands out its DAOs, so every DAO injected anywhere comes
 * from that one database instance.
 */
package com.gardetra.tv.di

import android.content.Context
import androidx.room.Room
import com.gardetra.tv.data.local.GardeTraDatabase
import com.gardetra.tv.data.local.dao.BranchDao
import com.gardetra.tv.data.local.dao.MediaDao
import com.gardetra.tv.data.local.dao.RestaurantDao
import com.gardetra.tv.data.local.dao.ScreenDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): GardeTraDatabase {
        // Upgrades from version 1 run through the shipped migration, and an upgrade with no
        // migration path fails when the database opens. A downgrade instead wipes and recreates
        // the tables, so all cached data is lost.
        return Room.databaseBuilder(
            context,
            GardeTraDatabase::class.java,
            "light_screens_db"
        )
            .addMigrations(GardeTraDatabase.MIGRATION_1_2)
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()
    }

    /**
     * Each DAO is fetched from the injected singleton database, so the first DAO request is what
     * triggers building the database.
     */
    @Provides
    @Singleton
    fun provideBranchDao(database: GardeTraDatabase): BranchDao = database.branchDao()

    @Provides
    @Singleton
    fun provideScreenDao(database: GardeTraDatabase): ScreenDao = database.screenDao()

    @Provides
    @Singleton
    fun provideMediaDao(database: GardeTraDatabase): MediaDao = database.mediaDao()

    @Provides
    @Singleton
    fun provideRestaurantDao(database: GardeTraDatabase): RestaurantDao = database.restaurantDao()
}
