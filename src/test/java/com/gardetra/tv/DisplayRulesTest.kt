/*
 * Plain checks of two display helpers: createTransitionSpec's choice of enter and exit animations
 * for each transition type and duration, and the graphics-layer block that turns content by the
 * screen's orientation.
 */
package com.gardetra.tv

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.gardetra.tv.domain.model.ScreenOrientation
import com.gardetra.tv.domain.model.TransitionType
import com.gardetra.tv.presentation.display.DisplayScreenRotationLayer
import com.gardetra.tv.presentation.display.createTransitionSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class DisplayRulesTest {
    @Test
    fun transitionsFollowTheScreensType() {
        // NORMAL switches items with no animation in either direction.
        val normal = createTransitionSpec(TransitionType.NORMAL, 0)
        assertEquals(EnterTransition.None, normal.targetContentEnter)
        assertEquals(ExitTransition.None, normal.initialContentExit)

        // FADE fades the new item in over a fixed 200 ms and fades the old one out over the given
        // duration.
        val fade = createTransitionSpec(TransitionType.FADE, 3000)
        assertEquals(fadeIn(tween(200)), fade.targetContentEnter)
        assertEquals(fadeOut(tween(3000)), fade.initialContentExit)

        // SLIDE is checked only to differ from both the plain switch and the fade.
        val slide = createTransitionSpec(TransitionType.SLIDE, 4000)
        assertNotEquals(fadeIn(tween(200)), slide.targetContentEnter)
        assertNotEquals(EnterTransition.None, slide.targetContentEnter)
    }

    @Test
    fun rotationTurnsByTheOrientationAndScalesQuarterTurns() {
        // Quarter turns are the orientations whose degrees leave 90 after dividing by 180. Only
        // those get the given scale; the rest keep 1.
        ScreenOrientation.values().forEach { orientation ->
            val quarter = orientation.degrees % 180 == 90
            val layer = GraphicsLayerScope()
            // The layer block runs on a bare scope so the test can read back the rotation and
            // scale it sets.
            DisplayScreenRotationLayer(orientation, quarter, 1.5f).invoke(layer)
            assertEquals(orientation.degrees.toFloat(), layer.rotationZ)
            assertEquals(if (quarter) 1.5f else 1f, layer.scaleX)
        }
    }
}
