/*
 * Represents setup progress as a sealed hierarchy whose states carry the subdomain and the
 * selected branch, so each step keeps earlier choices.
 */
package com.gardetra.tv.presentation.setup

import com.gardetra.tv.domain.model.Branch
import com.gardetra.tv.domain.model.Screen

sealed class SetupUiState {
    data object Initial : SetupUiState()
    data object LoadingBranches : SetupUiState()
    /**
     * isLoadingScreens and isSaving let selection lists stay visible while work runs, instead of
     * switching to a separate state.
     */
    data class BranchSelection(
        val subdomain: String,
        val branches: List<Branch>,
        val isLoadingScreens: Boolean = false
    ) : SetupUiState()
    data class ScreenSelection(
        val subdomain: String,
        val selectedBranch: Branch,
        val screens: List<Screen>,
        val isSaving: Boolean = false
    ) : SetupUiState()
    data object Completed : SetupUiState()
    data class Error(val message: String) : SetupUiState()
    data class Loading(val message: String) : SetupUiState()
}
