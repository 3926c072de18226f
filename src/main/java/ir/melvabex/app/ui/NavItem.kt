package ir.melvabex.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Pairs a label with a vector icon.
 */
internal data class NavItem(val title: String, val icon: ImageVector)
