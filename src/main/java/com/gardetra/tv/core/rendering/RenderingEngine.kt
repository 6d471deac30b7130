package com.gardetra.tv.core.rendering

import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.MediaType
import com.gardetra.tv.domain.model.Screen
import javax.inject.Inject
import timber.log.Timber

/**
 * Manages media sequencing and timing for screen rendering.
 * Maintains cursor position to continue playback from where it left off when data refreshes.
 */
class RenderingEngine @Inject constructor() {

    private var mediaSequence: List<MediaItem> = emptyList()
    var currentIndex: Int = 0
        private set
    private var transitionDurationMillis: Long = 5000L

    /**
     * Initialize or update rendering with new screen data.
     *
     * IMPORTANT: Preserves playback position if media list hasn't significantly changed.
     * This allows playback to continue seamlessly across data refreshes.
     *
     * @param screen The screen with updated configuration and media list
     */
    fun initialize(screen: Screen) {
        val playableMedia = screen.sortedMedia
            .filter { it.isPlayable }

        // Read before mediaSequence is replaced, so this is the item shown under the old list and
        // index.
        val currentMedia = getCurrentMedia()
        // Only the ID sets are compared, so a reorder or duplicate IDs with the same set count as
        // unchanged and keep the raw index.
        val previousIds = mediaSequence.map { it.id }.toSet()
        val newIds = playableMedia.map { it.id }.toSet()
        // Updated on every call, so a new transition duration takes effect even when the media
        // list is unchanged.
        transitionDurationMillis = screen.transition.durationMillis

        // Reset if the set of media IDs is different
        val shouldReset = previousIds != newIds

        mediaSequence = playableMedia

        if (shouldReset) {
            Timber.i("Media list changed: previous=${previousIds.size} items, new=${newIds.size} items")

            // Try to maintain position by finding current media in new list
            if (currentMedia != null && newIds.contains(currentMedia.id)) {
                // The contains check above already proved the ID is present, so this normally
                // finds it; the fallback keeps the index valid regardless.
                val newIndex = playableMedia.indexOfFirst { it.id == currentMedia.id }
                if (newIndex >= 0) {
                    currentIndex = newIndex
                    Timber.i("✓ Preserved playback position: media '${currentMedia.name}' now at index $currentIndex")
                } else {
                    currentIndex = 0
                    Timber.i("Current media not found in new list, resetting to index 0")
                }
            } else {
                // An empty list also lands here with index 0; getCurrentMedia then returns null
                // until media arrives.
                currentIndex = 0
                if (mediaSequence.isEmpty()) {
                    Timber.w("No playable media items in screen ${screen.id}")
                } else {
                    Timber.i("Starting fresh from index 0 (${mediaSequence.size} items)")
                }
            }
        } else {
            // Keep current index - just update the media list and duration
            // This allows playback to continue seamlessly
            if (currentIndex >= playableMedia.size) {
                // Needed when the same ID set maps to fewer playable entries, so the old index
                // could point past the end.
                currentIndex = 0 // Reset if index is out of bounds
                Timber.d("Index out of bounds after update, reset to 0")
            }
            Timber.d("Data refresh: ${mediaSequence.size} items, index=$currentIndex, duration=${transitionDurationMillis}ms")
        }
    }

    /**
     * Get the current media item to display.
     *
     * @return Current media item, or null if sequence is empty
     */
    fun getCurrentMedia(): MediaItem? {
        if (mediaSequence.isEmpty()) return null
        // getOrNull guards any index left out of range; advance keeps it within 0 until size.
        return mediaSequence.getOrNull(currentIndex)
    }

    /**
     * Advance to the next media item in the sequence.
     * Loops back to start when reaching the end.
     */
    fun advance() {
        if (mediaSequence.isEmpty()) {
            return
        }

        // Wraps around: with 3 items, index 2 advances to 0.
        currentIndex = (currentIndex + 1) % mediaSequence.size
        Timber.d("Advanced to media index $currentIndex (${getCurrentMedia()?.name})")
    }

    /**
     * Get the duration to display for the current media item.
     * Images use the configured transition duration.
     * Videos play to completion (returns Long.MAX_VALUE).
     * Falls back to 5000 ms when there is no current media.
     *
     * @return Duration in milliseconds
     */
    fun getDurationForCurrent(): Long {
        // 5000 here and in the else branch equals the initial transition duration default.
        val current = getCurrentMedia() ?: return 5000L

        return when (current.type) {
            MediaType.IMAGE -> transitionDurationMillis
            // Long.MAX_VALUE means no timer; the caller must advance when the video ends.
            MediaType.VIDEO -> Long.MAX_VALUE // Play to completion
            else -> 5000L
        }
    }

    /**
     * Get the total number of media items in the current sequence.
     *
     * @return Count of playable media items
     */
    fun getMediaCount(): Int {
        return mediaSequence.size
    }

    /**
     * Check if the rendering engine has any media to display.
     *
     * @return True if sequence has at least one playable media item
     */
    fun hasMedia(): Boolean {
        return mediaSequence.isNotEmpty()
    }

    /**
     * Reset the rendering engine to start from the beginning.
     */
    fun reset() {
        currentIndex = 0
        Timber.d("Rendering engine reset")
    }
}
