package com.gardetra.tv.presentation.display

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer
import com.gardetra.tv.domain.model.MediaItem
import timber.log.Timber

/**
 * Releases the pre-buffer player of the next video when the effect is disposed.
 */
internal class DisplayScreenPreloadDispose(
    private val preloadPlayer: ExoPlayer,
    private val nextVideo: MediaItem
) : DisposableEffectResult {
    /**
     * The pre-buffer player owns its own decoder resources and must be released here, or each
     * skipped preload leaks one player.
     */
    override fun dispose() {
        preloadPlayer.release()
        Timber.d("Released pre-buffer player for: ${nextVideo.name}")
    }
}
