/*
 * Gives Room access to the screens table, with branch listings ordered by displayOrder then id,
 * and single-screen lookups by id. The ScreenWithMedia reads run in a transaction, so the screen
 * row and its related media load from one consistent state. The Flow variant re-emits when either
 * table changes.
 */
package com.gardetra.tv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.gardetra.tv.data.local.entity.ScreenEntity
import com.gardetra.tv.data.local.entity.ScreenWithMedia
import kotlinx.coroutines.flow.Flow

/**
 * DAO for screen operations.
 */
@Dao
interface ScreenDao {

    @Query("SELECT * FROM screens WHERE branchId = :branchId ORDER BY displayOrder ASC, id ASC")
    fun getScreensForBranchFlow(branchId: Int): Flow<List<ScreenEntity>>

    @Query("SELECT * FROM screens WHERE branchId = :branchId ORDER BY displayOrder ASC, id ASC")
    suspend fun getScreensForBranch(branchId: Int): List<ScreenEntity>

    /**
     * Returns null when no screen has this id.
     */
    @Query("SELECT * FROM screens WHERE id = :screenId")
    suspend fun getScreen(screenId: Int): ScreenEntity?

    @Transaction
    @Query("SELECT * FROM screens WHERE id = :screenId")
    suspend fun getScreenWithMedia(screenId: Int): ScreenWithMedia?

    @Transaction
    @Query("SELECT * FROM screens WHERE id = :screenId")
    fun getScreenWithMediaFlow(screenId: Int): Flow<ScreenWithMedia?>

    /**
     * REPLACE upserts by id, so syncing the same screens twice leaves one row for each.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(screens: List<ScreenEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScreen(screen: ScreenEntity)

    @Query("DELETE FROM screens WHERE id = :screenId")
    suspend fun deleteScreen(screenId: Int)

    @Query("DELETE FROM screens")
    suspend fun deleteAll()
}
