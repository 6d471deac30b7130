/*
 * Drives SetupViewModel on a MainActivity launched unconfigured against the stub server. It checks
 * the validation messages, what gets saved to the app's config, and how a setup run ends. Each
 * test gets StubRule's fresh server and sample data, then ConfiguredApp's activity.
 */
package com.gardetra.tv

import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.presentation.setup.SetupUiState
import com.gardetra.tv.presentation.setup.SetupViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SetupViewModelTest {
    /**
     * Order 0 makes the stub the outer rule, so the server is up before the activity launches and
     * closes only after the activity does.
     */
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val app = ConfiguredApp()

    private lateinit var activity: MainActivity
    private lateinit var viewModel: SetupViewModel

    @Before
    fun start() {
        activity = app.start()
        viewModel = ViewModelProvider(activity)[SetupViewModel::class.java]
    }

    private fun settled(): SetupUiState {
        // In-between states keep the wait going. The clock moves 100 ms a pass, and after 30 s of
        // wall-clock time check throws.
        awaitMain(timeoutMs = 30_000, stepMs = 100) { viewModel.uiState.value.let { it is SetupUiState.Error || it is SetupUiState.Completed } }
        return viewModel.uiState.value
    }

    @Test
    fun subdomainIsValidatedThenSavedAndBranchListingIsNotSupported() {
        viewModel.validateSubdomain(" ")
        assertEquals(SetupUiState.Error("Please enter a subdomain"), viewModel.uiState.value)
        viewModel.validateSubdomain("demo.net")
        assertEquals(SetupUiState.Error("Subdomain can only contain letters, numbers, and hyphens"), viewModel.uiState.value)
        viewModel.validateSubdomain("demo-2")
        assertTrue((settled() as SetupUiState.Error).message.contains("API does not support branch listing"))
        // The subdomain stays saved even though setup ends in Error.
        assertEquals("demo-2", activity.appConfig.subdomain)
        viewModel.resetError()
        assertEquals(SetupUiState.Initial, viewModel.uiState.value)
    }

    @Test
    fun manualConfigurationSavesSyncsAndDownloads() {
        viewModel.manualConfiguration("", 1, 11)
        assertEquals(SetupUiState.Error("Subdomain cannot be empty"), viewModel.uiState.value)
        viewModel.manualConfiguration("demo", 1, 0)
        assertEquals(SetupUiState.Error("Branch ID and Screen ID must be positive numbers"), viewModel.uiState.value)

        viewModel.manualConfiguration("demo", 1, 11)
        assertEquals(SetupUiState.Completed, settled())
        assertTrue(activity.appConfig.isConfigured)
        assertEquals(11, activity.appConfig.screenId)
        assertEquals(3, File(activity.filesDir, "media").list()!!.size)
    }

    @Test
    fun manualConfigurationReportsFailedSyncAndFailedDownloads() {
        viewModel.manualConfiguration("demo", 1, 99)
        assertTrue((settled() as SetupUiState.Error).message.startsWith("Configuration saved but failed to sync screen data"))

        // Edits the served data in place so that a media item of branch 0's third screen names
        // missing.png, which the test expects the /files/ route not to find.
        stub.screen(0, 2).getAsJsonArray("media")[0].asJsonObject.addProperty("file", "missing.png")
        // Returns the state to Initial so that settled() cannot stop on the earlier sync Error.
        viewModel.resetError()
        viewModel.manualConfiguration("demo", 1, 13)
        assertEquals(
            SetupUiState.Error("Failed to download media files. Please check network connection and try again."),
            settled()
        )
    }
}
