package com.gardetra.tv.domain.model

/**
 * A single media file (image or video) and its local-cache state.
 *
 * The item counts as cached only when [downloadState] is [DownloadState.CACHED]
 * and [localPath] is non-null.
 */
data class MediaItem(
    val id: Int,
    val screenId: Int,
    val name: String,
    val displayOrder: Int,
    val fileId: Int,
    /** Remote download URL from the API. */
    val url: String,
    val type: MediaType,
    /** Absolute path to the cached file on the TV device. Null until downloaded. */
    val localPath: String? = null,
    val downloadState: DownloadState = DownloadState.PENDING,
    /** File size in bytes, if known. */
    val fileSizeBytes: Long? = null,
    val lastSyncedAt: Long = 0L
) {
    /**
     * Both checks are needed: a CACHED state without a path, or a path without CACHED, does not
     * count as cached.
     */
    val isCached: Boolean
        get() = downloadState == DownloadState.CACHED && localPath != null

    /**
     * A cached file whose MIME type was neither image nor video is kept out of playback.
     */
    val isPlayable: Boolean
        get() = isCached && type != MediaType.UNKNOWN
}
