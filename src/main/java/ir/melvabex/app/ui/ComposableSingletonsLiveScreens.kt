/*
 * Holds reusable composable lambdas as fields of one object, so the live shopping screens can pass
 * the same instances as slot content for labels, icons, rows and lazy list items. Plain lambdas
 * take no receiver. Those with a RowScope or LazyItemScope receiver can only run inside a Row,
 * such as a button's content, or as LazyColumn item content. The missing-price item nests the
 * missing-price row lambda inside a Surface, so the two share one layout. No state is held, and
 * each lambda reads only fixed theme colors or the ambient content color.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexRed

/** Shared composable lambdas used by the live shopping screens. */
internal object ComposableSingletonsLiveScreens {

    /**
     * The two string pieces are constants, so they join at compile time into one label.
     */
    internal val allChipLabel: @Composable () -> Unit = {
        Text(
            text = "هم" + "ه")
    }

    internal val searchFieldLabel: @Composable () -> Unit = {
        Text(
            text = "نام م" + "حصول، بر" + "ند یا مد" + "ل")
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     * Its tint follows LocalContentColor, so the enclosing component decides its color.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            modifier = Modifier,
            tint = LocalContentColor.current)
    }

    /**
     * Unlike the search icon, this one carries a content description, so screen readers announce
     * it.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "پاک کر" + "دن",
            modifier = Modifier,
            tint = LocalContentColor.current)
    }

    /**
     * The row fills the width with 12dp padding. The fixed DigexBlue tint ignores the ambient
     * content color.
     */
    internal val addedToCartText: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                modifier = Modifier,
                tint = DigexBlue)
            Spacer(Modifier.width(8.dp))
            // weight(1f, true) gives the text all width left after the icon and the 8dp spacer, so
            // long text wraps instead of pushing past the row's end.
            Text(
                text = "محصول با موف" + "قیت به سبد ا" + "ضافه شد",
                modifier = Modifier.weight(1f, true),
                fontWeight = FontWeight.Bold)
        }
    }

    /**
     * The RowScope receiver lets the icon, the 8dp gap and the extra-bold text sit side by side in
     * the caller's Row.
     */
    internal val viewCartButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ShoppingCartCheckout,
            contentDescription = null,
            modifier = Modifier,
            tint = LocalContentColor.current)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "مشاهده سبد و ادامه خرید",
            fontWeight = FontWeight.ExtraBold)
    }

    internal val continueBrowsingButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "ادامه مشاهده محصولات",
            fontWeight = FontWeight.Bold)
    }

    /**
     * The LazyItemScope receiver lets this be passed straight to a LazyColumn item call. It shows
     * LiveEmpty with a fixed message.
     */
    internal val emptyCartItem: @Composable LazyItemScope.() -> Unit = {
        LiveEmpty("سبد خریدت هنوز خالی است")
    }

    /**
     * This icon and the decrease icon below both carry content descriptions and take the ambient
     * content color as their tint.
     */
    internal val increaseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.AddCircleOutline,
            contentDescription = "افزایش",
            modifier = Modifier,
            tint = LocalContentColor.current)
    }

    internal val decreaseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.RemoveCircleOutline,
            contentDescription = "کاهش",
            modifier = Modifier,
            tint = LocalContentColor.current)
    }

    /**
     * Same layout as the added-to-cart row but with 14dp padding and the text also colored
     * DigexRed. This text has no weight, so it takes only its measured width.
     */
    internal val missingPriceWarningRow: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier,
                tint = DigexRed)
            Spacer(Modifier.width(8.dp))
            Text(
                text = "برای ادامه، کالای بدون قیمت را استعلام یا از سبد حذف کن.",
                color = DigexRed,
                fontWeight = FontWeight.Bold)
        }
    }

    /**
     * Passes missingPriceWarningRow as the Surface content, so edits to that row change this item
     * too. The background is DigexRed at 8% alpha with 18dp rounded corners.
     */
    internal val missingPriceWarningItem: @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = DigexRed.copy(alpha = 0.08f),
            content = missingPriceWarningRow)
    }

    /**
     * The AutoMirrored icon flips under a right-to-left layout direction, so the arrow points the
     * right way in the Persian UI.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "بازگشت",
            modifier = Modifier,
            tint = LocalContentColor.current)
    }
}
