/*
 * A completion callback that does nothing, for non-current media slots.
 */
package com.gardetra.tv.presentation.display

internal object DisplayScreenVideoCallback : () -> Unit {
    override fun invoke() = Unit
}
