package com.gardetra.tv.domain.repository

import com.gardetra.tv.domain.model.Branch
import com.gardetra.tv.domain.model.Screen

/**
 * Lookups return Result so network or storage failures reach callers without throwing.
 */
interface IBranchRepository {
    /**
     * Get branch information by ID
     */
    suspend fun getBranch(branchId: Int): Result<Branch>

    /**
     * Get all screens for a branch
     */
    suspend fun getScreensForBranch(branchId: Int): Result<List<Screen>>
}
