package com.gardetra.tv.presentation.display

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для WebSocket событий обновления медиа
 */
internal class WebSocketMediaUpdateCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<com.gardetra.tv.data.remote.dto.MediaUpdateEvent> {
    /**
     * The event payload is ignored; any media update triggers a full resync rather than a per-item
     * refresh.
     */
    override suspend fun emit(event: com.gardetra.tv.data.remote.dto.MediaUpdateEvent) {
        Timber.i(">>> WebSocket: Media update received <<<")
        viewModel.fullSyncAndUpdate()
    }
}
