package com.gardetra.tv.domain.model

/**
 * Lifecycle of a local media file. Used by [MediaItem] to signal whether the
 * playback layer can show it.
 */
enum class DownloadState {
    /** Not yet downloaded. */
    PENDING,

    /** Currently being downloaded. */
    DOWNLOADING,

    /** Available in local storage and safe to play. */
    CACHED,

    /** Download failed. */
    FAILED
}
