/*
 * Maps the GardeTraColors palette onto Material 3 light and dark color schemes and applies one of
 * them to a composable subtree through MaterialTheme. The darkTheme flag picks the scheme and
 * defaults to the system setting.
 */
package com.gardetra.tv.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are set here; every other dark role keeps its darkColorScheme default, so
 * containers and outlines carry no brand colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GardeTraColors.Primary,
    onPrimary = Color.White,
    secondary = GardeTraColors.Primary,
    onSecondary = Color.White,
    background = Color.Black,
    onBackground = Color.White,
    surface = Color(0xFF121212),
    onSurface = Color.White,
    error = GardeTraColors.ErrorColor
)


/**
 * Both container roles use their base color at 10% alpha, so primaryContainer is a faint rose tint
 * over whatever lies beneath it.
 */
private val LightColorScheme = lightColorScheme(
    primary = GardeTraColors.Primary,
    onPrimary = Color.White,
    primaryContainer = GardeTraColors.Primary.copy(alpha = 0.1f),
    onPrimaryContainer = GardeTraColors.OnSurface,
    secondary = GardeTraColors.Primary,
    onSecondary = Color.White,
    // Main app background
    background = GardeTraColors.SurfaceDim,
    onBackground = GardeTraColors.OnSurface,
    // Header background
    surface = GardeTraColors.Surface,
    onSurface = GardeTraColors.OnSurface,
    // Input background
    surfaceVariant = GardeTraColors.SurfaceDim,
    onSurfaceVariant = GardeTraColors.OnSurfaceVariant,
    // error
    error = GardeTraColors.ErrorColor,
    onError = Color.White,
    errorContainer = GardeTraColors.ErrorColor.copy(alpha = 0.1f),
    onErrorContainer = GardeTraColors.ErrorColor,

    // Border / Divider / Outline
    outline = GardeTraColors.Divider,
    outlineVariant = GardeTraColors.Divider.copy(alpha = 0.5f),
)

@Composable
fun GardeTraTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Here MaterialTheme.typography reads the enclosing theme's value, so typography is inherited
    // rather than customized.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = MaterialTheme.typography,
        content = content
    )
}
