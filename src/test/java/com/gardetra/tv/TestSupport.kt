package com.gardetra.tv

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf

/** Waits, with the main looper running, until [text] is on screen. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}

/** Runs the main looper, and the clock by [stepMs] a pass, until [condition] holds. */
fun awaitMain(timeoutMs: Long = 15_000, stepMs: Long = 0, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val looper = shadowOf(Looper.getMainLooper())
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached in ${timeoutMs}ms" }
        if (stepMs > 0) looper.idleFor(java.time.Duration.ofMillis(stepMs)) else looper.idle()
        Thread.sleep(10)
    }
}
