/*
 * Turns each screen update event from the WebSocket into a full sync through the view model. The
 * event's contents are never read, so every event triggers the same refresh.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.data.remote.dto.ScreenUpdateEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для WebSocket событий обновления экрана
 */
internal class WebSocketScreenUpdateCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<ScreenUpdateEvent> {
    override suspend fun emit(event: ScreenUpdateEvent) {
        Timber.i(">>> WebSocket: Screen update received <<<")
        viewModel.fullSyncAndUpdate()
    }
}
