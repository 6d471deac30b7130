/*
 * Runs the device's first-run setup as a sequence of SetupUiState values published through one
 * StateFlow. A valid subdomain is stored, and the branch step then reports that branch and screen
 * IDs must come from an administrator. selectBranch and selectScreen act only when the current
 * state is the matching selection state. selectScreen and manualConfiguration both save the
 * configuration, sync the screen from the API and download each pending media item in turn, ending
 * in Completed or Error, while resetError puts the flow back at Initial.
 */
package com.gardetra.tv.presentation.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.domain.model.Branch
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.repository.IBranchRepository
import com.gardetra.tv.domain.repository.IMediaRepository
import com.gardetra.tv.domain.repository.IScreenRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for Setup screen.
 * Manages setup flow and initialization.
 */
@HiltViewModel
class SetupViewModel @Inject constructor(
    private val branchRepository: IBranchRepository,
    private val screenRepository: IScreenRepository,
    private val mediaRepository: IMediaRepository,
    private val appConfig: AppConfig
) : ViewModel() {

    /**
     * Every method replaces the whole value instead of mutating it; starting at Initial means the
     * selection methods ignore calls until a matching selection state has been set.
     */
    private val _uiState = MutableStateFlow<SetupUiState>(SetupUiState.Initial)
    /**
     * StateFlow conflates quick successive writes, so a collector may never see a short-lived
     * state such as LoadingBranches before it is overwritten.
     */
    val uiState: StateFlow<SetupUiState> = _uiState.asStateFlow()

    /**
     * Validates and saves subdomain, then proceeds to branch selection.
     */
    fun validateSubdomain(subdomain: String) {
        // isBlank catches both empty and whitespace-only input, e.g. "  ", before the pattern is
        // tried.
        if (subdomain.isBlank()) {
            _uiState.value = SetupUiState.Error("Please enter a subdomain")
            return
        }

        // Basic validation
        val subdomainPattern = Regex("^[a-zA-Z0-9-]+$")
        // The pattern needs at least one character and accepts only ASCII letters, digits and
        // hyphens anywhere, so "my-shop" passes while "my.shop" or "shop " fails; the value is
        // saved only after passing.
        if (!subdomainPattern.matches(subdomain)) {
            _uiState.value = SetupUiState.Error("Subdomain can only contain letters, numbers, and hyphens")
            return
        }

        // Save subdomain
        appConfig.setSubdomain(subdomain)

        // Proceed to branch selection
        fetchBranches(subdomain)
    }

    /**
     * Branch listing is not supported, so this only tells the user to obtain
     * the branch ID and screen ID from an administrator.
     */
    private fun fetchBranches(subdomain: String) {
        // Running in viewModelScope ties the work to this ViewModel, so it is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            _uiState.value = SetupUiState.LoadingBranches

            try {
                // This step always finishes in Error with the administrator message, so the user
                // goes on by entering IDs through manualConfiguration.
                _uiState.value = SetupUiState.Error(
                    "Please contact administrator for branch ID and screen ID setup. " +
                            "API does not support branch listing."
                )
            } catch (e: Exception) {
                Timber.e(e, "Error fetching branches")
                _uiState.value = SetupUiState.Error(
                    e.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Selects a branch and fetches available screens for that branch.
     */
    fun selectBranch(branch: Branch) {
        // The state is captured before launching; any call made while the state is not
        // BranchSelection, such as during loading or after an error, returns without effect.
        val currentState = _uiState.value
        if (currentState !is SetupUiState.BranchSelection) return

        viewModelScope.launch {
            // The screen keeps its branch data while loading, because only isLoadingScreens changes.
            _uiState.value = currentState.copy(isLoadingScreens = true)

            try {
                // Fetch screens for the selected branch
                val result = branchRepository.getScreensForBranch(branch.id)

                // fold turns the Result into one of three outcomes: an empty list becomes Error, a
                // non-empty list becomes ScreenSelection, and a failure becomes Error with the
                // exception message or a fallback text.
                result.fold(
                    onSuccess = { screens ->
                        if (screens.isEmpty()) {
                            _uiState.value = SetupUiState.Error(
                                "No screens found for this branch"
                            )
                        } else {
                            // Subdomain comes from the captured snapshot, so it is whatever
                            // BranchSelection held when the call started.
                            _uiState.value = SetupUiState.ScreenSelection(
                                subdomain = currentState.subdomain,
                                selectedBranch = branch,
                                screens = screens
                            )
                        }
                    },
                    onFailure = { error ->
                        _uiState.value = SetupUiState.Error(
                            error.message ?: "Failed to load screens"
                        )
                    }
                )
            } catch (e: Exception) {
                // Handles exceptions thrown outside the returned Result, which fold alone would
                // not see.
                Timber.e(e, "Error fetching screens")
                _uiState.value = SetupUiState.Error(
                    e.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Selects a screen and completes the initial setup.
     * After screen selection:
     * 1. Save configuration (branchId, screenId)
     * 2. Sync screen data from API
     * 3. Download pending media files
     */
    fun selectScreen(screen: Screen) {
        // Same guard as selectBranch, using ScreenSelection, whose saved branch supplies branchId
        // below.
        val currentState = _uiState.value
        if (currentState !is SetupUiState.ScreenSelection) return

        viewModelScope.launch {
            // isSaving=true keeps the screen list visible while saving, syncing and downloading
            // run.
            _uiState.value = currentState.copy(isSaving = true)

            try {
                // Step 1: Save configuration
                appConfig.saveConfiguration(
                    subdomain = currentState.subdomain,
                    branchId = currentState.selectedBranch.id,
                    screenId = screen.id
                )

                Timber.i("Configuration saved: subdomain=${currentState.subdomain}, " +
                        "branch=${currentState.selectedBranch.id}, screen=${screen.id}")

                // Step 2: Sync screen data from API
                Timber.d("Syncing screen data from API...")
                // Configuration is stored before this sync, so a sync failure leaves the new IDs
                // saved, as the error text tells the user.
                val syncResult = screenRepository.syncScreen(screen.id)

                if (syncResult.isFailure) {
                    val error = syncResult.exceptionOrNull()
                    Timber.e(error, "Failed to sync screen data")
                    _uiState.value = SetupUiState.Error(
                        "Configuration saved but failed to sync screen data: ${error?.message}"
                    )
                    // return@launch ends only this coroutine, skipping downloads and completion.
                    return@launch
                }

                Timber.i("Screen data synced successfully")

                // Step 3: Download media files
                Timber.d("Downloading media files...")
                // Writes the same snapshot-based state as the earlier isSaving assignment.
                _uiState.value = currentState.copy(isSaving = true)

                // An empty list skips the loop, leaves both counts at zero and leads straight to
                // Completed.
                val mediaToDownload = mediaRepository.getPendingDownloads()

                Timber.d("Found ${mediaToDownload.size} media files to download")

                var successCount = 0
                var failedCount = 0

                // Downloads run one after another in this coroutine; a failed Result is counted
                // and logged rather than thrown.
                for (media in mediaToDownload) {
                    val mediaDownloadResult = mediaRepository.downloadMedia(media)
                    if (mediaDownloadResult.isSuccess) {
                        successCount++
                        Timber.d("Downloaded: ${media.name}")
                    } else {
                        failedCount++
                        Timber.w("Failed to download: ${media.name} - ${mediaDownloadResult.exceptionOrNull()?.message}")
                    }
                }

                Timber.i("Download complete - Success: $successCount, Failed: $failedCount")

                // Only total failure blocks completion: 3 pending with 1 success and 2 failures
                // still reaches Completed, while 0 successes and 2 failures shows Error.
                if (failedCount > 0 && successCount == 0) {
                    // All downloads failed
                    _uiState.value = SetupUiState.Error(
                        "Failed to download media files. Please check network connection and try again."
                    )
                    return@launch
                }

                // Step 4: Mark setup complete
                _uiState.value = SetupUiState.Completed

            } catch (e: Exception) {
                // Exceptions from saving, syncing or downloading land here, and the configuration
                // may already be stored by then.
                Timber.e(e, "Error saving configuration")
                _uiState.value = SetupUiState.Error(
                    e.message ?: "Failed to save configuration"
                )
            }
        }
    }

    /**
     * Manual configuration entry when no branches are available.
     * Still syncs screen data and downloads media.
     */
    fun manualConfiguration(subdomain: String, branchId: Int, screenId: Int) {
        // Unlike validateSubdomain, the manual path checks only for blank input and does not apply
        // the character pattern.
        if (subdomain.isBlank()) {
            _uiState.value = SetupUiState.Error("Subdomain cannot be empty")
            return
        }

        // Zero is rejected as well as negatives, e.g. branchId 0 or screenId -1 gives this error
        // before anything is saved.
        if (branchId <= 0 || screenId <= 0) {
            _uiState.value = SetupUiState.Error("Branch ID and Screen ID must be positive numbers")
            return
        }

        viewModelScope.launch {
            // A generic Loading state with text is used here because there is no selection state
            // to flag as saving.
            _uiState.value = SetupUiState.Loading("Saving configuration and syncing screen data...")

            try {
                // Step 1: Save configuration
                appConfig.saveConfiguration(
                    subdomain = subdomain,
                    branchId = branchId,
                    screenId = screenId
                )

                Timber.i("Configuration saved: subdomain=$subdomain, branch=$branchId, screen=$screenId")

                // Step 2: Sync screen data from API
                Timber.d("Syncing screen data from API...")
                // Syncs with the entered screenId directly; nothing here checks that it belongs to
                // branchId.
                val syncResult = screenRepository.syncScreen(screenId)

                if (syncResult.isFailure) {
                    val error = syncResult.exceptionOrNull()
                    Timber.e(error, "Failed to sync screen data")
                    _uiState.value = SetupUiState.Error(
                        "Configuration saved but failed to sync screen data: ${error?.message}. " +
                                "Please check network connection and try restarting the app."
                    )
                    return@launch
                }

                Timber.i("Screen data synced successfully")

                // Step 3: Download media files
                Timber.d("Downloading media files...")
                // Replacing the Loading message updates the progress text shown between sync and
                // downloads.
                _uiState.value = SetupUiState.Loading("Downloading media files...")

                val mediaToDownload = mediaRepository.getPendingDownloads()

                Timber.d("Found ${mediaToDownload.size} media files to download")

                var successCount = 0
                var failedCount = 0

                for (media in mediaToDownload) {
                    val mediaDownloadResult = mediaRepository.downloadMedia(media)
                    if (mediaDownloadResult.isSuccess) {
                        successCount++
                        Timber.d("Downloaded: ${media.name}")
                    } else {
                        failedCount++
                        Timber.w("Failed to download: ${media.name} - ${mediaDownloadResult.exceptionOrNull()?.message}")
                    }
                }

                Timber.i("Download complete - Success: $successCount, Failed: $failedCount")

                // Same rule as selectScreen: any single success lets setup complete despite other
                // failures.
                if (failedCount > 0 && successCount == 0) {
                    // All downloads failed
                    _uiState.value = SetupUiState.Error(
                        "Failed to download media files. Please check network connection and try again."
                    )
                    return@launch
                }

                // Step 4: Mark setup complete
                _uiState.value = SetupUiState.Completed

            } catch (e: Exception) {
                // As in selectScreen, reaching here can leave the configuration already saved.
                Timber.e(e, "Error during setup")
                _uiState.value = SetupUiState.Error(
                    e.message ?: "Failed to complete setup"
                )
            }
        }
    }

    /**
     * Returns to Initial from any state, including a selection or Completed; configuration already
     * written to appConfig is left as it is.
     */
    fun resetError() {
        _uiState.value = SetupUiState.Initial
    }
}
