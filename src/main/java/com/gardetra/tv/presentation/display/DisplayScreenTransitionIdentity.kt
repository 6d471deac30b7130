package com.gardetra.tv.presentation.display

/**
 * Offset function that keeps the value unchanged, for slide direction.
 */
private object DisplayScreenTransitionIdentity : (Int) -> Int {
    override fun invoke(value: Int) = value
}
