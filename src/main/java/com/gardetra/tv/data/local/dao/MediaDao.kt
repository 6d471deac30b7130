/*
 * Gives Room access to the media_items table, which holds each screen's playlist and download
 * status. Screen reads come back in play order. Download code queries pending or failed items and
 * records the outcome with updateDownloadState, and sync code prunes stale items per screen with
 * deleteNotInList.
 */
package com.gardetra.tv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.gardetra.tv.data.local.entity.MediaItemEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO for media item operations.
 */
@Dao
interface MediaDao {

    /**
     * fileId breaks ties between equal displayOrder values, so the play order stays stable.
     */
    @Query("SELECT * FROM media_items WHERE screenId = :screenId ORDER BY displayOrder ASC, fileId ASC")
    fun getMediaForScreenFlow(screenId: Int): Flow<List<MediaItemEntity>>

    @Query("SELECT * FROM media_items WHERE screenId = :screenId ORDER BY displayOrder ASC, fileId ASC")
    suspend fun getMediaForScreen(screenId: Int): List<MediaItemEntity>

    @Query("SELECT * FROM media_items WHERE id = :mediaId")
    suspend fun getMedia(mediaId: Int): MediaItemEntity?

    @Query("SELECT * FROM media_items WHERE screenId = :screenId AND (localPath IS NULL OR localPath = '')")
    suspend fun getMediaWithoutLocalFile(screenId: Int): List<MediaItemEntity>

    /**
     * Both states must match these exact strings. FAILED items come back for another attempt
     * alongside PENDING ones, oldest createdAt first.
     */
    @Query("SELECT * FROM media_items WHERE downloadState = 'PENDING' OR downloadState = 'FAILED' ORDER BY createdAt ASC")
    suspend fun getPendingDownloads(): List<MediaItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(mediaList: List<MediaItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMedia(media: MediaItemEntity)

    @Update
    suspend fun updateMedia(media: MediaItemEntity)

    @Query("UPDATE media_items SET downloadState = :state, localPath = :localPath WHERE id = :mediaId")
    suspend fun updateDownloadState(mediaId: Int, state: String, localPath: String?)

    /**
     * Keeps only the listed ids for that screen. An empty list expands to NOT IN (), which matches
     * every row and clears the screen.
     */
    @Query("DELETE FROM media_items WHERE screenId = :screenId AND id NOT IN (:currentMediaIds)")
    suspend fun deleteNotInList(screenId: Int, currentMediaIds: List<Int>)

    @Query("DELETE FROM media_items WHERE screenId = :screenId")
    suspend fun deleteAllForScreen(screenId: Int)

    @Query("DELETE FROM media_items WHERE id = :mediaId")
    suspend fun deleteMedia(mediaId: Int)

    @Query("DELETE FROM media_items")
    suspend fun deleteAll()
}
