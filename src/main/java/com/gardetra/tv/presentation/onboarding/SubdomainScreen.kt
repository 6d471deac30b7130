/*
 * Collects a subdomain on a full-screen onboarding page and hands it to the caller through
 * onSubmit. The typed text lives in local Compose state inside SubdomainScreen. The caller
 * supplies only the callback and an optional error string. That error is shown under the field
 * until the caller passes null again, since nothing here resets it. Text can be submitted from the
 * keyboard's Done action or from the Conectar button. Both paths need non-blank text and pass it
 * on exactly as typed, untrimmed. The layout is a centred column holding the logo above a card,
 * with colours, radii and spacing taken from GardeTraDesignSystem tokens.
 */
package com.gardetra.tv.presentation.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardetra.tv.R
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem.Colors
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem.Radius
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem.Spacing
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem.Typography

/**
 * Subdomain entry screen using the Light Screens design system colors.
 * Shows the Light Screens logo image at 174x42.
 */
@Composable
fun SubdomainScreen(
    onSubmit: (String) -> Unit,
    errorMessage: String? = null
) {
    // Starts empty and is the single source for the field, the placeholder and the button's
    // enabled state, so each keystroke recomposes all three.
    var subdomain by remember { mutableStateOf("") }

    // Fills the screen with the dim surface colour and centres the column vertically and
    // horizontally, so the logo and card sit in the middle of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Colors.surfaceDim),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.pagePadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Official Light Screens logo image
            Image(
                painter = painterResource(id = R.drawable.light_logo),
                contentDescription = "Light Screens",
                modifier = Modifier
                    .width(174.dp)
                    .height(42.dp)
            )

            // Separates the logo from the card by the design system's logo spacing.
            Spacer(modifier = Modifier.height(Spacing.logoSpacing))

            // Card with shadow, at most 600dp wide
            Card(
                modifier = Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .shadow(
                        elevation = GardeTraDesignSystem.islandElevation,
                        shape = RoundedCornerShape(Radius.container),
                        ambientColor = Colors.onSurface.copy(alpha = 0.08f),
                        spotColor = Colors.onSurface.copy(alpha = 0.16f)
                    ),
                colors = CardDefaults.cardColors(containerColor = Colors.surface),
                shape = RoundedCornerShape(Radius.container),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // The inner card padding keeps the header, field, error and button inset from the
                // rounded card edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Spacing.cardPadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Main header text
                    Text(
                        text = "Enter Subdomain",
                        style = TextStyle(
                            color = Colors.onSurface,
                            fontSize = Typography.headerSize,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 28.sp
                        ),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(20.dp))

                    // Input field
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Modifier order matters here: clip comes before background, so the white
                        // fill takes the rounded shape, and padding comes after both, so the 16dp
                        // by 14dp inset falls inside the white area. Done on the keyboard applies
                        // the same non-blank check as the button. Pressing Done with only spaces
                        // therefore does nothing.
                        BasicTextField(
                            value = subdomain,
                            onValueChange = { newValue -> subdomain = newValue },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(Radius.card))
                                .background(Colors.white)
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            textStyle = TextStyle(
                                color = Colors.onSurface,
                                fontSize = Typography.bodySize
                            ),
                            keyboardOptions = KeyboardOptions(
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = { if (subdomain.isNotBlank()) onSubmit(subdomain) }
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(Colors.primary),
                            decorationBox = { innerTextField ->
                                Box(
                                    modifier = Modifier.widthIn(min = 100.dp),
                                    contentAlignment = Alignment.CenterStart
                                ) {
                                    // Uses isEmpty rather than isNotBlank, so a single typed space
                                    // hides the "yourname" hint while the button stays disabled.
                                    // For example, for " ", isEmpty is false and isNotBlank is
                                    // false.
                                    if (subdomain.isEmpty()) {
                                        Text(
                                            text = "yourname",
                                            style = TextStyle(
                                                color = Colors.onSurfaceVariant.copy(alpha = 0.9f),
                                                fontSize = Typography.bodySize,
                                                lineHeight = 20.sp
                                            )
                                        )
                                    }
                                    // Draws the editable text after the hint in the same Box, so
                                    // the cursor and typed text layer over the placeholder's
                                    // position. The decoration box has to call this for the field
                                    // to appear at all.
                                    innerTextField()
                                }
                            }
                        )
                    }

                    // Error message if present
                    if (errorMessage != null) {
                        // The spacer sits inside the null check, so the 12dp gap is only added
                        // when an error is showing.
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = errorMessage,
                            style = TextStyle(
                                color = Colors.primary,
                                fontSize = Typography.smallSize
                            ),
                            textAlign = TextAlign.Center
                        )
                    }

                    // Fixed 24dp gap between the field (or the error, when present) and the
                    // button.
                    Spacer(modifier = Modifier.height(24.dp))

                    // Conectar button
                    Button(
                        onClick = { 
                            if (subdomain.isNotBlank()) {
                                // This repeats the enabled check, so a click never submits blank
                                // text even if it arrives while the button is still enabled. The
                                // value is passed untrimmed, so " acme " reaches the caller with
                                // its spaces.
                                onSubmit(subdomain)
                            }
                        },
                        enabled = subdomain.isNotBlank(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(Radius.card),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Colors.primary,
                            contentColor = Colors.white,
                            disabledContainerColor = Colors.divider,
                            disabledContentColor = Colors.onSurfaceVariant
                        )
                    ) {
                        // The button label keeps the normal weight and uses the body size with a
                        // 24sp line height inside the 48dp-tall button.
                        Text(
                            text = "Conectar",
                            style = TextStyle(
                                fontSize = Typography.bodySize,
                                fontWeight = FontWeight.Normal,
                                lineHeight = 24.sp
                            )
                        )
                    }
                }
            }
        }
    }
}
