/*
 * Hosts the app's only screen, choosing between onboarding and the display depending on whether
 * the app is configured. onCreate builds a KioskModeManager, starts WatchdogService as a
 * foreground service, runs appUpdater.checkAndUpdate() in lifecycleScope, and sets up Compose
 * content. The lifecycle callbacks and the composition both switch kiosk mode: onResume follows
 * appConfig.isConfigured, while composition follows its own remembered flag. onPause and onResume
 * share wasPaused, which decides whether the WebSocket is rebuilt or only checked.
 */
package com.gardetra.tv

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.data.remote.update.AppUpdater
import com.gardetra.tv.data.remote.websocket.WebSocketClient
import com.gardetra.tv.presentation.display.DisplayScreen
import com.gardetra.tv.presentation.onboarding.OnboardingScreenNew
import com.gardetra.tv.presentation.theme.GardeTraTheme
import com.gardetra.tv.service.watchdog.WatchdogService
import com.gardetra.tv.util.KioskModeManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var appUpdater: AppUpdater

    @Inject
    lateinit var webSocketClient: WebSocketClient

    /**
     * Built by hand in onCreate rather than injected, so it must not be touched before onCreate
     * runs; onResume always comes after onCreate, so its use there is covered.
     */
    lateinit var kioskModeManager: KioskModeManager

    /**
     * Set in onPause and cleared at the end of onResume, so it is true only for the one onResume
     * that follows a pause; the first resume after onCreate sees false.
     */
    private var wasPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.i("MainActivity created")

        // Initialize kiosk mode manager (but don't enable yet)
        kioskModeManager = KioskModeManager(this)
        Timber.d("Kiosk mode manager initialized (not enabled yet)")

        // Start watchdog service
        val watchdogIntent = Intent(this, WatchdogService::class.java)
        startForegroundService(watchdogIntent)

        // Check for updates in background
        lifecycleScope.launch {
            // Only three result kinds are logged, and the else branch ignores any others; all
            // three only log here, so a failed check never stops startup.
            when (val result = appUpdater.checkAndUpdate()) {
                is AppUpdater.UpdateResult.UpdateDownloaded -> {
                    Timber.i("Update downloaded - install prompt shown")
                }
                is AppUpdater.UpdateResult.NoUpdateAvailable -> {
                    Timber.d("App is up to date")
                }
                is AppUpdater.UpdateResult.Error -> {
                    Timber.w("Update check failed: ${result.message}")
                }
                else -> {}
            }
        }

        setContent {
            GardeTraTheme {
                // Check if configured
                val configuredState = appConfig.isConfigured
                Timber.d("=== MainActivity setContent RECOMPOSING ===")
                Timber.d("  configuredState from AppConfig: $configuredState")

                // remember without keys keeps the value read at first composition, so a later
                // change in appConfig does not reset this flag; onboarding sets it directly, and
                // reconfiguring restarts the process instead.
                var isConfigured by remember { mutableStateOf(configuredState) }
                Timber.d("  isConfigured state variable: $isConfigured")
                Timber.d("  Will show: ${if (isConfigured) "DisplayScreen" else "OnboardingScreen"}")

                // Each LaunchedEffect(Unit) runs when its branch enters composition, so the flip
                // from onboarding to display launches enableKioskMode once, and a recomposition
                // within the same branch does not launch it again.
                if (isConfigured) {
                    // Enable kiosk mode for display screen
                    LaunchedEffect(Unit) {
                        Timber.i("Enabling kiosk mode for display screen")
                        kioskModeManager.enableKioskMode()
                    }

                    // The inner theme call overrides the outer default, giving the display a dark
                    // scheme and onboarding a light one (darkTheme = false).
                    GardeTraTheme(darkTheme = true) {
                        Surface(
                            modifier = Modifier.fillMaxSize(),
                            color = MaterialTheme.colorScheme.background
                        ) {
                            // onReconfigure clears the stored configuration, starts the launch
                            // activity as a new task, then finishes and calls System.exit(0), so
                            // the new process reads AppConfig from scratch and the remembered flag
                            // starts false.
                            DisplayScreen(
                                kioskModeManager = kioskModeManager,
                                onReconfigure = {
                                    Timber.i("=== RECONFIGURE: Clearing config and restarting app ===")
                                    appConfig.clearConfiguration()

                                    // Restart the app to reload AppConfig state
                                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                                    intent?.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                    startActivity(intent)
                                    finish()
                                    System.exit(0)
                                }
                            )
                        }
                    }
                } else {
                    // Disable kiosk mode for onboarding to allow setup
                    LaunchedEffect(Unit) {
                        Timber.i("Disabling kiosk mode for onboarding screen")
                        kioskModeManager.disableKioskMode()
                    }

                    GardeTraTheme(darkTheme = false) {
                        Surface(
                            modifier = Modifier.fillMaxSize(),
                            color = MaterialTheme.colorScheme.background
                        ) {
                            // onComplete only flips the local flag; the display branch and its
                            // kiosk effect then take over on the next recomposition.
                            OnboardingScreenNew(
                                onComplete = {
                                    Timber.i("Onboarding completed, switching to display screen")
                                    isConfigured = true
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
        Timber.i("MainActivity paused (screen off or backgrounded)")
    }

    override fun onResume() {
        super.onResume()
        Timber.i("MainActivity resumed (wasPaused=$wasPaused)")

        // Match kiosk mode to the configuration state
        val isConfigured = appConfig.isConfigured
        // Here the stored appConfig value decides the mode, not the composed flag, so after
        // onboarding this follows appConfig.isConfigured. Example: pause then resume while
        // configured calls forceReconnect; a first resume with wasPaused false calls
        // ensureConnected.
        if (isConfigured) {
            Timber.d("onResume: Configured, ensuring kiosk mode enabled")
            kioskModeManager.enableKioskMode()

            // If we were paused (screen was off), force immediate reconnect
            if (wasPaused) {
                Timber.i("=== Screen was off - forcing WebSocket reconnect ===")
                webSocketClient.forceReconnect()
            } else {
                // Normal resume - just check connection
                Timber.i("=== Ensuring WebSocket connection ===")
                webSocketClient.ensureConnected()
            }
        } else {
            Timber.d("onResume: Not configured, ensuring kiosk mode disabled")
            kioskModeManager.disableKioskMode()
        }

        // Reset last, so that both WebSocket branches above read the value onPause left.
        wasPaused = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.w("MainActivity destroyed")
    }
}
