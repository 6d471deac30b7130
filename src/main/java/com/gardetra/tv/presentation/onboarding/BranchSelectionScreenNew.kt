/*
 * Renders the onboarding branch picker: a logo above a width-capped card whose header sits over a
 * three-column lazy grid of branch tiles. Data flows one way: the caller passes the branch list,
 * and each tile reports its branch id back through onBranchSelected. No state is held here, so the
 * grid reflects whatever list the caller supplies on each recomposition. BranchCardNew draws one
 * tile and knows nothing about selection beyond the click lambda it is handed.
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
import androidx.compose.material.icons.filled.Home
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
 * Stateless: a tap only forwards the tapped item's id, and the caller decides what follows. An
 * empty list leaves the card with just its header. Branches sharing an id cannot be told apart by
 * the caller.
 */
@Composable
fun BranchSelectionScreenNew(
    subdomain: String,
    branches: List<BranchItem>,
    onBranchSelected: (Int) -> Unit
) {
    // The dim background is on this outer Box, so it also fills the page padding around the
    // column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GardeTraDesignSystem.Colors.surfaceDim)
    ) {
        // Centering the column places the width-capped card in the middle of wide screens. On
        // narrow screens the card spans the full width inside the page padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(GardeTraDesignSystem.Spacing.pagePadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo
            Image(
                painter = painterResource(id = R.drawable.light_logo),
                contentDescription = "Light Screens",
                modifier = Modifier
                    .width(174.dp)
                    .height(42.dp)
            )
            // On the card below, widthIn comes before fillMaxWidth, so the card fills the width
            // only up to the container cap. The shadow uses the card's own rounded shape with clip
            // = false, so it follows the corners without clipping the card's content.
            Spacer(modifier = Modifier.height(GardeTraDesignSystem.Spacing.logoSpacing))

            // Card with shadow
            Card(
                modifier = Modifier
                    .widthIn(max = GardeTraDesignSystem.Spacing.container)
                    .fillMaxWidth()
                    .shadow(
                        elevation = GardeTraDesignSystem.islandElevation,
                        shape = RoundedCornerShape(GardeTraDesignSystem.Radius.container),
                        clip = false,
                        ambientColor = GardeTraDesignSystem.Colors.onSurface.copy(alpha = 0.08f),
                        spotColor = GardeTraDesignSystem.Colors.onSurface.copy(alpha = 0.16f)
                    ),
                shape = RoundedCornerShape(GardeTraDesignSystem.Radius.container),
                colors = CardDefaults.cardColors(containerColor = GardeTraDesignSystem.Colors.surface)
            ) {
                // The header border rounds only its top corners, matching the top of the card. The
                // border is applied before the vertical padding, so the outline encloses the
                // padded area.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Header
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                GardeTraDesignSystem.Border.thin,
                                GardeTraDesignSystem.Colors.divider,
                                RoundedCornerShape(
                                    topStart = GardeTraDesignSystem.Radius.container,
                                    topEnd = GardeTraDesignSystem.Radius.container
                                )
                            )
                            .padding(vertical = GardeTraDesignSystem.Spacing.headerVertical),
                        contentAlignment = Alignment.Center
                    ) {
                        // The 6.dp top padding shifts the title slightly below the header's
                        // vertical centre.
                        Text(
                            "Choose a branch",
                            style = TextStyle(
                                color = GardeTraDesignSystem.Colors.onSurface,
                                fontSize = GardeTraDesignSystem.Typography.headerSize,
                                fontWeight = FontWeight.Normal,
                                lineHeight = 28.sp
                            ),
                            modifier = Modifier.padding(top = 6.dp)
                        )
                    }

                    // Branch grid (3 columns)
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(GardeTraDesignSystem.Spacing.cardPadding),
                        verticalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.gridGap),
                        horizontalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.gridGap)
                    ) {
                        // Each tile's lambda captures its own item.id, so tapping a branch with id
                        // 7 calls onBranchSelected(7). Items are placed by list position without
                        // keys. Seven branches lay out as rows of 3, 3 and 1.
                        items(branches) { item ->
                            BranchCardNew(item = item, onClick = { onBranchSelected(item.id) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one fixed-height tile showing a home icon and the branch name, and forwards clicks to
 * onClick.
 */
@Composable
private fun BranchCardNew(item: BranchItem, onClick: () -> Unit) {
    // The modifier order matters here. Clipping first keeps the background and the click ripple
    // inside the rounded shape. Placing clickable before the padding makes the whole tile
    // tappable, padding included. The fixed 120.dp height keeps every tile in a row the same size
    // whatever the name length.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(GardeTraDesignSystem.Radius.card))
            .border(
                GardeTraDesignSystem.Border.standard,
                GardeTraDesignSystem.Colors.divider,
                RoundedCornerShape(GardeTraDesignSystem.Radius.card)
            )
            .background(GardeTraDesignSystem.Colors.surface)
            .clickable(onClick = onClick)
            .padding(GardeTraDesignSystem.Spacing.cardInner),
        contentAlignment = Alignment.CenterStart
    ) {
        // itemGap separates the icon from the name, and the row is vertically centred within the
        // tile.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GardeTraDesignSystem.Spacing.itemGap)) {
            // The icon is decorative, so a null contentDescription leaves accessibility services
            // to read only the branch name.
            Icon(
                imageVector = Icons.Default.Home,
                contentDescription = null,
                modifier = Modifier.size(GardeTraDesignSystem.Typography.iconSize),
                tint = GardeTraDesignSystem.Colors.primary
            )
            // weight(1f) gives the name all the width left after the icon and gap. Long names stop
            // at two lines and end with an ellipsis instead of growing the tile.
            Text(
                text = item.name,
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 4.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    color = GardeTraDesignSystem.Colors.onSurface,
                    fontSize = GardeTraDesignSystem.Typography.bodySize,
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }
}
