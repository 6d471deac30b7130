/*
 * Calls the view model's stopDisplay when its disposable effect is disposed.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.runtime.DisposableEffectResult

internal class DisplayScreenStopOnDispose(private val viewModel: DisplayViewModel) :
    DisposableEffectResult {
    override fun dispose() = viewModel.stopDisplay()
}
