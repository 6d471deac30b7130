package com.gardetra.tv.data.local.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room loads every media row whose screenId equals this screen's id; an empty list means the
 * screen has no media.
 */
data class ScreenWithMedia(
    @Embedded val screen: ScreenEntity,
    @Relation(parentColumn = "id", entityColumn = "screenId")
    val mediaItems: List<MediaItemEntity>
)
