package com.gardetra.tv.domain.model

/**
 * Individual screen/content zone within a branch
 */
data class Screen(
    val id: Int,
    val branchId: Int,
    val name: String,
    val orientation: ScreenOrientation,
    val transition: TransitionConfig,
    val isHidden: Boolean,
    // ID of the "Shared Screen Group" this belongs to (null if standalone)
    val sharedScreenGroupId: Int?,
    val mediaItems: List<MediaItem> = emptyList()
) {
    // Lazily sorted media items by display order - avoids repeated sorting on each access
    val sortedMedia: List<MediaItem> by lazy {
        // Computed once per instance; since the class is immutable, a copy with new mediaItems
        // gets its own sorted list.
        mediaItems.sortedBy { it.displayOrder }
    }
    
    // Valid if we have at least one media item
    val isValid: Boolean get() = mediaItems.isNotEmpty()
}
