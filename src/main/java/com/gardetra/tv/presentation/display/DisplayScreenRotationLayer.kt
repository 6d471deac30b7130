package com.gardetra.tv.presentation.display

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.gardetra.tv.domain.model.ScreenOrientation

/**
 * Applies the orientation rotation and, for 90°/270° rotations,
 * the rotation scale.
 */
internal class DisplayScreenRotationLayer(
    private val orientation: ScreenOrientation,
    private val isRotated90or270: Boolean,
    private val rotationScale: Float
) : (GraphicsLayerScope) -> Unit {
    /**
     * Rotation is set on every invocation; scale is only overridden for quarter turns, leaving
     * 0°/180° at the default scale.
     */
    override fun invoke(layer: GraphicsLayerScope) {
        layer.rotationZ = orientation.degrees.toFloat()
        // For 90°/270° rotations: apply the rotation scale
        if (isRotated90or270) {
            layer.scaleX = rotationScale
            layer.scaleY = rotationScale
        }
    }
}
