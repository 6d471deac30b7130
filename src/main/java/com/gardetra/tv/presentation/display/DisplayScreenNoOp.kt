/*
 * A function object that does nothing and returns Unit.
 */
package com.gardetra.tv.presentation.display

internal object DisplayScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
