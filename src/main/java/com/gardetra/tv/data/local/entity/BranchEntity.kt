package com.gardetra.tv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for branches.
 */
@Entity(tableName = "branches")
data class BranchEntity(
    @PrimaryKey
    val id: Int,
    val nameAr: String,
    val nameEn: String,
    val screenCount: Int,
    val lastSyncedAt: Long = System.currentTimeMillis()
)
