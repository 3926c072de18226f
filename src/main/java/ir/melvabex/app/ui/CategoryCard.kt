/*
 * A category tile's data: title, count kept as a string, and icon.
 */
package ir.melvabex.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

private data class CategoryCard(val title: String, val count: String, val icon: ImageVector)
