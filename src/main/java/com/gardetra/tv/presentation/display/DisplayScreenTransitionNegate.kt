/*
 * Returns the negated argument, so 300 becomes -300.
 */
package com.gardetra.tv.presentation.display

internal object DisplayScreenTransitionNegate : (Int) -> Int {
    override fun invoke(value: Int) = -value
}
