/*
 * Drives a display screen. It loads a screen and its media from a repository, hands them to a
 * rendering engine, and publishes a DisplayUiState for the UI to observe. Init launches separate
 * coroutines in viewModelScope that react to local database changes, connectivity, WebSocket
 * events and restaurant data, and several of them can reinitialize the engine and replace the
 * state. A playback loop started by startDisplay steps through the engine's media: it times images
 * itself and waits on advanceToNext or a timeout for videos. The UI state, the running flag and
 * the video tracker are shared by these coroutines and the public methods, and stopDisplay and
 * onCleared reset them.
 */
package com.gardetra.tv.presentation.display

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.core.rendering.RenderingEngine
import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.MediaType
import com.gardetra.tv.domain.model.Restaurant
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.repository.IMediaRepository
import com.gardetra.tv.domain.repository.IRestaurantRepository
import com.gardetra.tv.domain.repository.IScreenRepository
import com.gardetra.tv.data.remote.websocket.WebSocketClient
import com.gardetra.tv.util.NetworkMonitor
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The members marked internal, including the repositories, config, WebSocket client, _uiState,
 * _restaurant, loadScreenData, handleScreenUpdate and fullSyncAndUpdate, are visible to any code
 * in the same module, including the collector objects that receive this instance.
 */
class DisplayViewModel @Inject constructor(
    internal val screenRepository: IScreenRepository,
    private val mediaRepository: IMediaRepository,
    internal val restaurantRepository: IRestaurantRepository,
    private val renderingEngine: RenderingEngine,
    internal val appConfig: AppConfig,
    private val networkMonitor: NetworkMonitor,
    internal val webSocketClient: WebSocketClient
) : ViewModel() {

    /**
     * Starts as Loading. Methods here replace it wholesale, or copy a Success with changed fields,
     * and the UI reads only the read-only view below.
     */
    internal val _uiState = MutableStateFlow<DisplayUiState>(DisplayUiState.Loading)
    val uiState: StateFlow<DisplayUiState> = _uiState.asStateFlow()

    /**
     * Read by updateUiState, which copies whatever value it holds at that moment into the new
     * Success state. Until something assigns it, that value is null.
     */
    internal val _restaurant = MutableStateFlow<Restaurant?>(null)

    /**
     * True from startDisplay until stopDisplay. The playback loop and the video wait poll it
     * between delays, and observeNetworkChanges checks it to skip reloading during playback.
     */
    private var isRunning = false
    /**
     * Kept so that a later startDisplay or stopDisplay can cancel the running playback loop.
     */
    private var displayJob: Job? = null

    /**
     * Holds the video the loop is waiting on. advanceToNext and stopDisplay set it to null, and
     * waitForVideoCompletion treats any change away from the awaited item as completion.
     */
    private var currentVideoMedia: MediaItem? = null
    /**
     * Measured from when waitForVideoCompletion starts polling, not from when the player actually
     * starts the video.
     */
    private val videoTimeoutMs = 300_000L // 5 minutes max for any video (safety fallback)

    /**
     * Each call only launches a coroutine and returns, so init finishes at once and the loads,
     * observers and socket connect run concurrently rather than in sequence.
     */
    init {
        loadScreenData()
        observeScreenChanges()
        observeNetworkChanges()
        observeWebSocketEvents()
        initializeWebSocket()
        syncRestaurantSettings()
        observeRestaurant()
        observeScreenHideEvents()
    }

    /**
     * Reads the configured screen once from local storage. If it is valid, this initializes the
     * engine, publishes Success and starts pending downloads. Every failure except an unconfigured
     * id falls back to Loading instead of Error.
     */
    internal fun loadScreenData() {
        viewModelScope.launch {
            try {
                val screenId = appConfig.screenId
                // An id of zero or below means no screen is configured. This is the only path here
                // that ends in Error.
                if (screenId <= 0) {
                    Timber.e("Screen ID not configured")
                    _uiState.value = DisplayUiState.Error("Screen not configured")
                    return@launch
                }

                Timber.i("=== DisplayViewModel Init: Loading screen $screenId ===")

                // Check if screen data exists in database
                val screenResult = screenRepository.getScreenWithMedia(screenId)

                // A successful read that returns null, meaning no stored screen, is handled the
                // same way as an invalid screen.
                screenResult.onSuccess { screen ->
                    if (screen != null && screen.isValid) {
                        Timber.i("✓ Screen loaded from database successfully")

                        // The engine must be initialized first, because updateUiState reads the
                        // engine's current media and index.
                        renderingEngine.initialize(screen)
                        updateUiState(screen)

                        // Download any pending media files
                        downloadPendingMedia()
                    } else {
                        Timber.w("⚠ Screen in database is invalid - will wait for sync")
                        _uiState.value = DisplayUiState.Loading
                    }
                }.onFailure { error ->
                    Timber.e("✗ Failed to load screen: ${error.message}")
                    _uiState.value = DisplayUiState.Loading
                }

            } catch (e: Exception) {
                Timber.e(e, "Exception loading screen data")
                _uiState.value = DisplayUiState.Loading
            }
        }
    }

    /**
     * Collects the screen's stream for the life of the ViewModel. debounce(300) merges bursts:
     * three writes 100 ms apart produce a single delivery, 300 ms after the last write.
     */
    private fun observeScreenChanges() {
        viewModelScope.launch {
            val screenId = appConfig.screenId
            // With no configured id, no observer is started, and this method never retries.
            if (screenId <= 0) return@launch

            // Use Flow from Room to observe changes
            screenRepository.getScreenWithMediaFlow(screenId)
                .debounce(300)
                .collect(ScreenChangesCollector(this@DisplayViewModel))
        }
    }

    /**
     * A valid screen always reinitializes the engine and replaces the state. A null or invalid
     * screen only matters while Success is showing: it gets a two-second grace period and one
     * re-read before the state becomes Error. In Loading or Error, nothing changes.
     */
    internal suspend fun handleScreenUpdate(screen: Screen?) {
        Timber.d("handleScreenUpdate: screen=${screen?.id}, isValid=${screen?.isValid}, mediaCount=${screen?.mediaItems?.size}")

        when {
            screen != null && screen.isValid -> {
                Timber.i("Room Flow: Screen valid - updating UI")
                renderingEngine.initialize(screen)
                updateUiState(screen)
            }

            _uiState.value is DisplayUiState.Success -> {
                // Screen became invalid but we're still displaying - let it continue for a bit
                Timber.w("Screen appears invalid but currently showing content - waiting...")
                // Suspends the caller for 2000 ms before the screen is checked again.
                delay(2000)

                // Check again after delay
                val retryScreen = screenRepository.getScreenWithMedia(appConfig.screenId).getOrNull()
                if (retryScreen != null && retryScreen.isValid) {
                    Timber.i("Screen is now valid after delay")
                    renderingEngine.initialize(retryScreen)
                    updateUiState(retryScreen)
                } else {
                    Timber.e("Screen is still invalid - showing error")
                    _uiState.value = DisplayUiState.Error(
                        "Screen has no media. Please add media via the web dashboard."
                    )
                }
            }

            else -> {
                // Keep current state
            }
        }
    }

    /**
     * Each connectivity emission patches isOnline only on a Success state, since Loading and Error
     * carry no such field. A true value also reconnects the socket if it is down, and reloads the
     * screen unless playback is running.
     */
    private fun observeNetworkChanges() {
        viewModelScope.launch {
            networkMonitor.isConnectedFlow.collect { isConnected ->
                val currentState = _uiState.value
                if (currentState is DisplayUiState.Success) {
                    _uiState.value = currentState.copy(isOnline = isConnected)
                }

                // Reconnect WebSocket when coming back online
                if (isConnected) {
                    if (!webSocketClient.isConnected) {
                        Timber.i("Network restored - reconnecting WebSocket")
                        webSocketClient.connect()
                    }
                    // Trigger sync on reconnection (only if not already running)
                    if (!isRunning) {
                        // Each call launches a new load coroutine, so several reconnects in a row
                        // each start their own load.
                        loadScreenData()
                    }
                }
            }
        }
    }

    /**
     * Each stream gets its own coroutine, so the three collections proceed independently and none
     * of them ends the others.
     */
    private fun observeWebSocketEvents() {
        // Observe screen updates from WebSocket
        viewModelScope.launch {
            webSocketClient.screenUpdates.collect(WebSocketScreenUpdateCollector(this@DisplayViewModel))
        }

        // Observe media updates from WebSocket
        viewModelScope.launch {
            webSocketClient.mediaUpdates.collect(WebSocketMediaUpdateCollector(this@DisplayViewModel))
        }

        // Monitor WebSocket connection state: subscribes and syncs on every connection
        viewModelScope.launch {
            webSocketClient.connectionState.collect(WebSocketConnectionCollector(this@DisplayViewModel))
        }
    }

    /**
     * Makes the first connection attempt one second after construction. Unlike
     * observeNetworkChanges, it does not check isConnected first.
     */
    private fun initializeWebSocket() {
        viewModelScope.launch {
            // Wait a bit for network to stabilize
            delay(1000)

            Timber.i("Initializing WebSocket connection...")
            webSocketClient.connect()
        }
    }

    /**
     * Sync restaurant settings for Hide Screen feature
     */
    private fun syncRestaurantSettings() {
        viewModelScope.launch {
            try {
                Timber.i("Syncing restaurant settings for Hide Screen feature")
                // A failed Result is only logged, and a thrown exception is caught below. Neither
                // path changes the UI state.
                val result = restaurantRepository.syncRestaurantSettings()
                if (result.isSuccess) {
                    Timber.i("✓ Restaurant settings synced successfully")
                } else {
                    Timber.w("⚠ Failed to sync restaurant settings: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error syncing restaurant settings")
            }
        }
    }

    /**
     * Observe Restaurant changes
     */
    private fun observeRestaurant() {
        viewModelScope.launch {
            // Runs for the life of the ViewModel. What each emitted restaurant does is left to
            // RestaurantCollector.
            restaurantRepository.getRestaurantFlow().collect(RestaurantCollector(this@DisplayViewModel))
        }
    }

    /**
     * Observe Screen Hide events from WebSocket
     */
    private fun observeScreenHideEvents() {
        viewModelScope.launch {
            // Runs for the life of the ViewModel. Hide events are handled by
            // ScreenHideEventsCollector, not by this method.
            webSocketClient.screenHideEvents.collect(ScreenHideEventsCollector(this@DisplayViewModel))
        }
    }

    /**
     * Restarts playback from wherever the engine currently points. Any earlier loop is cancelled
     * before the new one is launched, so calling this twice replaces the loop rather than adding a
     * second one.
     */
    fun startDisplay() {
        // Cancel any existing job first
        displayJob?.cancel()
        displayJob = null

        if (isRunning) {
            Timber.w("startDisplay called but already running - cancelling and restarting")
        }

        isRunning = true
        Timber.i("Display started")

        displayJob = viewModelScope.launch {
            try {
                // Each pass handles one media item. The loop ends when isRunning turns false or
                // the job is cancelled.
                while (isRunning) {
                    val currentMedia = renderingEngine.getCurrentMedia()

                    // With no media, the loop polls once per second instead of ending, so playback
                    // begins on its own once the engine has content.
                    if (currentMedia == null) {
                        // No media available, wait and retry
                        delay(1000L)
                        continue
                    }

                    // Update UI state with current media
                    val currentState = _uiState.value
                    // Only a Success state is patched. It is written only when the media id or the
                    // index differs, so repeated passes over the same item leave it untouched. In
                    // Loading or Error, media still advances but the state is not updated.
                    if (currentState is DisplayUiState.Success) {
                        val currentIndex = renderingEngine.currentIndex
                        if (currentState.currentMedia?.id != currentMedia.id ||
                            currentState.currentIndex != currentIndex) {
                            _uiState.value = currentState.copy(
                                currentMedia = currentMedia,
                                currentIndex = currentIndex
                            )
                        }
                    }

                    when (currentMedia.type) {
                        MediaType.IMAGE -> {
                            // The image stays up for the engine's duration for the current item.
                            // isRunning is checked again after the wait, so a stop during the
                            // delay does not advance the engine.
                            val duration = renderingEngine.getDurationForCurrent()
                            delay(duration)
                            if (!isRunning) break
                            renderingEngine.advance()
                        }

                        MediaType.VIDEO -> {
                            // Video advancement is handled by UI callback (advanceToNext)

                            // Track this video and wait for completion or timeout
                            currentVideoMedia = currentMedia
                            // The loop never advances videos itself. It returns when advanceToNext
                            // or stopDisplay clears the tracker, or when the timeout forces an
                            // advance, and then it reads the engine's next item.
                            waitForVideoCompletion(currentMedia)
                        }

                        else -> {
                            // Skip unsupported media types
                            delay(1000L)
                            if (!isRunning) break
                            renderingEngine.advance()
                        }
                    }
                }
            } catch (e: CancellationException) {
                Timber.i("Display loop cancelled")
                throw e // Re-throw to properly cancel the coroutine
            } finally {
                Timber.i("Display loop ended")
            }
        }
    }

    /**
     * Wait for video to complete or timeout (safety fallback)
     */
    private suspend fun waitForVideoCompletion(media: MediaItem) {
        val startTime = System.currentTimeMillis()

        // Polls every 500 ms, so completion can be noticed up to half a second late. For example,
        // a callback at 12.2 s of waiting is seen at the 12.5 s check.
        while (isRunning) {
            // Check if video was completed (currentVideoMedia would be null if advanced externally)
            if (currentVideoMedia != media) {
                Timber.d("Video completed via callback: ${media.name}")
                break
            }

            // Check for timeout
            val elapsed = System.currentTimeMillis() - startTime
            // The comparison is strictly greater, so the forced advance happens on the first check
            // after 300000 ms, at about 300.5 s.
            if (elapsed > videoTimeoutMs) {
                Timber.w("Video timeout (${videoTimeoutMs}ms), forcing advance: ${media.name}")
                renderingEngine.advance()
                // Cleared so that the tracker matches the engine, which has already been advanced.
                currentVideoMedia = null
                break
            }

            delay(500L)
        }
    }

    /**
     * Advance to the next media item and update the UI state
     */
    fun advanceToNext() {
        // Advances the engine and clears the tracker, which releases waitForVideoCompletion on its
        // next poll. If the new item is null or the state is not Success, only the engine moves.
        renderingEngine.advance()
        val newMedia = renderingEngine.getCurrentMedia()
        currentVideoMedia = null

        // Update UI state
        val state = _uiState.value
        if (state is DisplayUiState.Success && newMedia != null) {
            _uiState.value = state.copy(
                currentMedia = newMedia,
                currentIndex = renderingEngine.currentIndex
            )
        }
    }

    /**
     * isRunning is cleared first, so a loop that resumes before cancellation takes effect exits at
     * its next check. Clearing the tracker also releases a pending video wait.
     */
    fun stopDisplay() {
        Timber.i("stopDisplay() called - stopping display loop")
        isRunning = false
        currentVideoMedia = null
        displayJob?.cancel()
        displayJob = null
        Timber.i("Display stopped and job cancelled")
    }

    /**
     * Builds a fresh Success from the engine's current position, the monitor's live connectivity
     * and the stored restaurant. It replaces any existing state, including Loading or Error.
     * Callers initialize the engine with the same screen first.
     */
    private fun updateUiState(screen: Screen) {
        val currentMedia = renderingEngine.getCurrentMedia()
        val currentIndex = renderingEngine.currentIndex
        val isOnline = networkMonitor.isConnected()
        val currentRestaurant = _restaurant.value

        Timber.d("updateUiState: screen=${screen.id}, media=${currentMedia?.id}, index=$currentIndex, hidden=${screen.isHidden}")
        Timber.d("  orientation=${screen.orientation}, transition=${screen.transition.type}/${screen.transition.durationSeconds}s")
        Timber.d("  mediaCount=${screen.mediaItems.size}")

        _uiState.value = DisplayUiState.Success(
            screen = screen,
            currentMedia = currentMedia,
            currentIndex = currentIndex,
            isOnline = isOnline,
            isHidden = screen.isHidden,  // Use screen's hidden state
            restaurant = currentRestaurant
        )

        if (screen.isHidden) {
            Timber.i("Screen in HIDDEN state - displaying logo only")
        }
    }

    /**
     * Manually retry syncing screen data
     */
    fun retrySyncScreen() {
        // Unlike loadScreenData, this fetches from the backend and reports failures as Error. On
        // success it leaves the state at Loading, and the screen-flow observer is expected to
        // publish the new content.
        viewModelScope.launch {
            try {
                val screenId = appConfig.screenId
                if (screenId <= 0) {
                    _uiState.value = DisplayUiState.Error("Screen not configured")
                    return@launch
                }

                // Set loading state
                _uiState.value = DisplayUiState.Loading

                Timber.i("Retrying screen sync for screen ID: $screenId")

                // Sync screen data
                val syncResult = screenRepository.syncScreen(screenId)

                if (syncResult.isFailure) {
                    val error = syncResult.exceptionOrNull()
                    Timber.e(error, "Retry sync failed")
                    _uiState.value = DisplayUiState.Error(
                        "Failed to sync screen data: ${error?.message}. Please check network connection or reconfigure."
                    )
                    return@launch
                }

                // observeScreenChanges() will automatically update UI when data changes
                Timber.i("Retry sync succeeded - observeScreenChanges will update UI")

            } catch (e: Exception) {
                Timber.e(e, "Exception during retry sync")
                _uiState.value = DisplayUiState.Error("Failed to sync: ${e.message}")
            }
        }
    }

    /**
     * Reset configuration
     */
    fun resetConfiguration() {
        // Runs synchronously in this order: playback stops before the socket closes, then the flag
        // is cleared and the state returns to Loading. The observers launched in init keep
        // running, and the screen id is left unchanged.
        Timber.w("=== RESET CONFIGURATION CALLED ===")

        // Step 1: Stop display loop
        Timber.i("Step 1: Stopping display loop...")
        stopDisplay()
        Timber.i("Step 1 COMPLETE: Display loop stopped")

        // Step 2: Disconnect WebSocket
        Timber.i("Step 2: Disconnecting WebSocket...")
        webSocketClient.disconnect()
        Timber.i("Step 2 COMPLETE: WebSocket disconnected")

        // Step 3: Clear configuration flag
        Timber.i("Step 3: Clearing configuration flag...")
        appConfig.isConfigured = false
        Timber.i("Step 3 COMPLETE: Configuration flag cleared")

        // Step 4: Update UI state
        Timber.i("Step 4: Resetting UI state...")
        _uiState.value = DisplayUiState.Loading
        Timber.i("Step 4 COMPLETE: UI state reset to Loading")

        Timber.w("=== RESET CONFIGURATION COMPLETED ===")
    }

    /**
     * Download any pending media files (called after screen sync)
     */
    private fun downloadPendingMedia() {
        // Downloads one item at a time, awaiting each. A failed Result is counted and the loop
        // continues, while a thrown exception ends the remaining batch in the catch below. For
        // example, five pending items with one failure log Success: 4, Failed: 1.
        viewModelScope.launch {
            try {
                val pendingMedia = mediaRepository.getPendingDownloads()

                if (pendingMedia.isEmpty()) {
                    Timber.d("No pending downloads after update")
                    return@launch
                }

                Timber.i("Downloading ${pendingMedia.size} new/updated media files...")

                var successCount = 0
                var failCount = 0

                for (media in pendingMedia) {
                    val result = mediaRepository.downloadMedia(media)

                    if (result.isSuccess) {
                        successCount++
                        Timber.i("✓ Downloaded: ${media.name}")
                    } else {
                        failCount++
                        Timber.w("✗ Failed to download: ${media.name} - ${result.exceptionOrNull()?.message}")
                    }
                }

                Timber.i("Download complete - Success: $successCount, Failed: $failCount")

            } catch (e: Exception) {
                Timber.e(e, "Error downloading pending media")
            }
        }
    }

    /**
     * Fetch latest screen data from backend and update the display
     */
    internal fun fullSyncAndUpdate() {
        // Reaches the same state as a successful loadScreenData, but fetches from the backend
        // first and also subscribes the socket to the screen's media ids. Every failure only logs
        // and returns, leaving the current state and the engine untouched.
        viewModelScope.launch {
            try {
                val screenId = appConfig.screenId
                if (screenId <= 0) return@launch

                Timber.i("=== FULL SYNC AND UPDATE ===")

                // Step 1: Sync screen data from backend
                val syncResult = screenRepository.syncScreen(screenId)

                if (syncResult.isFailure) {
                    Timber.e("Sync failed: ${syncResult.exceptionOrNull()?.message}")
                    return@launch
                }

                // Step 2: Get updated screen data
                val updatedScreenResult = screenRepository.getScreenWithMedia(screenId)

                if (updatedScreenResult.isFailure) {
                    Timber.e("Failed to get screen: ${updatedScreenResult.exceptionOrNull()?.message}")
                    return@launch
                }

                // A failure was ruled out above, so null here means the repository found no
                // screen.
                val screen = updatedScreenResult.getOrNull()

                if (screen == null || !screen.isValid) {
                    Timber.e("Screen is null or invalid")
                    return@launch
                }

                // Step 3: Initialize rendering engine with new data
                renderingEngine.initialize(screen)

                // Step 4: Update UI state immediately
                updateUiState(screen)

                // Step 5: Download any pending media
                downloadPendingMedia()

                // Step 6: Subscribe to updates for new screen
                val mediaIds = screen.mediaItems.map { it.id }
                // Sends the ids of exactly the items in the screen that was just reloaded.
                webSocketClient.subscribeToMediaUpdates(mediaIds)

                Timber.i("=== FULL SYNC COMPLETE: ${screen.mediaItems.size} media items ===")

            } catch (e: Exception) {
                Timber.e(e, "Full sync failed")
            }
        }
    }

    /**
     * viewModelScope is cancelled as part of clearing, which ends the launched coroutines. The
     * explicit calls reset the playback flag and tracker, and close the socket, which that scope
     * does not close.
     */
    override fun onCleared() {
        Timber.i("DisplayViewModel onCleared - cleaning up resources")
        super.onCleared()
        stopDisplay()

        // Disconnect WebSocket
        webSocketClient.disconnect()

        Timber.i("DisplayViewModel cleanup complete")
    }
}
