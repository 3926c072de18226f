/*
 * Builds the storefront's home screen and small pieces that the live and detail screens reuse.
 * HomeScreen fetches one HomePayload in a LaunchedEffect keyed on a reload counter and keeps the
 * payload and any error message in remembered state. It lays all of this out in a single
 * LazyColumn: a fixed header and search bar, then a loading or error item, the service strip, and
 * finally the payload's blocks in the order its sections allow. Retrying from LoadError bumps the
 * counter, which restarts the fetch. ProductCard lays a favourite toggle over LiveProductCard,
 * while ProductPrice, FavoriteIcon, ThemeToggle and LoadError are also used on the detail and live
 * screens.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ir.melvabex.app.R
import ir.melvabex.app.data.AppBanner
import ir.melvabex.app.data.AppCategory
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppProduct
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.HomePayload
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import ir.melvabex.app.ui.theme.DigexRed
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** The home blocks in their default order; HomePayload.sections may hide or reorder them. */
private val homeBlocks = listOf("banners", "categories", "featured", "latest")

/**
 * Renders the home feed and hands every navigation to its callbacks. The unreadNotifications count
 * decides only whether the bell shows a badge and what number the badge holds.
 */
@Composable
fun HomeScreen(
    darkMode: Boolean,
    onToggleTheme: () -> Unit,
    onProductClick: (Int) -> Unit,
    onCollectionClick: (AppCategory) -> Unit,
    onBannerClick: (AppBanner) -> Unit,
    onLatestClick: () -> Unit,
    onSeeTab: () -> Unit,
    onSearchClick: () -> Unit,
    onNotificationsClick: () -> Unit,
    unreadNotifications: Int,
) {
    // Null until the first successful fetch. While it is null and no error is set, the loading
    // item is shown.
    var payload by remember { mutableStateOf<HomePayload?>(null) }
    // Empty means no error. Otherwise it holds the failure's message, or a fixed fallback text
    // when the exception carries none.
    var error by remember { mutableStateOf("") }
    // Only the retry button bumps this counter. Because it is the effect's key, each increment
    // starts a new fetch.
    var reload by remember { mutableIntStateOf(0) }
    // Runs once on entry and again after each reload. The error is cleared first, so the error
    // item gives way while the retry runs.
    LaunchedEffect(reload) {
        error = ""
        runCatching { DigexApi.home() }
            .onSuccess { payload = it }
            .onFailure {
                // Cancellation, from leaving the screen or from a newer reload, must propagate
                // rather than be reported and shown as a load error.
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("home", "load", it)
                error = it.message ?: "دریافت صفحه اصلی انجام نشد."
            }
    }
    // Copied to a local val so the smart cast to non-null holds inside the list builder's lambdas.
    // A section missing from the payload counts as enabled with order 0. For example, with banners
    // at order 2, latest at 1, featured disabled and categories absent, the blocks come out as
    // categories, latest, banners.
    val home = payload
    // A disabled section is hidden; the others keep their order, and ties keep the default order.
    val blocks = if (home == null) emptyList() else homeBlocks
        .filter { home.sections[it]?.enabled != false }
        .sortedBy { home.sections[it]?.order ?: 0 }
    // The header and the search bar are always the first two items, so they stay visible while
    // loading and after a failure.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.digex_logo), "دیجیکس", Modifier.height(32.dp).width(96.dp), contentScale = ContentScale.Fit)
                Spacer(Modifier.weight(1f))
                ThemeToggle(darkMode, onToggleTheme)
                IconButton(onClick = onNotificationsClick) {
                    // The badge appears only for a positive count. A count of zero shows the bare
                    // bell icon.
                    BadgedBox(
                        badge = { if (unreadNotifications > 0) Badge { Text(unreadNotifications.toString()) } },
                        content = ComposableSingletonsHomeScreen.notificationsIcon,
                    )
                }
            }
        }
        item {
            // The whole bar is a single tap target that opens search; typing does not happen here.
            Surface(
                onClick = onSearchClick,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 1.dp,
                content = ComposableSingletonsHomeScreen.searchBarContent,
            )
        }
        // The spinner shows only before the first payload arrives and while no error is set. An
        // error replaces it with LoadError, whose retry bumps reload.
        if (home == null && error.isBlank()) item(content = ComposableSingletonsHomeScreen.loadingItem)
        if (error.isNotBlank()) item { LoadError(error) { reload++ } }
        // The service strip does not depend on the payload, so it is shown even while loading or
        // after a failed load.
        item(content = ComposableSingletonsHomeScreen.serviceStripItem)
        // Each enabled block becomes one list item. Since blocks only ever holds names taken from
        // homeBlocks, the when needs no else branch.
        if (home != null) for (block in blocks) when (block) {
            "banners" -> item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Banner ids are used as keys and must be unique within the row, because lazy
                    // lists reject duplicate keys.
                    items(home.banners, key = { it.id }) { banner -> BannerCard(banner) { onBannerClick(banner) } }
                }
            }
            "categories" -> item {
                // The see-all link goes to the tab given as onSeeTab, not to a single category.
                // Tapping one circle instead passes that category to onCollectionClick.
                SectionHeader("دسته‌بندی‌ها", onSeeTab)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(home.categories, key = { it.id }) { category ->
                        Column(
                            Modifier.width(84.dp).clickable { onCollectionClick(category) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Each image is cropped into a 64 dp circle. Names wrap to at most two
                            // lines and then end in an ellipsis inside the 84 dp column.
                            AsyncImage(category.image, category.name, Modifier.size(64.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                            Text(category.name, style = MaterialTheme.typography.labelMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            "featured" -> item {
                // Featured has no see-all link, so the header receives null and draws no button.
                SectionHeader("پیشنهادهای ویژه", null)
                ProductRail(home.featuredProducts, onProductClick)
            }
            "latest" -> item {
                SectionHeader("جدیدترین محصولات", onLatestClick)
                ProductRail(home.latestProducts, onProductClick)
            }
        }
    }
}

/**
 * The title takes all remaining width. The see-all button is drawn only when a callback is given.
 */
@Composable
private fun SectionHeader(title: String, onSeeAll: (() -> Unit)?) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
        if (onSeeAll != null) TextButton(onClick = onSeeAll) { Text("مشاهده همه", color = DigexBlue) }
    }
}

/**
 * A horizontal rail keyed by product id. Its item content is built once for each pair of product
 * list and callback.
 */
@Composable
private fun ProductRail(products: List<AppProduct>, onProductClick: (Int) -> Unit) {
    // Called directly: the Compose compiler gives classes that implement a composable function type
    // no working bridge, so the lazy list cannot take one as its item content.
    val rail = remember(products, onProductClick) { ProductRailItemContent(products, onProductClick) }
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys come from products[it].id, so product ids must be unique within one rail.
        items(products.size, key = { products[it].id }) { rail(this, it) }
    }
}

@Composable
private fun BannerCard(banner: AppBanner, onClick: () -> Unit) {
    // Clip is applied before clickable so the touch ripple stays inside the rounded corners of the
    // 300 by 150 dp card.
    Box(Modifier.width(300.dp).height(150.dp).clip(RoundedCornerShape(22.dp)).clickable(onClick = onClick)) {
        // The image is cropped to fill the whole card. The title and the round icon sit on top of
        // it, along its bottom start edge.
        AsyncImage(banner.mobileImage, banner.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Row(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(banner.title, Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.ExtraBold, maxLines = 2)
            Surface(shape = CircleShape, color = Color.Black.copy(alpha = .28f), content = ComposableSingletonsHomeScreen.viewProductIcon)
        }
    }
}

/** Placeholder block shown while the home payload loads. */
@Composable
fun HomeLoading() {
    Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = DigexBlue)
    }
}

@Composable
fun ServiceStrip() {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        content = ComposableSingletonsHomeScreen.serviceStripContent,
    )
}

/** One service of the strip; compact drops the icon's padding on narrow screens. */
@Composable
fun ServiceItem(icon: ImageVector, title: String, modifier: Modifier, compact: Boolean) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.padding(if (compact) 2.dp else 6.dp).size(26.dp), tint = DigexBlue)
        Text(title, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Product card of the home rails, with a favourite heart bound to FavoritesStore. */
@Composable
fun ProductCard(product: AppProduct, onClick: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to the card's composition, so a toggle that is still running is cancelled
    // if the card leaves composition.
    val scope = rememberCoroutineScope()
    // Read during composition. The tap hands the toggle this value as it was when the card was
    // last drawn, not a fresh read at tap time.
    val isFavorite = product.id in FavoritesStore.ids
    Box(Modifier.width(168.dp)) {
        LiveProductCard(product, onClick)
        // The heart is laid over the 168 dp card at its top start corner and runs the toggle in a
        // coroutine.
        IconButton(onClick = { scope.launch { toggleFavoriteFromHome(product, isFavorite, context) } }, modifier = Modifier.align(Alignment.TopStart)) {
            FavoriteIcon(isFavorite)
        }
    }
}

/** The favourite heart: filled when the product is a favourite, described by what a tap does. */
@Composable
fun FavoriteIcon(favorite: Boolean) {
    Icon(
        if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
        if (favorite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها",
        tint = DigexRed,
    )
}

/** The price, or the price-inquiry text when it is blank; a sale shows the regular price struck. */
@Composable
fun ProductPrice(product: AppProduct) {
    // A blank price returns early, so neither a struck regular price nor the currency text is
    // shown for it.
    if (product.price.isBlank()) {
        Text("استعلام قیمت", color = DigexMuted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
        return
    }
    // For example, on sale with regular price 2000 and price 1500, this shows 2000 struck through,
    // then 1500 with the currency word in blue. A sale without a regular price shows only the
    // price.
    if (product.onSale && product.regularPrice.isNotBlank()) {
        Text(product.regularPrice, color = DigexMuted, textDecoration = TextDecoration.LineThrough, style = MaterialTheme.typography.bodySmall)
    }
    Text("${product.price} تومان", color = DigexBlue, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.bodyMedium)
}

/** Dark-mode switch shown by every screen that takes darkMode and onToggleTheme. */
@Composable
fun ThemeToggle(darkMode: Boolean, onToggleTheme: () -> Unit) {
    // Shows the icon and label of the mode a tap switches to, so in dark mode it offers the
    // light-mode icon.
    IconButton(onClick = onToggleTheme) {
        Icon(
            if (darkMode) Icons.Outlined.LightMode else Icons.Outlined.DarkMode,
            if (darkMode) "حالت روشن" else "حالت تیره",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** A failed load: its message and a retry button. */
@Composable
fun LoadError(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = DigexRed, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        // Retry only calls back; the caller decides what gets reloaded.
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = DigexBlue), content = ComposableSingletonsHomeScreen.retryButtonText)
    }
}
