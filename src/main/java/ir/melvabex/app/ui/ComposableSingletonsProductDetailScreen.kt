/*
 * Holds fixed composable lambdas for the product detail UI: button rows, top-bar icons, a sale
 * badge, a checkout note and quantity stepper icons. Each is a val built once when the object is
 * first used, so callers pass the same lambda instance on every recomposition instead of creating
 * a new one. The receiver types (RowScope, ColumnScope, LazyItemScope) decide which kind of slot
 * each one fits, such as a button's row content or a lazy list item.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared composable content used by the product detail screen.
 */
object ComposableSingletonsProductDetailScreen {
    /**
     * The LazyItemScope receiver lets this go straight into a lazy list item slot; it only calls
     * ProductBenefits.
     */
    internal val benefitsItem: @Composable LazyItemScope.() -> Unit = {
        ProductBenefits()
    }
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Share, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("اشتراک\u200cگذاری با برنامه\u200cها", fontWeight = FontWeight.Bold)
    }
    /**
     * Uses the same icon, spacer and bold text layout as shareButtonContent, so the two buttons
     * match.
     */
    internal val copyLinkButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.ContentCopy, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("کپی لینک محصول", fontWeight = FontWeight.Bold)
    }
    /**
     * The AutoMirrored arrow flips under right-to-left layout. Standalone icons like this one
     * carry a content description because no text labels them.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "بازگشت", tint = MaterialTheme.colorScheme.onSurface)
    }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Share, contentDescription = "اشتراک\u200cگذاری", tint = MaterialTheme.colorScheme.onSurface)
    }
    /**
     * The padding keeps the label off the edges of the container that draws the badge.
     */
    internal val saleBadge: @Composable () -> Unit = {
        Text(text = "فروش ویژه", modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }
    internal val checkoutNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "موجودی و مبلغ نهایی در زمان ثبت سفارش کنترل می\u200cشود. پس از ثبت سفارش، ادامه پرداخت از مسیر امن درگاه انجام خواهد شد.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
    /**
     * ExtraBold sets this action apart from the Bold share and copy buttons.
     */
    internal val viewCartButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.ShoppingCartCheckout, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("مشاهده سبد و ادامه خرید", fontWeight = FontWeight.ExtraBold)
    }
    /**
     * Paired with decreaseQuantityIcon. Both have descriptions because they are the only content
     * of their buttons.
     */
    internal val increaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Add, contentDescription = "افزایش تعداد", tint = MaterialTheme.colorScheme.onSurface)
    }
    internal val decreaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Remove, contentDescription = "کاهش تعداد", tint = MaterialTheme.colorScheme.onSurface)
    }
}
