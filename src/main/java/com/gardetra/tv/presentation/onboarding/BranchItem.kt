package com.gardetra.tv.presentation.onboarding

/**
 * A branch as the onboarding list shows it: its id and the name to display.
 */
data class BranchItem(val id: Int, val name: String)
