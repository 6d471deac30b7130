/*
 * Handles each restaurant value from a flow. The value is stored in the view model's restaurant
 * StateFlow, and a non-null one is also copied into a Success UI state. The logo is then
 * downloaded when a logo URL exists but no cached path does.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.domain.model.Restaurant
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector для отслеживания данных ресторана
 */
internal class RestaurantCollector(
    private val viewModel: DisplayViewModel
) : FlowCollector<Restaurant?> {
    override suspend fun emit(restaurant: Restaurant?) {
        Timber.i("Restaurant data received: id=${restaurant?.id}, name=${restaurant?.name}, logoUrl=${restaurant?.logoUrl}")
        
        // ВСЕГДА обновляем StateFlow
        viewModel._restaurant.value = restaurant
        
        // Если в Success state и ресторан есть - обновляем и там
        val currentState = viewModel._uiState.value
        // A null restaurant is still written to the StateFlow above, but it never clears the
        // restaurant already held in the Success state.
        if (currentState is DisplayUiState.Success && restaurant != null) {
            viewModel._uiState.value = currentState.copy(restaurant = restaurant)
            Timber.i("✓ Updated UI state with restaurant data")
        }
        
        // Автоматически скачиваем логотип если его нет
        if (restaurant != null && !restaurant.logoUrl.isNullOrBlank() && restaurant.cachedLogoPath.isNullOrBlank()) {
            Timber.i("Restaurant logo not cached, downloading from: ${restaurant.logoUrl}")
            // A failure can come as a failed Result or as a thrown exception. Either way it is
            // only logged, and emit returns normally.
            try {
                val result = viewModel.restaurantRepository.downloadLogo(restaurant)
                if (result.isSuccess) {
                    Timber.i("✓ Restaurant logo downloaded and cached at: ${result.getOrNull()}")
                } else {
                    Timber.w("⚠ Failed to download logo: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error downloading restaurant logo")
            }
        }
    }
}
