package com.gardetra.tv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for media items.
 */
@Entity(tableName = "media_items")
data class MediaItemEntity(
    @PrimaryKey
    val id: Int,
    val screenId: Int,
    val name: String,
    val displayOrder: Int,
    val fileId: Int,
    val url: String,  // Original media URL
    val type: String,
    val localPath: String? = null,  // Cached local file path
    val downloadState: String,
    val fileSizeBytes: Long? = null,
    val lastSyncedAt: Long = System.currentTimeMillis(),
    val createdAt: Long = System.currentTimeMillis()
)
