/*
 * Passes each screen value from a Room-backed flow, including null, to the view model's
 * handleScreenUpdate after logging its id, validity and media count.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.domain.model.Screen
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для отслеживания изменений экрана в Room
 */
internal class ScreenChangesCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<Screen?> {
    override suspend fun emit(screen: Screen?) {
        Timber.d("Room Flow: screen=${screen?.id}, valid=${screen?.isValid}, media=${screen?.mediaItems?.size}")
        viewModel.handleScreenUpdate(screen)
    }
}
