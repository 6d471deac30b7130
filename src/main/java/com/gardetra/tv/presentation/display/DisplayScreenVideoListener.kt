package com.gardetra.tv.presentation.display

import androidx.compose.runtime.State
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.gardetra.tv.domain.model.MediaItem
import timber.log.Timber

/**
 * Video listener that invokes the completion callback when the active
 * video ends or fails to play.
 */
internal class DisplayScreenVideoListener(
    private val exoPlayer: Player,
    private val isActiveRef: State<Boolean>,
    private val media: MediaItem,
    private val onCompleteRef: State<() -> Unit>
) : Player.Listener {
    /**
     * Reading through State gives the latest active flag and callback without re-registering the
     * listener on recomposition.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (isActiveRef.value && playbackState == Player.STATE_ENDED) {
            Timber.d("Video ended: ${media.name}")
            onCompleteRef.value()
            // A playlist of this video alone advances back to the same slot and player, so the
            // player starts over; any other next item replaces or pauses it.
            exoPlayer.seekTo(0)
        }
    }

    /**
     * A playback error counts as completion for the active video, so the carousel moves on instead
     * of stalling on a broken file.
     */
    override fun onPlayerError(error: PlaybackException) {
        Timber.e(error, "Video playback error: ${media.name}")
        if (isActiveRef.value) {
            onCompleteRef.value()
        }
    }
}
