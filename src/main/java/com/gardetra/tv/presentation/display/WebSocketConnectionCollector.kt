/*
 * Drives work from WebSocket connection states. On Connected it subscribes to screen updates and
 * screen hide events, then to the update channel of each media item of the configured screen, and
 * finally runs a full sync. Disconnected and Error are only logged, and any other state is
 * ignored.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.data.remote.websocket.WebSocketClient
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для WebSocket состояния соединения
 */
internal class WebSocketConnectionCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<WebSocketClient.ConnectionState> {
    override suspend fun emit(state: WebSocketClient.ConnectionState) {
        when (state) {
            is WebSocketClient.ConnectionState.Connected -> {
                Timber.i("========================================")
                Timber.i("WebSocket CONNECTED - Setting up ALL subscriptions")
                Timber.i("========================================")
                // Подписываемся на обновления через WebSocket
                viewModel.webSocketClient.subscribeToScreenUpdates()
                viewModel.webSocketClient.subscribeToScreenHideEvents()
                
                // Подписываемся на обновления каждого медиа контента
                val screenId = viewModel.appConfig.screenId
                // For a screenId of zero or below, media subscriptions are skipped. The
                // screen-level subscriptions above and the full sync below still run.
                if (screenId > 0) {
                    try {
                        val screenResult = viewModel.screenRepository.getScreenWithMedia(screenId)
                        // A failed Result yields null and subscribes to nothing, while a thrown
                        // exception is caught and logged. In both cases the full sync still
                        // follows. Example: a screen with three media items subscribes with a list
                        // of three ids.
                        screenResult.getOrNull()?.let { screen ->
                            val mediaIds = screen.mediaItems.map { it.id }
                            Timber.i("Subscribing to ${mediaIds.size} media channels")
                            viewModel.webSocketClient.subscribeToMediaUpdates(mediaIds)
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to get media IDs for subscription")
                    }
                }
                Timber.i("✓ All WebSocket subscriptions set up")
                
                // Выполняем полную синхронизацию при подключении
                Timber.i("Doing full sync after connection...")
                // The sync runs on every Connected state, so each reconnect also refreshes the
                // displayed data.
                viewModel.fullSyncAndUpdate()
            }
            is WebSocketClient.ConnectionState.Disconnected -> {
                Timber.w("WebSocket disconnected")
            }
            is WebSocketClient.ConnectionState.Error -> {
                Timber.e("WebSocket error: ${state.message}")
            }
            else -> {}
        }
    }
}
