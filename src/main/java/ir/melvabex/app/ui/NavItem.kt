package ir.melvabex.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file; pairs a label with a vector icon.
 */
private data class NavItem(val title: String, val icon: ImageVector)
