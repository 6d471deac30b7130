/*
 * Renders one AnimatedContent slot: it maps the target id to a media item and decides whether that
 * item plays and which completion callback it gets.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.gardetra.tv.domain.model.MediaItem

internal class DisplayScreenMediaSlot(
    private val allMedia: List<MediaItem>,
    private val currentMedia: MediaItem,
    private val onVideoComplete: () -> Unit,
    private val isHidden: Boolean
) : @Composable (AnimatedContentScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, targetId: Int) {
        // An id that is not in allMedia falls back to currentMedia; for example, target 7 with no
        // match renders the current item.
        val media = allMedia.firstOrNull { it.id == targetId } ?: currentMedia
        val isActive = !isHidden && media.id == currentMedia.id
        // Outgoing items get a no-op callback, so only the current item's completion is reported.
        val onComplete = if (media.id == currentMedia.id) onVideoComplete else DisplayScreenVideoCallback

        MediaRenderer(
            media = media,
            onVideoComplete = onComplete,
            isActive = isActive
        )
    }
}
