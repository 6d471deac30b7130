/*
 * End-to-end onboarding in MainActivity against the StubRule server. It covers the subdomain step,
 * the branch list and the screen list, then saving the choice into AppConfig so the display takes
 * over. A second test walks back through the same steps; each back press returns one step until
 * the activity finishes.
 */
package com.gardetra.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OnboardingJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun subdomainBranchScreenConfiguresAndShowsDisplay() {
        // The only text field takes the subdomain, and Conectar submits it.
        compose.onNode(hasSetTextAction()).performTextInput("demo")
        compose.onNodeWithText("Conectar").performClick()
        compose.waitForText("Downtown")
        compose.onNodeWithText("Airport").assertExists()

        compose.onNodeWithText("Downtown").performClick()
        compose.waitForText("Menu Board")
        compose.onNodeWithText("Drive-Thru").assertExists()
        // Each screen row shows its media count.
        compose.onNodeWithText("3 media").assertExists()

        compose.onNodeWithText("Menu Board").performClick()
        val config = compose.activity.appConfig
        // Picking a screen saves the screen, branch and subdomain. The screen list is then
        // replaced by the display.
        awaitMain { config.isConfigured }
        assertEquals(11, config.screenId)
        assertEquals(1, config.branchId)
        assertEquals("demo", config.subdomain)
        compose.waitUntil(30_000) { compose.onAllNodesWithTextCount("Choose a screen") == 0 }
    }

    @Test
    fun backStepsFromScreensToBranchesToSubdomain() {
        compose.onNode(hasSetTextAction()).performTextInput("demo")
        compose.onNodeWithText("Conectar").performClick()
        compose.waitForText("Downtown")
        compose.onNodeWithText("Airport").performClick()
        compose.waitForText("Gate Screen")

        // Each back press goes one step back; from the subdomain step it finishes the activity.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("Downtown")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("Enter Subdomain")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(compose.activity.isFinishing)
    }
}
