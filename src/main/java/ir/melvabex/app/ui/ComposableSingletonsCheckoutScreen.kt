/*
 * Supplies the checkout screen's reusable composable pieces: a back icon, a note shown as a lazy
 * list item, and the inner contents of three buttons. The RowScope lambdas fit a Button's content
 * slot, which lays them out in a row. Because they are object values, each lambda is created once
 * and shared across recompositions.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.melvabex.app.ui.theme.DigexMuted

internal object ComposableSingletonsCheckoutScreen {
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "بازگشت")
  }

  /**
   * The muted color and bodySmall style keep this note visually secondary to the surrounding
   * items.
   */
  internal val securePaymentNoteItem: @Composable LazyItemScope.() -> Unit = {
    Text(text = "پرداخت در صفحه امن درگاه و داخل جریان اپ انجام می‌شود؛ اطلاعات کارت در اپ ذخیره نمی‌شود.", color = DigexMuted, style = MaterialTheme.typography.bodySmall)
  }

  /**
   * The icon has no description because the text next to it already labels the button. The 8dp
   * spacer keeps the icon and text apart.
   */
  internal val checkPaymentAgainButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "بررسی دوباره وضعیت پرداخت", fontWeight = FontWeight.ExtraBold)
  }

  internal val payButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.CreditCard, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "پرداخت امن سفارش", fontWeight = FontWeight.ExtraBold)
  }

  /**
   * This one is text only, at default weight, while the other two button contents pair an icon
   * with ExtraBold text.
   */
  internal val backToStoreButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "بازگشت به فروشگاه")
  }
}
