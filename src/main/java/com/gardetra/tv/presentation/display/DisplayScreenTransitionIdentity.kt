/*
 * Returns its Int argument unchanged, so 300 stays 300.
 */
package com.gardetra.tv.presentation.display

internal object DisplayScreenTransitionIdentity : (Int) -> Int {
    override fun invoke(value: Int) = value
}
