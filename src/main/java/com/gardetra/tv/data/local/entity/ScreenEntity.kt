package com.gardetra.tv.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A screen is stored on sync without its branch row, so branchId carries no foreign key; the index
 * on branchId keeps per-branch lookups from scanning the whole table.
 */
@Entity(
    tableName = "screens",
    indices = [Index("branchId")]
)
data class ScreenEntity(
    @PrimaryKey val id: Int,
    val branchId: Int,
    val name: String,
    val orientation: Int,
    @ColumnInfo(name = "transition_type") val transitionType: String,
    @ColumnInfo(name = "transition_duration") val transitionDuration: Int,
    @ColumnInfo(name = "is_hidden") val isHidden: Boolean,
    @ColumnInfo(name = "shared_screen_group_id") val sharedScreenGroupId: Int?,
    @ColumnInfo(name = "last_synced_at") val lastSyncedAt: Long = System.currentTimeMillis(),
    // Sort key of ScreenDao's branch queries; the API gives none, so screens fall back to id order
    val displayOrder: Int = 0
)
