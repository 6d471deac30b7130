/*
 * Draws content at 60% opacity, scaled up by a fifth on both axes.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object ImageViewerGraphicsLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = 0.6f
        layer.scaleX = 1.2f
        layer.scaleY = 1.2f
    }
}
