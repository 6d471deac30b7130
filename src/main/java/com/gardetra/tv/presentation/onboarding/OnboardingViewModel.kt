package com.gardetra.tv.presentation.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.data.remote.api.GardeTraApiService
import com.gardetra.tv.domain.repository.IScreenRepository

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * ViewModel for Onboarding screen.
 * Implements sequential flow: Subdomain → Branches → Screens → Setup complete.
 */
class OnboardingViewModel @Inject constructor(
    private val apiService: GardeTraApiService,
    private val screenRepository: IScreenRepository,
    private val appConfig: AppConfig
) : ViewModel() {

    /**
     * Onboarding starts at subdomain entry with no error message.
     */
    private val _uiState = MutableStateFlow<OnboardingUiState>(OnboardingUiState.EnterSubdomain())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    // Mutex to prevent concurrent operations
    private val operationMutex = Mutex()
    private var currentJob: Job? = null

    // Store current state for back navigation
    private var currentSubdomain: String = ""
    private var currentBranches: List<BranchItem> = emptyList()
    /**
     * -1 means no branch is chosen. Every check in this class tests for > 0.
     */
    private var currentBranchId: Int = -1
    private var currentBranchName: String = ""
    private var currentScreens: List<ScreenItem> = emptyList()

    init {
        // Restore state if returning from display
        restoreStateIfReturningFromDisplay()
    }

    /**
     * Check if we should restore the state (typically when returning from display).
     */
    private fun restoreStateIfReturningFromDisplay() {
        val savedSubdomain = appConfig.subdomain
        val savedBranchId = appConfig.branchId

        // Both values must be present to restore state. Branch ids are only treated as valid when
        // greater than zero, so -1 or 0 means nothing is saved.
        if (!savedSubdomain.isNullOrBlank() && savedBranchId > 0) {
            Timber.i("=== Restoring state: subdomain=$savedSubdomain, branchId=$savedBranchId ===")
            currentSubdomain = savedSubdomain
            currentBranchId = savedBranchId
            // This runs from init, so a returning user sees LoadingBranches immediately instead of
            // the empty subdomain form.
            loadBranches(savedSubdomain)
        } else {
            Timber.d("No previous state to restore, starting fresh")
        }
    }

    /**
     * Load branches for a subdomain.
     * This function is cancellable and prevents concurrent execution.
     */
    fun loadBranches(subdomain: String) {
        // Cancelling the previous job before launching means only the latest request can publish
        // its result. The cancelled job releases the mutex when it unwinds, because withLock
        // unlocks in a finally block.
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            operationMutex.withLock {
                Timber.i("=== loadBranches START: subdomain=$subdomain ===")
                // Show loading state before the API call
                _uiState.value = OnboardingUiState.LoadingBranches
                try {
                    // Save subdomain
                    appConfig.setSubdomain(subdomain)
                    currentSubdomain = subdomain

                    // Try to load branches
                    Timber.i("Loading branches for subdomain: $subdomain")
                    val response = apiService.getAllScreens()

                    Timber.i("API Response: code=${response.code()}, message=${response.message()}")

                    if (response.isSuccessful && response.body() != null) {
                        val branchesResponse = response.body()!!
                        // A null branches field is treated the same as an empty list and leads to
                        // the "No branches found." state.
                        val branches = branchesResponse.branches ?: emptyList()
                        Timber.i("Branches in response: ${branches.size}")

                        if (branches.isEmpty()) {
                            Timber.w("API returned empty branches list")
                            _uiState.value = OnboardingUiState.EnterSubdomain(
                                "No branches found."
                            )
                        } else {
                            val branchItems = branches.map { dto ->
                                val name = dto.nameEn.takeIf { it.isNotBlank() } ?: dto.nameAr
                                BranchItem(id = dto.branchId, name = name)
                            }

                            // Cache the branches
                            currentBranches = branchItems
                            Timber.i("Loaded ${branchItems.size} branches from API")

                            // If we have a saved branch ID, automatically navigate to screen selection
                            if (currentBranchId > 0) {
                                Timber.i("Auto-advancing to screen selection for branch $currentBranchId")
                                // The id is copied and then reset to -1 before loading screens. A
                                // later loadBranches call, such as the reload in
                                // navigateBackToBranches, then shows the branch list instead of
                                // auto-advancing again.
                                val branchIdToLoad = currentBranchId
                                // Reset the saved branch ID after using it
                                currentBranchId = -1
                                // Show loading screens state
                                _uiState.value = OnboardingUiState.LoadingScreens
                                Timber.i("=== loadBranches SUCCESS (will continue to loadScreens) ===")
                                // Load screens directly from here (mutex already held)
                                loadScreensInternal(branchIdToLoad)
                            } else {
                                // Update state to show branches UI
                                _uiState.value = OnboardingUiState.SelectBranch(
                                    subdomain = subdomain,
                                    branches = branchItems
                                )
                                Timber.i("=== loadBranches SUCCESS ===")
                            }
                        }
                    } else {
                        // Reading errorBody().string() consumes the body, so it can be read only
                        // once per response.
                        val errorBody = response.errorBody()?.string() ?: "No error body"
                        Timber.e("Failed to load branches: ${response.code()} ${response.message()}")
                        Timber.e("Error body: $errorBody")
                        _uiState.value = OnboardingUiState.EnterSubdomain(
                            "Unable to load branches (${response.code()})."
                        )
                    }
                } catch (e: CancellationException) {
                    // A cancelled job leaves the state to whoever cancelled it
                    throw e
                } catch (e: Exception) {
                    // Any other exception, including a network failure, returns the user to subdomain
                    // entry with the message text. A null message produces the text "null".
                    Timber.e(e, "Exception while loading branches: ${e.message}")
                    _uiState.value = OnboardingUiState.EnterSubdomain(
                        "Network error: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Load screens for a branch.
     * This is the public API that acquires the mutex.
     */
    fun loadScreens(branchId: Int) {
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            operationMutex.withLock {
                _uiState.value = OnboardingUiState.LoadingScreens
                loadScreensInternal(branchId)
            }
        }
    }

    /**
     * Internal implementation of loadScreens.
     * NOTE: This assumes the mutex is already held.
     * This is called from loadBranches when auto-advancing.
     */
    private suspend fun loadScreensInternal(branchId: Int) {
        Timber.i("=== loadScreensInternal START: branchId=$branchId ===")
        try {
            // The branch id is persisted before the request. It therefore survives a failed fetch,
            // and navigateBackToScreens can reload from it.
            appConfig.branchId = branchId

            Timber.i("Loading screens for branch: $branchId")
            // This local copy shadows the field, so the error states below all report the same
            // branch list even if the field is reassigned during the suspend call.
            val currentBranches = currentBranches
            // The name falls back to "Branch" when the id is not in the loaded list. That can
            // happen with a restored id that the server no longer returns.
            val branchName = currentBranches.find { it.id == branchId }?.name ?: "Branch"
            Timber.i("Branch name: $branchName")

            val response = apiService.getScreensForBranch(branchId)
            Timber.i("Screens API Response: code=${response.code()}")

            if (response.isSuccessful && response.body() != null) {
                val screensResponse = response.body()!!
                val screens = screensResponse.screens ?: emptyList()
                Timber.i("Screens in response: ${screens.size}")

                if (screens.isEmpty()) {
                    Timber.w("API returned empty screens list for branch $branchId")
                    // With no screens the user is sent back to branch selection. The branch id has
                    // already been persisted at this point.
                    _uiState.value = OnboardingUiState.SelectBranch(
                        subdomain = currentSubdomain,
                        branches = currentBranches
                    )
                    return
                }

                val screenItems = screens.map { dto ->
                    ScreenItem(
                        id = dto.screenId,
                        name = dto.screenName,
                        mediaCount = dto.media?.size ?: 0,
                        isHidden = dto.isHidden == 1
                    )
                }

                Timber.i("Loaded ${screenItems.size} screens for branch $branchId")

                if (screenItems.isEmpty()) {
                    Timber.w("No screens found for branch $branchId")
                    _uiState.value = OnboardingUiState.SelectBranch(
                        subdomain = currentSubdomain,
                        branches = currentBranches
                    )
                } else {
                    Timber.i("Loaded ${screenItems.size} screens from API for branch $branchId")

                    // Cache the data
                    this@OnboardingViewModel.currentBranchId = branchId
                    this@OnboardingViewModel.currentBranchName = branchName
                    this@OnboardingViewModel.currentScreens = screenItems

                    // Update state to show screens UI
                    _uiState.value = OnboardingUiState.SelectScreen(
                        subdomain = currentSubdomain,
                        branchName = branchName,
                        branchId = branchId,
                        screens = screenItems
                    )
                    Timber.i("=== loadScreensInternal SUCCESS ===")
                }
            } else {
                Timber.e("Failed to load screens: ${response.code()} ${response.message()}")
                _uiState.value = OnboardingUiState.SelectBranch(
                    subdomain = currentSubdomain,
                    branches = currentBranches
                )
            }
        } catch (e: CancellationException) {
            // A cancelled job leaves the state to whoever cancelled it
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to load screens: ${e.message}")
            _uiState.value = OnboardingUiState.SelectBranch(
                subdomain = currentSubdomain,
                branches = currentBranches
            )
        }
    }

    /**
     * Select a screen and sync its data from the API.
     * This is cancellable and prevents concurrent execution.
     */
    fun selectScreen(screenId: Int) {
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            operationMutex.withLock {
                Timber.i("=== selectScreen START: screenId=$screenId ===")
                try {
                    appConfig.screenId = screenId

                    Timber.i("Selected screen: $screenId")
                    Timber.i("Configuration: subdomain=$currentSubdomain, screenId=$screenId")

                    // Sync screen data from API before showing display
                    Timber.i("Syncing screen data from API...")
                    // The screen id is stored before syncing. A failed sync leaves it saved, but
                    // the configured flag stays false.
                    val syncResult = screenRepository.syncScreen(screenId)

                    if (syncResult.isSuccess) {
                        Timber.i("✓ Screen data synced successfully to database")

                        // Verify the screen exists in database
                        val screen = screenRepository.getScreenWithMedia(screenId).getOrNull()
                        if (screen != null) {
                            Timber.i("✓ Verified screen in database: ${screen.id}, media count: ${screen.mediaItems.size}")
                            // The configured flag is set only after the screen has been verified
                            // in the database, so Complete always implies a stored screen.
                            appConfig.isConfigured = true
                            Timber.i("✓ Configuration marked as complete")

                            // Set state to Complete to trigger navigation
                            _uiState.value = OnboardingUiState.Complete
                            Timber.i("=== selectScreen SUCCESS - Onboarding Complete ===")
                            Timber.i("Transitioning to DisplayScreen...")
                        } else {
                            Timber.e("✗ Screen data not found in database after sync")
                            // Errors keep the user on the screen list with a message, built from
                            // the cached branch name, id and screens.
                            _uiState.value = OnboardingUiState.SelectScreen(
                                subdomain = currentSubdomain,
                                branchName = currentBranchName,
                                branchId = currentBranchId,
                                screens = currentScreens,
                                errorMessage = "Screen data verification failed. Please try again."
                            )
                        }
                    } else {
                        val error = syncResult.exceptionOrNull()
                        Timber.e(error, "Failed to sync screen data")
                        _uiState.value = OnboardingUiState.SelectScreen(
                            subdomain = currentSubdomain,
                            branchName = currentBranchName,
                            branchId = currentBranchId,
                            screens = currentScreens,
                            errorMessage = "Failed to load screen: ${error?.message ?: "Unknown error"}"
                        )
                    }
                } catch (e: CancellationException) {
                    // A cancelled job leaves the state to whoever cancelled it
                    throw e
                } catch (e: Exception) {
                    Timber.e(e, "Failed to configure screen: ${e.message}")
                    _uiState.value = OnboardingUiState.SelectScreen(
                        subdomain = currentSubdomain,
                        branchName = currentBranchName,
                        branchId = currentBranchId,
                        screens = currentScreens,
                        errorMessage = "Configuration failed: ${e.message ?: "Unknown error"}"
                    )
                }
            }
        }
    }

    /**
     * Navigate back to subdomain entry.
     */
    fun navigateBackToSubdomain() {
        Timber.i("=== Navigating back to subdomain entry ===")
        // No job is cancelled here. Callers that need cancellation do it first, as onBackPressed
        // does.
        _uiState.value = OnboardingUiState.EnterSubdomain()
    }

    /**
     * Navigate back to branch selection.
     * Uses cached data if available, otherwise reloads.
     */
    fun navigateBackToBranches() {
        Timber.i("=== Navigating back to branch selection ===")

        // The cached list is used only when both branches and subdomain are present. Otherwise the
        // state would have nothing to render.
        if (currentBranches.isNotEmpty() && currentSubdomain.isNotBlank()) {
            // We have cached data, just navigate
            _uiState.value = OnboardingUiState.SelectBranch(
                subdomain = currentSubdomain,
                branches = currentBranches
            )
        } else {
            // Cache is empty, reload from API
            Timber.w("Cached branches not available, reloading...")
            // If both sources are blank, an empty subdomain is passed to loadBranches, which saves
            // it and makes the request anyway.
            val subdomain = currentSubdomain.ifBlank { appConfig.subdomain ?: "" }
            loadBranches(subdomain)
        }
    }

    /**
     * Navigate back to screen selection.
     * Uses cached data if available, otherwise reloads.
     */
    fun navigateBackToScreens() {
        Timber.i("=== Navigating back to screen selection ===")

        // Cached screens are used only with a valid branch id. Otherwise the branch id is read
        // from persisted config and the screens are reloaded.
        if (currentScreens.isNotEmpty() && currentBranchId > 0) {
            // We have cached data, just navigate
            _uiState.value = OnboardingUiState.SelectScreen(
                subdomain = currentSubdomain,
                branchName = currentBranchName,
                branchId = currentBranchId,
                screens = currentScreens
            )
        } else {
            // Cache is empty, reload from API
            Timber.w("Cached screens not available, reloading...")
            val branchId = appConfig.branchId
            if (branchId > 0) {
                loadScreens(branchId)
            } else {
                // Without a saved branch, this falls back one more step to branch selection.
                navigateBackToBranches()
            }
        }
    }

    /**
     * Handle back button press based on current state.
     * Returns true if handled, false if should exit app.
     */
    fun onBackPressed(): Boolean {
        // The when is exhaustive over the sealed state, so adding a new state forces a branch to
        // be added here.
        return when (_uiState.value) {
            is OnboardingUiState.EnterSubdomain -> {
                // At first page, let the activity handle back press (exit app)
                Timber.d("Back pressed on subdomain entry - should exit")
                false // Let the Activity handle it
            }
            is OnboardingUiState.LoadingBranches -> {
                // Cancel loading and go back to subdomain
                Timber.d("Back pressed while loading branches - cancelling")
                // The cancel happens before navigating. A late result from the cancelled load then
                // cannot overwrite the subdomain state.
                currentJob?.cancel()
                navigateBackToSubdomain()
                true
            }
            is OnboardingUiState.SelectBranch -> {
                // Go back to subdomain from branches
                Timber.d("Back pressed on branch selection")
                navigateBackToSubdomain()
                true
            }
            is OnboardingUiState.LoadingScreens -> {
                // Cancel loading and go back to branches
                Timber.d("Back pressed while loading screens - cancelling")
                // Cancelling here also stops a loadScreensInternal that was reached from the
                // loadBranches auto-advance, since it runs inside the same job.
                currentJob?.cancel()
                navigateBackToBranches()
                true
            }
            is OnboardingUiState.SelectScreen -> {
                // Go back to branches from screens
                Timber.d("Back pressed on screen selection")
                navigateBackToBranches()
                true
            }
            is OnboardingUiState.Complete -> {
                // Back press is ignored once onboarding is complete
                Timber.d("Back pressed on complete - ignored")
                // Returning false hands the back press to the Activity, the same as on the first
                // page.
                false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Any in-flight load is cancelled when the ViewModel is destroyed.
        currentJob?.cancel()
        Timber.d("OnboardingViewModel cleared")
    }
}
