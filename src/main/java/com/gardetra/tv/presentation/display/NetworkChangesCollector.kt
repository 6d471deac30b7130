/*
 * Reacts to each online/offline flag from a Boolean flow. It copies the flag into the view model's
 * Success UI state and, on every true value, asks the WebSocket client to connect.
 */
package com.gardetra.tv.presentation.display

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для отслеживания изменений сети
 */
private class NetworkChangesCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(isOnline: Boolean) {
        val currentState = viewModel._uiState.value
        // Only a Success state is updated. In any other state the flag is not recorded, but a true
        // value still reaches the connect call below.
        if (currentState is DisplayUiState.Success) {
            viewModel._uiState.value = currentState.copy(
                isOnline = isOnline
            )
        }
        
        // Переподключение WebSocket при восстановлении сети
        if (isOnline) {
            Timber.d("Network restored, ensuring WebSocket connection")
            viewModel.webSocketClient.connect()
        }
    }
}
