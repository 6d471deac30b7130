/*
 * Supplies the content transform for an AnimatedContent transition from a fixed transition type
 * and a duration in milliseconds.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import com.gardetra.tv.domain.model.TransitionType

/**
 * Transition spec for the media carousel's AnimatedContent,
 * built by createTransitionSpec.
 */
internal class DisplayScreenTransitionSpec(
    private val transitionType: TransitionType,
    private val actualDurationMs: Int
) : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    /**
     * The scope is never read, so every change between any two ids gets the same transform, built
     * anew on each call.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform {
        return createTransitionSpec(transitionType, actualDurationMs)
    }
}
