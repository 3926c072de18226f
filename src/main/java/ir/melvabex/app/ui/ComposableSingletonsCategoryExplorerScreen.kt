/*
 * Holds fixed composable lambdas for the category explorer: a search field label, a back icon, a
 * search icon, and two messages for lazy list items. As values of an object, each lambda is built
 * once on first access and then reused, so callers can pass the same instance into slots such as a
 * text field's label or a list item.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsCategoryExplorerScreen {
  internal val searchFieldLabel: @Composable () -> Unit = {
    Text(text = "جستجو بین دسته‌بندی‌ها")
  }

  /**
   * The back icon is 16dp and tinted with the theme's primary color, and it has a content
   * description so screen readers announce it.
   */
  internal val backIcon: @Composable () -> Unit = {
    DigexAssetIcon(name = "chevron-right", contentDescription = "بازگشت", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
  }

  /**
   * A null content description makes accessibility services treat this icon as decorative.
   */
  internal val searchIcon: @Composable () -> Unit = {
    DigexAssetIcon(name = "magnifying-glass", contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * The LazyItemScope receiver lets this be passed straight to a lazy list's item content.
   */
  internal val noMatchesItem: @Composable LazyItemScope.() -> Unit = {
    CategoryMessage(text = "دسته‌ای با این عبارت پیدا نشد")
  }

  internal val noSubcategoriesItem: @Composable LazyItemScope.() -> Unit = {
    CategoryMessage(text = "زیر‌دسته‌ای ثبت نشده؛ همه محصولات این دسته را ببین.")
  }
}
