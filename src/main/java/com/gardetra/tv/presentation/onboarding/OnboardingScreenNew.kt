/*
 * Runs the onboarding flow as a state machine rendered from the ViewModel's uiState, where each
 * OnboardingUiState variant maps to one screen. User actions on those screens (submitting a
 * subdomain, picking a branch, picking a screen) call into the ViewModel, and the state it emits
 * next decides what is shown. Back presses go to the ViewModel first, and the Complete state is
 * turned into a single onComplete call by an effect. The loading states and Complete share a
 * private spinner view that shows a message.
 */
package com.gardetra.tv.presentation.onboarding

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem
import timber.log.Timber

/**
 * New onboarding screen orchestrator
 */
@Composable
fun OnboardingScreenNew(
    onComplete: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel()
) {
    // collectAsState triggers recomposition on each emission; this single value drives the back
    // handler's context, the completion effect and the animated screen switch.
    val uiState by viewModel.uiState.collectAsState()
    // The as? cast yields null when the context is not an Activity, so activity?.finish() then
    // does nothing and an unhandled back press is simply swallowed.
    val activity = LocalContext.current as? Activity
    
    // Route back presses through the ViewModel
    BackHandler(enabled = true) {
        Timber.i("BackHandler triggered in OnboardingScreenNew")
        // The handler is always enabled, so Compose consumes every back press here. When the
        // ViewModel returns false, the press exits the app by finishing the activity.
        val handled = viewModel.onBackPressed()
        Timber.i("Back press handled: $handled")
        if (!handled) {
            Timber.w("Back not handled by ViewModel - exiting app")
            activity?.finish()
        }
    }
    
    // Handle completion
    LaunchedEffect(uiState) {
        // The effect restarts only when uiState changes by equality, so onComplete runs once per
        // distinct Complete value rather than on every recomposition.
        if (uiState is OnboardingUiState.Complete) {
            onComplete()
        }
    }
    
    // Animated content transitions
    AnimatedContent(
        targetState = uiState,
        transitionSpec = {
            fadeIn(animationSpec = tween(200)) togetherWith 
                fadeOut(animationSpec = tween(200))
        },
        label = "onboarding_transition"
    ) { state ->
        when (state) {
            is OnboardingUiState.EnterSubdomain -> {
                // AnimatedContent passes each branch its own target state, so during the 200 ms
                // cross-fade the outgoing screen keeps drawing the state it was created with, not
                // the new one.
                SubdomainScreen(
                    onSubmit = { subdomain ->
                        viewModel.loadBranches(subdomain)
                    },
                    errorMessage = state.errorMessage
                )
            }
            
            is OnboardingUiState.LoadingBranches -> {
                // Both loading states reuse the same spinner view and differ only in the message
                // text.
                LoadingScreen("Loading branches...")
            }
            
            is OnboardingUiState.SelectBranch -> {
                // The chosen branch object goes straight to loadScreens; the subdomain is passed
                // only so the screen can display it.
                BranchSelectionScreenNew(
                    subdomain = state.subdomain,
                    branches = state.branches,
                    onBranchSelected = { branch ->
                        viewModel.loadScreens(branch)
                    }
                )
            }
            
            is OnboardingUiState.LoadingScreens -> {
                LoadingScreen("Loading screens...")
            }
            
            is OnboardingUiState.SelectScreen -> {
                // Unlike branch selection, this screen receives the state's errorMessage, so an
                // error at this step is shown in place on the list.
                ScreenSelectionScreenNew(
                    subdomain = state.subdomain,
                    branchName = state.branchName,
                    screens = state.screens,
                    onScreenSelected = { screen ->
                        viewModel.selectScreen(screen)
                    },
                    errorMessage = state.errorMessage
                )
            }
            
            is OnboardingUiState.Complete -> {
                // This state triggers navigation in LaunchedEffect above
                LoadingScreen("Starting...")
            }
        }
    }
}

/**
 * Fills the whole screen with the dimmed surface colour and centres a column holding a 48 dp
 * primary-coloured spinner, with the message 16 dp below it in the body text size.
 */
@Composable
private fun LoadingScreen(message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                GardeTraDesignSystem.Colors.surfaceDim
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = GardeTraDesignSystem.Colors.primary,
                strokeWidth = 3.dp
            )
            
            Text(
                text = message,
                style = TextStyle(
                    color = GardeTraDesignSystem.Colors.onSurfaceVariant,
                    fontSize = GardeTraDesignSystem.Typography.bodySize
                )
            )
        }
    }
}
