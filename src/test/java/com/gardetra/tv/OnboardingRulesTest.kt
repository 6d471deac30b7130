/*
 * Tests OnboardingViewModel's error, back and resume rules directly through its state, with its UI
 * running in an activity started by ConfiguredApp. errorFor submits a subdomain and reads the
 * message left on the subdomain step, so each failure is judged by what the user sees next.
 */
package com.gardetra.tv

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.presentation.onboarding.OnboardingUiState
import com.gardetra.tv.presentation.onboarding.OnboardingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OnboardingRulesTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 2)
    val app = ConfiguredApp()

    /**
     * The view model comes from the started activity's store, so it is the same one its UI uses.
     */
    private fun launch(): OnboardingViewModel = ViewModelProvider(app.start())[OnboardingViewModel::class.java]

    private fun errorFor(viewModel: OnboardingViewModel, subdomain: String): String? {
        viewModel.loadBranches(subdomain)
        awaitMain { viewModel.uiState.value is OnboardingUiState.EnterSubdomain }
        return (viewModel.uiState.value as OnboardingUiState.EnterSubdomain).errorMessage
    }

    @Test
    fun failuresReturnToTheSubdomainStepWithTheirMessage() {
        val viewModel = launch()
        // Each subdomain leads to a different failure: an HTTP status, an empty list or a network
        // error. Each ends on the subdomain step with its own message.
        assertEquals("Unable to load branches (404).", errorFor(viewModel, "unknown"))
        assertEquals("No branches found.", errorFor(viewModel, "empty"))
        assertTrue(errorFor(viewModel, "nowhere")!!.startsWith("Network error: "))
        // The network message must also appear on screen.
        compose.waitForText("Network error: ", substring = true)
    }

    @Test
    fun backWhileBranchesLoadLeavesAPlainSubdomainStep() {
        val viewModel = launch()
        viewModel.loadBranches("demo")
        Thread.sleep(1_000) // the branches arrive and wait on the main looper, which has not run them
        // Back is handled while loading. The branch result that arrives afterwards must not move
        // the state past a plain subdomain step with no error.
        assertTrue(viewModel.onBackPressed())
        holdMain(2_000, compose) { viewModel.uiState.value == OnboardingUiState.EnterSubdomain() }
    }

    @Test
    fun emptySubdomainCannotBeSubmitted() {
        launch()
        compose.waitForText("Enter Subdomain")
        // With no subdomain typed, the submit button stays disabled.
        compose.onNodeWithText("Conectar").assertIsNotEnabled()
    }

    @Test
    fun savedSubdomainAndBranchResumeAtTheScreenList() {
        // These values are saved before launch, so the view model finds a subdomain and branch at
        // start and goes straight to the screen list.
        AppConfig(ApplicationProvider.getApplicationContext()).apply {
            setSubdomain("demo")
            branchId = 2
        }
        val viewModel = launch()
        awaitMain { viewModel.uiState.value is OnboardingUiState.SelectScreen }
        assertEquals("Airport", (viewModel.uiState.value as OnboardingUiState.SelectScreen).branchName)
        compose.waitForText("Gate Screen")
    }
}
