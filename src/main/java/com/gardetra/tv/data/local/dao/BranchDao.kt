/*
 * Gives Room access to the branches table. The Flow reads re-emit the list ordered by Arabic name,
 * or a single branch, whenever the table changes. The suspend reads return one snapshot, inserts
 * upsert by id, and deletes remove one row or all of them.
 */
package com.gardetra.tv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gardetra.tv.data.local.entity.BranchEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO for branch operations.
 */
@Dao
interface BranchDao {

    @Query("SELECT * FROM branches ORDER BY nameAr ASC")
    fun getAllBranchesFlow(): Flow<List<BranchEntity>>

    @Query("SELECT * FROM branches ORDER BY nameAr ASC")
    suspend fun getAllBranches(): List<BranchEntity>

    @Query("SELECT * FROM branches WHERE id = :branchId")
    suspend fun getBranch(branchId: Int): BranchEntity?

    @Query("SELECT * FROM branches WHERE id = :branchId")
    fun getBranchFlow(branchId: Int): Flow<BranchEntity?>

    /**
     * REPLACE overwrites an existing branch with the same id instead of failing, so a resync can
     * insert the whole list again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(branches: List<BranchEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBranch(branch: BranchEntity)

    @Query("DELETE FROM branches WHERE id = :branchId")
    suspend fun deleteBranch(branchId: Int)

    @Query("DELETE FROM branches")
    suspend fun deleteAll()
}
