/*
 * Turns each media update event from the WebSocket into a full sync through the view model. The
 * event's contents are never read, so every event triggers the same refresh.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.data.remote.dto.MediaUpdateEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для WebSocket событий обновления медиа
 */
internal class WebSocketMediaUpdateCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<MediaUpdateEvent> {
    override suspend fun emit(event: MediaUpdateEvent) {
        Timber.i(">>> WebSocket: Media update received <<<")
        viewModel.fullSyncAndUpdate()
    }
}
