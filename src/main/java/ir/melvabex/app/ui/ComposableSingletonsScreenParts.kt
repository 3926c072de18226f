/*
 * Holds the fixed pieces of the search, cart summary and account screens as composable lambdas
 * stored in top-level vals, so each piece is built once and the same instance is handed over on
 * every recomposition. The LazyItemScope lambdas are item bodies for a lazy list, while the plain
 * and RowScope ones fill slots such as a label, an icon or a button body. The login card nests
 * them: loginBoxLambda's surface holds loginRowLambda, whose avatar circle and button take
 * personIconLambda and filledTonalLabelLambda. None of them takes input, and every text and amount
 * is a literal.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.melvabex.app.R
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexDivider

/**
 * Item body for the search screen header, passing a title and a subtitle to ScreenTitle.
 */
internal val titleItemLambda: @Composable LazyItemScope.() -> Unit = {
    ScreenTitle(
        "جستجو",
        "بین محصولات تخصصی دیجیکس بگرد"
    )
}

internal val searchLabelLambda: @Composable () -> Unit = {
    Text("نام محصول، برند یا مدل")
}

/**
 * Icons given a null content description are skipped by accessibility services, so the search,
 * tune and stepper icons here count as decorative.
 */
internal val searchIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.Search, null)
}

internal val tuneIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.Tune, null)
}

/**
 * Sized to 16dp instead of the default 24dp icon size.
 */
internal val trendingIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.TrendingUp, null, modifier = Modifier.size(16.dp))
}

/**
 * Each suggestion passes a title, a caption and a bundled drawable resource id to
 * SearchSuggestion.
 */
internal val lsSuggestionLambda: @Composable LazyItemScope.() -> Unit = {
    SearchSuggestion("ساب ووفر LS Audio LS-122 Pro", "پرفروش این هفته", R.drawable.product_ls122_alt1)
}

internal val jblSuggestionLambda: @Composable LazyItemScope.() -> Unit = {
    SearchSuggestion("کامپوننت JBL Club 6500C", "انتخاب کاربران دیجیکس", R.drawable.product_jbl6500_plain)
}

internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, null)
}

internal val removeIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.Remove, null)
}

/**
 * The label, a 6dp gap and the arrow follow the row's layout direction, so under a right-to-left
 * layout the text sits on the right and the arrow on the left.
 */
internal val buttonContentLambda: @Composable RowScope.() -> Unit = {
    Text("ادامه و ثبت سفارش", fontWeight = FontWeight.ExtraBold)
    Spacer(Modifier.width(6.dp))
    Icon(Icons.Outlined.ArrowBack, null)
}

/**
 * Cart summary body with five children: two rows, a divider, the payable row and the button, so
 * spacedBy(12.dp) inserts four 12dp gaps.
 */
internal val summaryColumnLambda: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SummaryRow("جمع کالا", "۱۲,۹۰۰,۰۰۰ تومان")
        SummaryRow("هزینه ارسال", "در مرحله بعد")
        HorizontalDivider(color = DigexDivider)
        // Both amounts are fixed strings, and nothing adds a shipping cost to the goods total.
        SummaryRow("مبلغ قابل پرداخت", "۱۲,۹۰۰,۰۰۰ تومان", true)
        // The button builds its content inline with the same label, gap and arrow as
        // buttonContentLambda, so a change to one does not reach the other.
        Button(
            onClick = {},
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(17.dp),
            colors = ButtonDefaults.buttonColors(containerColor = DigexBlue)
        ) {
            Text("ادامه و ثبت سفارش", fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Outlined.ArrowBack, null)
        }
    }
}

internal val accountTitleItemLambda: @Composable LazyItemScope.() -> Unit = {
    ScreenTitle(
        "حساب کاربری",
        "ورود سریع و امن به دیجیکس"
    )
}

/**
 * The 14dp padding around the 30dp icon makes the wrapping circle 58dp across (14 + 30 + 14).
 */
internal val personIconLambda: @Composable () -> Unit = {
    Icon(Icons.Outlined.PersonOutline, null, modifier = Modifier.padding(14.dp).size(30.dp), tint = Color.White)
}

internal val filledTonalLabelLambda: @Composable RowScope.() -> Unit = { Text("ورود") }

internal val loginRowLambda: @Composable () -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A white fill at 16% alpha over the blue card gives a lighter circle behind the white
        // icon.
        Surface(
            shape = CircleShape,
            color = Color.White.copy(alpha = .16f),
            content = personIconLambda
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all width left after the 58dp avatar, the 14dp spacer
        // and the button, so long text wraps instead of pushing the button out of the row.
        Column(Modifier.weight(1f)) {
            Text(
                "هنوز وارد نشدی",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                "با شماره موبایل وارد حساب دیجیکس شو",
                color = Color.White.copy(alpha = .76f),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The colours are the reverse of the card's, with a white container and blue content, so
        // the button stands out on the blue background.
        FilledTonalButton(
            onClick = {},
            colors = ButtonDefaults.filledTonalButtonColors(containerColor = Color.White, contentColor = DigexBlue),
            content = filledTonalLabelLambda
        )
    }
}

/**
 * Outer login card with 28dp corners and a 2dp shadow, whose blue fill is the background that the
 * white texts and the translucent circle inside are drawn on.
 */
internal val loginBoxLambda: @Composable LazyItemScope.() -> Unit = {
    Surface(
        shape = RoundedCornerShape(28.dp),
        color = DigexBlue,
        shadowElevation = 2.dp,
        content = loginRowLambda
    )
}

/**
 * Each menu entry passes an icon, a title and a subtitle to AccountMenu, and the four entries
 * differ only in these values.
 */
internal val accountOrdersLambda: @Composable LazyItemScope.() -> Unit = {
    AccountMenu(
        Icons.Outlined.ReceiptLong,
        "سفارش‌های من",
        "پیگیری و مشاهده سفارش‌ها"
    )
}

internal val accountFavoritesLambda: @Composable LazyItemScope.() -> Unit = {
    AccountMenu(
        Icons.Outlined.FavoriteBorder,
        "علاقه‌مندی‌ها",
        "محصولاتی که ذخیره کردی"
    )
}

internal val accountAddressesLambda: @Composable LazyItemScope.() -> Unit = {
    AccountMenu(
        Icons.Outlined.LocationOn,
        "آدرس‌ها",
        "مدیریت آدرس‌های ارسال"
    )
}

internal val accountSupportLambda: @Composable LazyItemScope.() -> Unit = {
    AccountMenu(
        Icons.Outlined.SupportAgent,
        "پشتیبانی",
        "ارتباط سریع با دیجیکس"
    )
}
