/*
 * Models each onboarding step as a sealed hierarchy, so an exhaustive `when` covers every case,
 * and later states carry earlier choices.
 */
package com.gardetra.tv.presentation.onboarding

sealed class OnboardingUiState {
    data class EnterSubdomain(val errorMessage: String? = null) : OnboardingUiState()
    object LoadingBranches : OnboardingUiState()
    data class SelectBranch(val subdomain: String, val branches: List<BranchItem>) : OnboardingUiState()
    object LoadingScreens : OnboardingUiState()
    /**
     * Keeps the subdomain and branch together with the screens, so an error can be shown without
     * losing them.
     */
    data class SelectScreen(
        val subdomain: String,
        val branchName: String,
        val branchId: Int,
        val screens: List<ScreenItem>,
        val errorMessage: String? = null
    ) : OnboardingUiState()
    object Complete : OnboardingUiState()
}
