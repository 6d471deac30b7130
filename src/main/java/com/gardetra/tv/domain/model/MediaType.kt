/*
 * Classifies media by MIME prefix, ignoring case: "Video/MP4" gives VIDEO, and "application/pdf"
 * gives UNKNOWN.
 */
package com.gardetra.tv.domain.model

enum class MediaType {
    IMAGE,
    VIDEO,
    UNKNOWN;

    companion object {
        fun from(mimeType: String): MediaType = when {
            mimeType.startsWith("image/", ignoreCase = true) -> IMAGE
            mimeType.startsWith("video/", ignoreCase = true) -> VIDEO
            else -> UNKNOWN
        }
    }
}
