/*
 * Sealed hierarchy of display screen states, so a when expression over it must cover loading, a
 * playback snapshot, or an error message.
 */
package com.gardetra.tv.presentation.display

import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.Restaurant
import com.gardetra.tv.domain.model.Screen

/**
 * UI State for display screen
 */
sealed class DisplayUiState {
    data object Loading : DisplayUiState()
    /**
     * currentMedia may be null; when omitted, isHidden defaults to false and restaurant to null.
     */
    data class Success(
        val screen: Screen,
        val currentMedia: MediaItem?,
        val currentIndex: Int,
        val isOnline: Boolean,
        val isHidden: Boolean = false,
        val restaurant: Restaurant? = null
    ) : DisplayUiState()
    data class Error(val message: String) : DisplayUiState()
}
