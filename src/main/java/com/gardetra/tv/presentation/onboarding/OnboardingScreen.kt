/*
 * Runs a step-by-step onboarding flow in Compose. OnboardingScreen collects the view model's UI
 * state and shows one screen for each state. It sends each choice back to the view model: a
 * subdomain goes to loadBranches, a branch index to loadScreens and a screen id to selectScreen.
 * Both loading states share one spinner screen with a different message, and the Complete state
 * draws nothing and calls onComplete from an effect instead. The subdomain form keeps the typed
 * text in local remembered state and submits it from either the keyboard Go action or the Continue
 * button.
 */
package com.gardetra.tv.presentation.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.gardetra.tv.R

/**
 * The view model comes from Hilt by default, and onComplete is the only way this screen hands
 * control back to its caller.
 */
@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    onComplete: () -> Unit
) {
    // Each new state the view model emits triggers a recomposition that picks the matching branch
    // of the when below.
    val uiState by viewModel.uiState.collectAsState()

    // Handle completion
    LaunchedEffect(uiState) {
        // The effect is keyed on uiState, so it restarts only when the state value changes. That
        // makes onComplete fire once per arrival in Complete, not on every recomposition.
        if (uiState is OnboardingUiState.Complete) {
            onComplete()
        }
    }

    // The Box aligns to TopStart, but each child fills the whole size and centers its own content,
    // so the alignment has no visible effect here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // Copying the delegated uiState into a local val lets the compiler smart-cast it in each
        // branch, which it cannot do for a property read through "by".
        when (val state = uiState) {
            is OnboardingUiState.EnterSubdomain -> {
                // A non-null errorMessage from the state both flags the text field as an error and
                // shows the message below it.
                SubdomainInputScreen(
                    errorMessage = state.errorMessage,
                    onSubdomainEntered = { subdomain ->
                        viewModel.loadBranches(subdomain)
                    }
                )
            }

            is OnboardingUiState.LoadingBranches -> {
                LoadingScreen(message = "Loading branches...")
            }

            is OnboardingUiState.SelectBranch -> {
                // The callback passes the branch's position in the list rather than an id, so the
                // view model must index the same list it put into this state.
                BranchSelectionScreenNew(
                    subdomain = state.subdomain,
                    branches = state.branches,
                    onBranchSelected = { branchIndex ->
                        viewModel.loadScreens(branchIndex)
                    }
                )
            }

            is OnboardingUiState.LoadingScreens -> {
                LoadingScreen(message = "Loading screens...")
            }

            is OnboardingUiState.SelectScreen -> {
                // Unlike the branch step, the screen step passes the screen's id back to the view
                // model.
                ScreenSelectionScreenNew(
                    subdomain = state.subdomain,
                    branchName = state.branchName,
                    screens = state.screens,
                    onScreenSelected = { screenId ->
                        viewModel.selectScreen(screenId)
                    }
                )
            }

            is OnboardingUiState.Complete -> {
                // Navigation handled by LaunchedEffect
            }

            else -> {}
        }
    }
}

/**
 * Holds only the text being typed and checks nothing beyond it being non-blank. Any real check
 * happens in the view model, which reports problems back as errorMessage.
 */
@Composable
private fun SubdomainInputScreen(
    errorMessage: String?,
    onSubdomainEntered: (String) -> Unit
) {
    // The remembered text survives recomposition but is lost when this composable leaves the
    // screen. A failed lookup goes EnterSubdomain, then LoadingBranches, then EnterSubdomain
    // again, so the field comes back empty beside the error.
    var subdomain by remember { mutableStateOf("") }

    // The column centers the logo, card and footer, and the card's width is capped at 500dp so it
    // does not stretch across a wide screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Logo
        Image(
            painter = painterResource(id = R.drawable.light_logo),
            contentDescription = "Light Screens",
            modifier = Modifier
                .width(174.dp)
                .height(42.dp)
        )

        // Leaves 60dp between the logo and the card.
        Spacer(modifier = Modifier.height(60.dp))

        // Input card
        Card(
            modifier = Modifier
                .widthIn(max = 500.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFFFFBFF)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Title
                Text(
                    text = "Enter Subdomain",
                    color = Color(0xFF201A1A),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )

                // Subtitle
                Text(
                    text = "Enter your restaurant subdomain to continue",
                    color = Color(0xFF5A4D4D),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                // This 8dp adds to the column's 24dp spacing, so the subtitle sits 24 + 8 + 24 =
                // 56dp above the field.
                Spacer(modifier = Modifier.height(8.dp))

                // Input field
                OutlinedTextField(
                    value = subdomain,
                    onValueChange = { subdomain = it.trim().lowercase() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("coffeelovers") },
                    placeholder = { Text("coffeelovers") },
                    isError = errorMessage != null,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Go
                    ),
                    keyboardActions = KeyboardActions(
                        onGo = {
                            if (subdomain.isNotBlank()) {
                                // Every keystroke is trimmed and lowercased, so "  CoffeeLovers "
                                // is stored as "coffeelovers" and a space can never stay in the
                                // field. The Go key is not disabled when the field is blank, so
                                // this check is what stops an empty submit.
                                onSubdomainEntered(subdomain)
                            }
                        }
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = Color(0xFFF3265E),
                        focusedBorderColor = Color(0xFFF3265E),
                        errorBorderColor = Color(0xFFBA1A1A),
                        focusedLabelColor = Color(0xFFF3265E),
                        errorLabelColor = Color(0xFFBA1A1A)
                    )
                )

                // Error message
                if (errorMessage != null) {
                    // The message uses the same error color as the field's error border and label.
                    Text(
                        text = errorMessage,
                        color = Color(0xFFBA1A1A),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Continue button
                Button(
                    onClick = {
                        if (subdomain.isNotBlank()) {
                            // The button is already disabled while the text is blank, and this
                            // check mirrors the keyboard path so both ways of submitting follow
                            // the same rule.
                            onSubdomainEntered(subdomain)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    enabled = subdomain.isNotBlank(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFF3265E),
                        contentColor = Color.White,
                        disabledContainerColor = Color(0xFFDADBE1),
                        disabledContentColor = Color(0xFF5A4D4D)
                    )
                ) {
                    // Both this label and the disabled colors switch as the text moves between
                    // blank and non-blank.
                    Text("Continue")
                }
            }
        }

        // Leaves 40dp between the card and the footer text.
        Spacer(modifier = Modifier.height(40.dp))

        // Footer
        Text(
            text = "Powered by Light Screens",
            color = Color(0xFF5A4D4D),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Has no state of its own and is shared by both loading states, which differ only in the message.
 * It keeps the same logo and 40dp padding as the input form so the look stays steady between
 * steps.
 */
@Composable
private fun LoadingScreen(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Logo
        Image(
            painter = painterResource(id = R.drawable.light_logo),
            contentDescription = "Light Screens",
            modifier = Modifier
                .width(174.dp)
                .height(42.dp)
        )

        // The spinner sits 60dp below the logo, matching the gap above the card on the input form.
        Spacer(modifier = Modifier.height(60.dp))

        // Loading indicator
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = Color(0xFFF3265E),
            strokeWidth = 3.dp
        )

        // Leaves 24dp between the spinner and its message.
        Spacer(modifier = Modifier.height(24.dp))

        // Message
        Text(
            text = message,
            color = Color(0xFF201A1A),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
