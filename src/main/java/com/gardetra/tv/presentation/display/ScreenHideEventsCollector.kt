/*
 * Applies hide and show events for the screen set in appConfig. Hiding sets isHidden on a Success
 * UI state together with the current restaurant, so a logo overlay can be drawn over the media.
 * Showing clears isHidden. If the state is not Success, showing instead reloads screen data and
 * starts the display. Playback is never paused or resumed here; only UI state changes.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.data.remote.dto.ScreenHideEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для событий сокрытия экрана
 */
internal class ScreenHideEventsCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<ScreenHideEvent> {
    override suspend fun emit(event: ScreenHideEvent) {
        // Only events whose screenId equals the configured one are handled. Events for any other
        // screen pass with no effect.
        if (event.screenId == viewModel.appConfig.screenId) {
            Timber.i("========================================")
            Timber.i("Screen Hide Event: screenId=${event.screenId}, hidden=${event.hidden}")
            Timber.i("========================================")
            
            if (event.hidden) {
                // Скрываем экран - показываем логотип ресторана
                Timber.i("HIDING SCREEN - Overlaying restaurant logo (keeps video position)")
                Timber.i("  Restaurant data available: ${viewModel._restaurant.value != null}")
                Timber.i("  Restaurant name: ${viewModel._restaurant.value?.name}")
                Timber.i("  Restaurant logo URL: ${viewModel._restaurant.value?.logoUrl}")
                val currentState = viewModel._uiState.value
                if (currentState is DisplayUiState.Success) {
                    // Явно передаём текущий ресторан в состояние
                    val restaurant = viewModel._restaurant.value
                    // Only isHidden and restaurant change; currentIndex and the rest of the
                    // Success state are kept. A later show event therefore returns to the same
                    // item.
                    viewModel._uiState.value = currentState.copy(
                        isHidden = true,
                        restaurant = restaurant
                    )
                    // НЕ вызываем pause() для ExoPlayer/WebView - они остаются на месте
                    Timber.i("  Media paused at: index ${currentState.currentIndex}")
                    Timber.i("  Logo overlay displayed with restaurant: ${restaurant?.name}")
                } else {
                    // A hide event that arrives outside Success is dropped. Nothing stores it for
                    // later, so the screen stays visible once Success is reached.
                    Timber.w("  Current state is not Success, cannot overlay: $currentState")
                }
            } else {
                // Показываем экран - убираем overlay и возобновляем медиа
                Timber.i("SHOWING SCREEN - Removing logo overlay (resume video from position)")
                val currentState = viewModel._uiState.value
                if (currentState is DisplayUiState.Success) {
                    viewModel._uiState.value = currentState.copy(
                        isHidden = false
                    )
                    // НЕ вызываем resume() - видео продолжит с сохраненной позиции
                    Timber.i("  Media resumed at: index ${currentState.currentIndex}")
                    Timber.i("  Video continues from saved position (not restarted)")
                } else {
                    Timber.w("  Current state is not Success, loading fresh: $currentState")
                    // Если state не Success (например, Loading), загружаем и стартуем медиа
                    viewModel.loadScreenData()
                    viewModel.startDisplay()
                }
            }
        }
    }
}
