/*
 * Shows the onboarding step where the user picks which screen this device will display: a logo, an
 * optional error message, and a main card holding a header plus a three-column grid of screen
 * cards. The `screens` list flows into the grid, where each item becomes a `ScreenCardNew`, and
 * tapping a card sends that screen's `id` back through `onScreenSelected`. Both composables keep
 * no state of their own. The caller owns the list, the error text and what happens after a
 * selection, and the UI updates only when it recomposes with new arguments.
 */
package com.gardetra.tv.presentation.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gardetra.tv.R
import com.gardetra.tv.presentation.theme.GardeTraDesignSystem

/**
 * ScreenSelectionScreenNew - 3-column grid of screen cards inside a main card on a dim background
 */
@Composable
fun ScreenSelectionScreenNew(
    subdomain: String,
    branchName: String,
    screens: List<ScreenItem>,
    onScreenSelected: (Int) -> Unit,
    errorMessage: String? = null,
) {
    // The dim background fills the whole window behind the padded content, so the lighter
    // `surface` colour of the main card stands out against it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GardeTraDesignSystem.Colors.surfaceDim),
    ) {
        // Centring the children horizontally matters because the cards are capped at
        // `Spacing.container` width. On wide displays they sit in the middle; on narrower ones
        // `fillMaxWidth` lets them take the full padded width.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(GardeTraDesignSystem.Spacing.pagePadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo
            Image(
                painter = painterResource(id = R.drawable.light_logo),
                contentDescription = "Light Screens",
                modifier = Modifier
                    .width(174.dp)
                    .height(42.dp),
            )

            // Adds fixed vertical space between the logo and whichever card comes next: the error
            // card when one is shown, otherwise the main card.
            Spacer(modifier = Modifier.height(GardeTraDesignSystem.Spacing.logoSpacing))

            // Error card
            if (errorMessage != null) {
                // Rendered only when `errorMessage` is non-null, so passing null hides it
                // entirely. An empty string is still non-null and shows an empty tinted card. The
                // bottom padding is part of the card's modifier and so lands outside its surface,
                // leaving a 16dp gap above the main card.
                Card(
                    modifier = Modifier
                        .widthIn(max = GardeTraDesignSystem.Spacing.container)
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = GardeTraDesignSystem.Colors.primary.copy(alpha = 0.1f),
                    ),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // The text uses the full `primary` colour on a background of the same colour
                    // at 10% alpha, keeping the message readable while the card stays a light
                    // tint.
                    Text(
                        text = errorMessage,
                        modifier = Modifier.padding(16.dp),
                        style = TextStyle(
                            color = GardeTraDesignSystem.Colors.primary,
                            fontSize = 14.sp,
                        ),
                    )
                }
            }

            // Main card
            Card(
                modifier = Modifier
                    .widthIn(max = GardeTraDesignSystem.Spacing.container)
                    .fillMaxWidth()
                    .shadow(
                        elevation = GardeTraDesignSystem.islandElevation,
                        shape = RoundedCornerShape(GardeTraDesignSystem.Radius.container),
                        ambientColor = GardeTraDesignSystem.Colors.onSurface.copy(alpha = 0.08f),
                        spotColor = GardeTraDesignSystem.Colors.onSurface.copy(alpha = 0.16f),
                    ),
                colors = CardDefaults.cardColors(
                    containerColor = GardeTraDesignSystem.Colors.surface,
                ),
                shape = RoundedCornerShape(GardeTraDesignSystem.Radius.container),
            ) {
                // Stacks the header above the grid inside the main card. `Alignment.Start` affects
                // only children narrower than the card, and both children here fill its width.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Header - centered "Choose a screen"
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                width = GardeTraDesignSystem.Border.thin,
                                color = GardeTraDesignSystem.Colors.divider,
                                shape = RoundedCornerShape(
                                    topStart = GardeTraDesignSystem.Radius.container,
                                    topEnd = GardeTraDesignSystem.Radius.container,
                                ),
                            )
                            .padding(vertical = GardeTraDesignSystem.Spacing.headerVertical),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The extra 6dp of top padding shifts the title slightly downward within
                        // the vertically padded header box. This padding sits on top of the
                        // `headerVertical` padding already applied to the box.
                        Text(
                            text = "Choose a screen",
                            modifier = Modifier.padding(top = 6.dp),
                            style = TextStyle(
                                color = GardeTraDesignSystem.Colors.onSurface,
                                fontSize = GardeTraDesignSystem.Typography.headerSize,
                                fontWeight = FontWeight.Normal,
                                lineHeight = 28.sp,
                            ),
                        )
                    }

                    // Grid of screen cards (3 columns)
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(GardeTraDesignSystem.Spacing.cardPadding),
                        horizontalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.gridGap),
                        verticalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.gridGap),
                    ) {
                        // Each card's click lambda captures its own `screen`, so the callback
                        // receives that screen's `id`, not its position in the grid. The fixed
                        // three columns fill row by row: seven screens give rows of 3, 3 and 1. An
                        // empty list leaves only the header visible.
                        items(screens) { screen ->
                            ScreenCardNew(
                                screen = screen,
                                onClick = { onScreenSelected(screen.id) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * ScreenCardNew - Bordered card with icon, screen name and media count
 */
@Composable
private fun ScreenCardNew(
    screen: ScreenItem,
    onClick: () -> Unit,
) {
    // The whole card is one click target. `clip` comes before `clickable` so the press indication
    // is drawn inside the rounded corners and does not spill into the grid gap. The border and the
    // clip use the same `Radius.card` shape, so their outlines match.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(GardeTraDesignSystem.Radius.card))
            .border(
                width = GardeTraDesignSystem.Border.standard,
                color = GardeTraDesignSystem.Colors.divider,
                shape = RoundedCornerShape(GardeTraDesignSystem.Radius.card),
            )
            .background(GardeTraDesignSystem.Colors.surface)
            .clickable { onClick() },
    ) {
        // The top inset uses `cardInnerTop` instead of `cardInner`, so the top padding can differ
        // from the other three sides.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = GardeTraDesignSystem.Spacing.cardInner,
                    top = GardeTraDesignSystem.Spacing.cardInnerTop,
                    end = GardeTraDesignSystem.Spacing.cardInner,
                    bottom = GardeTraDesignSystem.Spacing.cardInner,
                ),
            horizontalAlignment = Alignment.Start,
        ) {
            // Header with icon + name (itemGap between icon and name)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.itemGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every card shows the same `Settings` icon. Its `contentDescription` is null,
                // marking it as decorative so accessibility services skip it and read only the
                // name text.
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = null,
                    modifier = Modifier.size(GardeTraDesignSystem.Typography.iconSize),
                    tint = GardeTraDesignSystem.Colors.primary,
                )
                // `weight(1f)` gives the name whatever width remains after the icon and the
                // `itemGap` spacing. Together with `maxLines = 1` and ellipsis, a long name is cut
                // off with "…" instead of wrapping or pushing the icon out of the row.
                Text(
                    text = screen.name,
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 4.dp),
                    style = TextStyle(
                        color = GardeTraDesignSystem.Colors.onSurface,
                        fontSize = GardeTraDesignSystem.Typography.bodySize,
                        fontWeight = FontWeight.Normal,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Uses the same `itemGap` as the horizontal spacing in the row above, so the gap below
            // the header matches the gap between the icon and the name.
            Spacer(modifier = Modifier.height(GardeTraDesignSystem.Spacing.itemGap))

            // Media area - 160dp high, dim background, shows media count
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(GardeTraDesignSystem.Radius.media))
                    .background(GardeTraDesignSystem.Colors.surfaceDim),
                contentAlignment = Alignment.Center,
            ) {
                // The count is inserted with no plural handling: `mediaCount` 12 gives "12 media",
                // and 1 gives "1 media". The fixed 160dp height of the surrounding box keeps every
                // card the same height regardless of this text.
                Text(
                    text = "${screen.mediaCount} media",
                    style = TextStyle(
                        color = GardeTraDesignSystem.Colors.onSurfaceVariant,
                        fontSize = GardeTraDesignSystem.Typography.smallSize,
                    ),
                )
            }
        }
    }
}
