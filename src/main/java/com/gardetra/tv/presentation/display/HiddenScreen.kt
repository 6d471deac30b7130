/*
 * Renders a full-screen white placeholder for a hidden display, with content chosen from the
 * restaurant passed in. A restaurant with a logo gets its image, loaded from a cached file if one
 * exists and otherwise from the remote URL. While the image loads a spinner shows, and if loading
 * fails the restaurant name shows instead. A restaurant without a logo shows only its name. With
 * no restaurant, a spinner shows until a local flag, set by a three-second timer and cleared when
 * a restaurant arrives, switches it to a "Screen Hidden" message.
 */
package com.gardetra.tv.presentation.display

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.gardetra.tv.domain.model.Restaurant
import java.io.File
import kotlinx.coroutines.delay

/**
 * Screen shown when the display is hidden
 */
@Composable
fun HiddenScreen(
    restaurant: Restaurant?
) {
    // Fallback state to prevent infinite spinner
    var showFallback by remember { mutableStateOf(false) }

    // Keyed on Unit, this timer starts once when the screen enters composition and is not
    // restarted when the restaurant changes.
    LaunchedEffect(Unit) {
        delay(3000) // 3s max loading time
        showFallback = true
    }

    // Reruns on each new restaurant value; a non-null one clears the flag, so if it later becomes
    // null again the spinner shows, because the Unit-keyed timer has already finished.
    LaunchedEffect(restaurant) {
        if (restaurant != null) {
            showFallback = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Only this branch loads an image; the else-if branch below covers a restaurant whose
        // hasLogo is false.
        if (restaurant != null && restaurant.hasLogo) {
            // Prefer the cached logo file over the remote URL
            val cachedLogoPath = restaurant.cachedLogoPath
            // The model is a File when a cached path exists and the logo URL otherwise, so one
            // image call serves both sources.
            SubcomposeAsyncImage(
                model = if (cachedLogoPath != null) File(cachedLogoPath) else restaurant.logoUrl,
                contentDescription = "Restaurant Logo",
                modifier = Modifier
                    .fillMaxSize(0.4f)
                    .padding(48.dp),
                loading = {
                    CircularProgressIndicator(
                        modifier = Modifier.size(64.dp),
                        color = Color.Gray
                    )
                },
                error = {
                    Text(
                        text = restaurant.name,
                        style = MaterialTheme.typography.displayLarge,
                        color = Color.Black,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(32.dp)
                    )
                },
                contentScale = ContentScale.Fit
            )
        } else if (restaurant != null) {
            // Same styling as the image error slot, so a missing logo and a failed load look
            // alike.
            Text(
                text = restaurant.name,
                style = MaterialTheme.typography.displayLarge,
                color = Color.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(32.dp)
            )
        } else {
            // The flag is read only here, when no restaurant is present: false means still
            // waiting, true means the timer ran out.
            if (showFallback) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Screen Hidden",
                        style = MaterialTheme.typography.displayMedium,
                        color = Color.Black.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(32.dp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "This screen is currently hidden",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.Black.copy(alpha = 0.5f),
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(64.dp),
                    color = Color.Gray
                )
            }
        }
    }
}
