package com.gardetra.tv

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.presentation.display.DisplayUiState
import com.gardetra.tv.presentation.display.DisplayViewModel
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** MainActivity, started unconfigured or configured for a screen of the sample's "demo" subdomain; closed after the test. */
class ConfiguredApp : ExternalResource() {
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var activity: MainActivity
    lateinit var viewModel: DisplayViewModel

    fun launch(screenId: Int, branchId: Int = 1) {
        // Saved before launch, so MainActivity reads a configured app when it starts.
        AppConfig(ApplicationProvider.getApplicationContext()).saveConfiguration("demo", branchId, screenId)
        start()
    }

    fun start(): MainActivity {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // onActivity runs the block on the main thread before returning, so activity and viewModel
        // are set by the time start() returns.
        scenario.onActivity {
            activity = it
            viewModel = ViewModelProvider(it)[DisplayViewModel::class.java]
        }
        return activity
    }

    /**
     * Null whenever the display state is anything other than Success.
     */
    val success get() = viewModel.uiState.value as? DisplayUiState.Success

    /** Id of the media item playing now. */
    fun current(): Int? = success?.currentMedia?.id

    override fun after() {
        // A test may fail before start() runs; reading the uninitialized lateinit would throw and
        // hide that failure.
        if (::scenario.isInitialized) scenario.close()
    }
}

/** Waits, with the main looper running, until [text] is on screen. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000, substring: Boolean = false) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * Runs the main looper, and the clock by [stepMs] a pass, until [condition] holds; with [compose]
 * its frame clock keeps pace, so composition follows.
 */
fun awaitMain(timeoutMs: Long = 15_000, stepMs: Long = 0, compose: ComposeTestRule? = null, condition: () -> Boolean) {
    // The timeout uses wall-clock time, because idleFor moves only the looper's virtual clock.
    val end = System.currentTimeMillis() + timeoutMs
    val looper = shadowOf(Looper.getMainLooper())
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached in ${timeoutMs}ms" }
        // With stepMs 0, only tasks already due run; delayed tasks never come due unless a step
        // advances the clock.
        if (stepMs > 0) looper.idleFor(java.time.Duration.ofMillis(stepMs)) else looper.idle()
        // Advances at least one 16 ms frame even when stepMs is 0, so recomposition still happens.
        compose?.mainClock?.advanceTimeBy(stepMs.coerceAtLeast(16))
        // Gives background threads, such as network calls to the stub, real time to progress
        // between passes.
        Thread.sleep(10)
    }
}

/** Runs the main looper and the app's clock for [durationMs] in 100 ms steps; [invariant] must hold throughout. */
fun holdMain(durationMs: Long, compose: ComposeTestRule? = null, invariant: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    // Only whole 100 ms steps run; for example, 250 ms gives two steps, and 50 ms gives none, so
    // the invariant is never checked.
    repeat((durationMs / 100).toInt()) {
        looper.idleFor(java.time.Duration.ofMillis(100))
        compose?.mainClock?.advanceTimeBy(100)
        check(invariant()) { "invariant broken after ${it * 100} ms" }
        Thread.sleep(10)
    }
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size
