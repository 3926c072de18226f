/*
 * Holds the favorites screen's two icon lambdas, each created once with the object. This back icon
 * uses the non-mirrored ArrowBack, so it does not flip in right-to-left layouts.
 */
package ir.melvabex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import ir.melvabex.app.ui.theme.DigexRed

internal object ComposableSingletonsFavoritesScreen {
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ArrowBack, contentDescription = "بازگشت")
  }

  /**
   * The DigexRed tint and the content description mark this as a delete action.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = "حذف", tint = DigexRed)
  }
}
