/*
 * Releases a video's player when its disposable effect is disposed, and logs the media name.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer
import com.gardetra.tv.domain.model.MediaItem
import timber.log.Timber

internal class DisplayScreenVideoDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: DisplayScreenVideoListener,
    private val media: MediaItem
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is removed before release, so no callback from this player reaches it once
        // teardown begins.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        Timber.d("ExoPlayer released for media: ${media.name}")
    }
}
