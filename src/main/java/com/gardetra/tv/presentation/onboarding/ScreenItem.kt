/*
 * Holds one screen's display data; isHidden defaults to false when omitted.
 */
package com.gardetra.tv.presentation.onboarding

data class ScreenItem(val id: Int, val name: String, val mediaCount: Int, val isHidden: Boolean = false)
