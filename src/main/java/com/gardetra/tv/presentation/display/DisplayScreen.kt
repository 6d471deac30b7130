package com.gardetra.tv.presentation.display

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import coil.Coil
import coil.compose.SubcomposeAsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Size
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.MediaType
import com.gardetra.tv.domain.model.ScreenOrientation
import com.gardetra.tv.domain.model.TransitionType
import com.gardetra.tv.util.KioskModeManager
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Display screen; the back button opens a reconfigure confirmation dialog
 */
@Composable
fun DisplayScreen(
    viewModel: DisplayViewModel = hiltViewModel(),
    kioskModeManager: KioskModeManager? = null,
    onReconfigure: () -> Unit = DisplayScreenNoOp
) {
    val uiState by viewModel.uiState.collectAsState()
    var showReconfigureDialog by remember { mutableStateOf(false) }
    val reconfigureFocusRequester = remember { FocusRequester() }

    // Handle back button - show reconfigure confirmation dialog
    BackHandler(enabled = true) {
        Timber.i("BackHandler triggered in DisplayScreen - showing reconfigure confirmation")
        // Temporarily disable kiosk mode so dialog buttons are interactive
        Timber.i("Disabling kiosk mode to allow dialog interaction")
        // Kiosk mode is turned off before the dialog opens so its buttons can take input. Cancel
        // turns it back on; the Reconfigure path leaves it off.
        kioskModeManager?.disableKioskMode()
        showReconfigureDialog = true
    }

    // Display content based on UI state
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        when (val state = uiState) {
            is DisplayUiState.Loading -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(color = Color.White)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "Loading screen data...",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

            is DisplayUiState.Success -> {
                // The carousel renders once a playable item exists; until then the download
                // progress view is shown
                run {
                    // Get all media from the screen and filter for playable ones
                    // Recomputed only when an item's id, download state or local path changes
                    val playableMedia = remember(state.screen.mediaItems.map { "${it.id}-${it.downloadState}-${it.localPath}" }) {
                        val filtered = state.screen.sortedMedia.filter { it.isPlayable }
                        Timber.d("Filtered playable media: ${filtered.size} of ${state.screen.mediaItems.size} total")
                        filtered
                    }

                    // The index refers to positions in the playable list. Until enough items have
                    // downloaded to cover it, the download progress view is shown instead.
                    if (playableMedia.isNotEmpty() && state.currentIndex < playableMedia.size) {
                        // Carousel that shows the current item and pre-buffers upcoming ones
                        MediaCarouselDoubleBuffered(
                            allMedia = playableMedia,
                            currentIndex = state.currentIndex,
                            transitionType = state.screen.transition.type,
                            transitionDurationMs = state.screen.transition.durationMillis,
                            orientation = state.screen.orientation,
                            isHidden = state.isHidden,
                            onVideoComplete = {
                                viewModel.advanceToNext()
                            }
                        )
                    } else {
                        // No playable media yet (still downloading) - show a progress indicator
                        Timber.w("No playable media yet: playable=${playableMedia.size}, index=${state.currentIndex}")
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            CircularProgressIndicator(color = Color.White)
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = "Downloading media...",
                                color = Color.White,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }

                // Hidden screen overlay, drawn above the carousel
                if (state.isHidden) {
                    // Drawn after the carousel, so it covers it; the carousel also paints black
                    // while hidden.
                    HiddenScreen(state.restaurant)
                }
            }

            is DisplayUiState.Error -> {
                // Show error with option to retry or reconfigure
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = "Error",
                        color = Color.Red,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = state.message,
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                    Button(
                        onClick = {
                            viewModel.retrySyncScreen()
                        },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = Color.White
                        )
                    ) {
                        Text("Retry")
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = { onReconfigure() },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.White.copy(alpha = 0.2f),
                            contentColor = Color.White
                        )
                    ) {
                        Text("Reconfigure")
                    }
                }
            }

            else -> { /* Other states render nothing */ }
        }

        // Reconfigure confirmation dialog - rendered on top
        if (showReconfigureDialog) {
            ReconfigureOverlay(
                reconfigureButtonFocusRequester = reconfigureFocusRequester,
                onCancel = {
                    Timber.i("Cancel button clicked - re-enabling kiosk mode")
                    // Re-enable kiosk mode before closing dialog
                    kioskModeManager?.enableKioskMode()
                    showReconfigureDialog = false
                },
                onReconfigure = {
                    Timber.i("=== RECONFIGURE CLICKED - calling callback directly ===")
                    showReconfigureDialog = false
                    onReconfigure()
                }
            )
        }
    }

    // Start display updates when shown, stop them when leaving
    DisposableEffect(Unit) {
        // Unit key: display starts once when this screen enters composition and stops only when it
        // leaves.
        viewModel.startDisplay()

        DisplayScreenStopOnDispose(viewModel)
    }
}

@Composable
private fun ReconfigureOverlay(
    reconfigureButtonFocusRequester: FocusRequester,
    onCancel: () -> Unit,
    onReconfigure: () -> Unit,
) {
    // Individual focus requesters
    val cancelFocusRequester = remember { FocusRequester() }

    // Track focus states
    var cancelFocused by remember { mutableStateOf(false) }
    var reconfigureFocused by remember { mutableStateOf(false) }

    // Auto-focus Reconfigure button on dialog open
    LaunchedEffect(Unit) {
        try {
            // Waits briefly so the button is composed and attached before focus is requested; a
            // request made too early can throw, and that is caught below.
            delay(100)
            reconfigureButtonFocusRequester.requestFocus()
            Timber.i("Focus requested for Reconfigure button")
        } catch (e: Exception) {
            Timber.e(e, "Failed to request focus")
        }
    }

    val interactionSource = remember { MutableInteractionSource() }

    // Full screen dimmed background that swallows clicks
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = DisplayScreenOverlayNoOp // Consume clicks on the overlay
            ),
        contentAlignment = Alignment.Center
    ) {
        // Dialog content
        Box(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(24.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "Reconfigure Screen?",
                    color = Color.Black,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "This will stop the current display and return to screen selection.",
                    color = Color.Black.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = {
                            Timber.i("Cancel button onClick triggered")
                            onCancel()
                        },
                        modifier = Modifier
                            .focusRequester(cancelFocusRequester)
                            .onFocusChanged {
                                cancelFocused = it.isFocused
                                if (it.isFocused) {
                                    Timber.d("Cancel button focused")
                                }
                            },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (cancelFocused) Color.DarkGray else Color.Gray,
                            contentColor = Color.White
                        )
                    ) {
                        Text("Cancel")
                    }
                    Button(
                        onClick = {
                            Timber.i("Reconfigure button onClick triggered")
                            onReconfigure()
                        },
                        modifier = Modifier
                            .focusRequester(reconfigureButtonFocusRequester)
                            .onFocusChanged {
                                reconfigureFocused = it.isFocused
                                if (it.isFocused) {
                                    Timber.d("Reconfigure button focused")
                                }
                            },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (reconfigureFocused) Color(0xFFD01E50) else Color(0xFFF3265E),
                            contentColor = Color.White
                        )
                    ) {
                        Text("Reconfigure")
                    }
                }
            }
        }
    }
}

/**
 * Carousel that shows the current item and pre-buffers upcoming ones.
 * Uses AnimatedContent for transitions between items.
 *
 * transitionDurationMs is used as the exit duration,
 * the enter animation stays fixed at 200ms.
 */
@Composable
fun MediaCarouselDoubleBuffered(
    allMedia: List<MediaItem>,
    currentIndex: Int,
    transitionType: TransitionType,
    transitionDurationMs: Long,
    orientation: ScreenOrientation,
    isHidden: Boolean = false, // Renders black instead of content when true
    onVideoComplete: () -> Unit
) {
    if (allMedia.isEmpty()) return

    // Callers must keep currentIndex inside the list; DisplayScreen checks this before calling,
    // and an index that is out of range throws here.
    val currentItem = allMedia[currentIndex]

    // Normalize duration based on transition type
    val actualDurationMs = remember(transitionType, transitionDurationMs) {
        val duration = when (transitionType) {
            // A zero duration together with the NORMAL branch in createTransitionSpec makes the
            // switch an instant cut. For FADE and SLIDE a Long longer than Int can hold wraps
            // around when converted.
            TransitionType.NORMAL -> 0  // NORMAL = instant display, FADE/SLIDE use configured duration
            else -> transitionDurationMs.toInt()
        }
        Timber.d("Transition configured: type=$transitionType, duration=${duration}ms")
        duration
    }

    // Check if orientation requires rotation (90° or 270° - landscape_left or landscape_right)
    val needsRotation = orientation == ScreenOrientation.LANDSCAPE_LEFT ||
                       orientation == ScreenOrientation.LANDSCAPE_RIGHT

    // Use BoxWithConstraints to get actual screen dimensions
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Calculate scale factor to ensure content fills viewport when rotated
        val scaleFactorForRotation = if (needsRotation) {
            // Calculate scale needed to fill viewport when rotated
            val widthRatio = maxWidth / maxHeight
            // Dividing two Dp values gives a plain Float. On a 1920x1080 viewport the ratios are
            // 1.78 and 0.56, so rotated content is scaled by 1.78 to cover the screen, and the
            // overflow is clipped.
            val heightRatio = maxHeight / maxWidth
            max(widthRatio, heightRatio)
        } else {
            1f
        }

        // Apply orientation rotation around the center
        Box(
            modifier = Modifier
                .fillMaxSize() // Container fills screen, rotation only applies to content
                .clipToBounds()
                // Rotation and scale happen in the graphics layer, so layout still measures the
                // unrotated size; without the clip the scaled layer would draw past the screen.
                .graphicsLayer(DisplayScreenRotationLayer(orientation, needsRotation, scaleFactorForRotation)),
            contentAlignment = Alignment.Center
        ) {
            // Use AnimatedContent to handle the transition between items
            AnimatedContent(
                targetState = currentItem.id,
                modifier = Modifier.fillMaxSize(), // Always fill to maintain size during rotation changes
                transitionSpec = DisplayScreenTransitionSpec(transitionType, actualDurationMs),
                label = "media_transition"
            ) { targetId ->
                DisplayScreenMediaSlot(allMedia, currentItem, onVideoComplete, isHidden).invoke(this, targetId)
            }
        }
    }

    // Pre-buffer multiple images ahead in the carousel
    PreloadAheadImages(allMedia, currentIndex)

    // Pre-buffer next video for smooth transition
    PreloadNextVideo(allMedia, currentIndex)
}

/**
 * Renders an image or video item.
 */
@Composable
fun MediaRenderer(
    media: MediaItem,
    onVideoComplete: () -> Unit,
    isActive: Boolean
) {
    when (media.type) {
        MediaType.IMAGE -> {
            // Two layers: low-res cropped background + sharp fitted foreground
            ImageViewerStable(media = media)
        }
        MediaType.VIDEO -> {
            // video player with playback state control
            VideoPlayerStable(media = media, onComplete = onVideoComplete, isActive = isActive)
        }
        else -> {
            Timber.w("Unsupported media type: ${media.type}")
        }
    }
}

/**
 * Image viewer - displays only cached images (no URL fallback).
 * Shows a placeholder when the image can't be loaded.
 */
@Composable
fun ImageViewerStable(media: MediaItem) {
    val context = LocalContext.current
    // A null path becomes an empty file path, the load fails, and the error placeholder is shown.
    val file = File(media.localPath ?: "")

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        val imageRequest = ImageRequest.Builder(context)
            .data(file)
            .size(480, 270) // Keep lightweight background layer
            .precision(Precision.INEXACT)
            .allowHardware(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .crossfade(false)
            .build()

        // Background layer: low-res version cropped to fill the screen
        SubcomposeAsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                // Dimmed and over-scaled, so its edges sit past the screen.
                .graphicsLayer(ImageViewerGraphicsLayer),
            contentScale = ContentScale.Crop
        )

        // Foreground sharp version - full detail
        val sharpRequest = ImageRequest.Builder(context)
            .data(file)
            .size(Size.ORIGINAL) // Request original size
            .precision(Precision.EXACT) // Don't scale down unnecessarily
            .allowHardware(true)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .crossfade(false) // Instant display
            .build()

        // Fit shows the whole image over the cropped background, so letterbox bars show the
        // enlarged copy of the image instead of black.
        SubcomposeAsyncImage(
            model = sharpRequest,
            contentDescription = media.name,
            modifier = Modifier.fillMaxSize(),
            loading = { },
            error = {
                // Show error placeholder with icon
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = "⚠",
                            color = Color.White.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.displayLarge
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Media unavailable",
                            color = Color.White.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = media.name,
                            color = Color.White.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            },
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
fun PreloadAheadImages(allMedia: List<MediaItem>, currentIndex: Int) {
    val context = LocalContext.current
    val imageLoader = Coil.imageLoader(context)

    // Re-runs only when currentIndex changes; a new list with the same index does not preload
    // again.
    LaunchedEffect(currentIndex) {
        // Pre-buffer next 3 images - use Coil's ImageRequest
        for (offset in 1..3) {
            // Wraps past the end so preloading continues from the start of the list; with fewer
            // than four items an offset can land on the current item or repeat one already
            // enqueued. Requires a non-empty list, which MediaCarouselDoubleBuffered checks before
            // calling.
            val nextIndex = (currentIndex + offset) % allMedia.size
            val nextItem = allMedia[nextIndex]
            if (nextItem.type == MediaType.IMAGE && nextItem.localPath != null) {
                val nextRequest = ImageRequest.Builder(context)
                    .data(File(nextItem.localPath))
                    .size(Size.ORIGINAL)
                    .precision(Precision.EXACT)
                    .allowHardware(true)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
                // Fire-and-forget: results only warm Coil's caches, so the foreground request for
                // the same file can be served from memory.
                imageLoader.enqueue(nextRequest)
                Timber.d("Preloaded image +$offset ahead: ${nextItem.name}")
            }
        }
    }
}

/**
 * Pre-buffer the next video to reduce latency during transitions.
 */
@Composable
fun PreloadNextVideo(allMedia: List<MediaItem>, currentIndex: Int) {
    val context = LocalContext.current

    // Find next video (could be at any position in playlist, not just next index)
    val nextVideoIndex = remember(currentIndex, allMedia) {
        var found = -1
        // Scans every other position once and ends on the current index itself, so with a single
        // video in the list it finds that same video. With no video at all the result stays -1 and
        // nothing is pre-buffered.
        for (offset in 1..allMedia.size) {
            val index = (currentIndex + offset) % allMedia.size
            if (allMedia[index].type == MediaType.VIDEO) {
                found = index
                break
            }
        }
        found
    }

    // Pre-buffer next video if found
    if (nextVideoIndex >= 0) {
        val nextVideo = allMedia[nextVideoIndex]

        // Keyed on the video id, so moving between images that share the same next video keeps one
        // preload player alive. A new target releases the old player before the new one is built.
        DisposableEffect(nextVideo.id) {
            val preloadPlayer = ExoPlayer.Builder(context)
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                            20000,
                            60000,
                            1500,
                            3000
                        )
                        .build()
                )
                .build()

            val mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(
                Uri.fromFile(File(nextVideo.localPath ?: ""))
            )
            preloadPlayer.setMediaItem(mediaItem)
            preloadPlayer.prepare()
            // Stays prepared but does not play. It shares no state with the player that later
            // shows the video.
            preloadPlayer.playWhenReady = false // Keep paused, just buffered

            Timber.d("Pre-buffering next video: ${nextVideo.name}")

            DisplayScreenPreloadDispose(preloadPlayer, nextVideo)
        }
    }
}

/**
 * Video player that respects playback state (single player instance).
 */
@Composable
fun VideoPlayerStable(media: MediaItem, onComplete: () -> Unit, isActive: Boolean) {
    val context = LocalContext.current

    // Single player instance per media item, responds to isActive
    val exoPlayer = remember(media.id) {
        ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        20000,
                        60000,
                        1500,
                        3000
                    )
                    .build()
            )
            .build()
            .apply {
                val mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(
                    Uri.fromFile(File(media.localPath ?: ""))
                )
                setMediaItem(mediaItem)
                prepare()
                // Playback starts only once the isActive effect below sets playWhenReady. Until
                // then the video is prepared but held.
                playWhenReady = false // Start paused
                Timber.d("ExoPlayer prepared for video: ${media.name}")
            }
    }

    // Control playback state based on isActive AND preserve position
    LaunchedEffect(isActive) {
        // Runs on the first composition and again whenever isActive changes. Pausing leaves the
        // player's position where it is, so a reactivated video resumes there.
        if (isActive) {
            // Resume playback from current position (or start from beginning if first time)
            exoPlayer.playWhenReady = true
            Timber.d("Video activated: ${media.name}")
        } else {
            // Pause playback but keep the current position
            exoPlayer.playWhenReady = false
            Timber.d("Video paused (preserving position): ${media.name}")
        }
    }

    // Stable references so the listener sees the latest values without being recreated
    val onCompleteRef = rememberUpdatedState(onComplete)
    // The listener is registered once per media id, so it reads these holders instead of the
    // values captured when it was created. This lets a new callback or a new isActive take effect
    // without re-registering.
    val isActiveRef = rememberUpdatedState(isActive)

    // Listener is only recreated if media.id changes (new video)
    // The player is released with the listener when the media id changes or the slot leaves
    DisposableEffect(media.id) {
        val listener = DisplayScreenVideoListener(exoPlayer, isActiveRef, media, onCompleteRef)
        exoPlayer.addListener(listener)
        DisplayScreenVideoDispose(exoPlayer, listener, media)
    }

    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                player = exoPlayer
                useController = false  // Hide playback controls like image viewers
                // Has no visible effect while useController is false.
                controllerHideOnTouch = true  // Auto-hide controls if they appear
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

                // Black background behind the video
                setBackgroundColor(Color.Black.toArgb())
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { view ->
            // Don't release player on recomposition - just update reference if needed
            view.player = exoPlayer
        }
    )
}

/**
 * Builds the enter/exit transition for the given transition type.
 */
internal fun createTransitionSpec(
    transitionType: TransitionType,
    durationMs: Int
): ContentTransform {
    return when (transitionType) {
        TransitionType.NORMAL -> {
            // No animation - instant cut
            EnterTransition.None togetherWith ExitTransition.None
        }
        // Entering always takes a fixed 200ms; only the exit uses the configured duration.
        TransitionType.FADE -> {
            // Quick fade in, fade out over the configured duration
            fadeIn(animationSpec = tween(durationMillis = 200)) togetherWith
                fadeOut(animationSpec = tween(durationMillis = durationMs))
        }
        TransitionType.SLIDE -> {
            // Slide horizontally
            slideInHorizontally(
                animationSpec = tween(durationMillis = 200),
                initialOffsetX = DisplayScreenTransitionIdentity // Enter from right
            ) togetherWith slideOutHorizontally(
                animationSpec = tween(durationMillis = durationMs),
                targetOffsetX = DisplayScreenTransitionNegate // Exit to left
            )
        }
    }
}
