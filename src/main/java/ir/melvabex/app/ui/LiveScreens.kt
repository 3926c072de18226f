/*
 * Provides the search screen, the cart screen, and the product grid and card shared with other
 * screens. LiveSearchScreen keeps the query and an optional category in state and reruns a
 * debounced DigexApi.products call whenever either changes. Depending on the outcome it shows the
 * error, a spinner, an empty state or ProductGrid. LiveCartScreen reads CartStore.lines on each
 * composition to list the lines, total their prices and decide whether checkout may be offered.
 * CartLineRow changes quantities through CartStore by product id, and LiveProductCard draws a
 * product using ProductPrice from the home file.
 */
package ir.melvabex.app.ui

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppProduct
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexDivider
import ir.melvabex.app.ui.theme.DigexMuted
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/** Popular searches offered as chips; a tap puts one in the query. */
private val searchTrends = listOf("ساب ووفر", "آمپلی‌فایر", "پخش تصویری", "باند")

/** Leading icon of the trend chips. */
internal val chipLeadingIcon: @Composable () -> Unit = trendingIconLambda

@Composable
fun SearchTrendLabel(trend: String) {
    Text(trend, style = MaterialTheme.typography.labelMedium)
}

/**
 * searchCategory pre-filters the results and searchTitle names that filter. A blank searchTitle
 * falls back to the category text itself.
 */
@Composable
fun LiveSearchScreen(onProductClick: (Int) -> Unit, searchCategory: String, searchTitle: String) {
    // Kept as a MutableState object, not only as a delegate, so the trend chips can be handed this
    // same state and change the query.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    // The category handed in (from a banner) filters until "all" drops it.
    var category by remember(searchCategory) { mutableStateOf(searchCategory) }
    // Null only until the first successful response. Later searches leave the previous results on
    // screen until new ones arrive.
    var products by remember { mutableStateOf<List<AppProduct>?>(null) }
    var error by remember { mutableStateOf("") }
    // Each change of query or category cancels the running effect, even during the delay. So
    // typing three letters quickly sends one request, for the final text, 300 ms after the last
    // key.
    LaunchedEffect(query, category) {
        // A short pause lets typing settle before the request goes out.
        delay(300)
        error = ""
        // The query is trimmed, so adding only spaces still restarts the delay but sends the same
        // search text.
        runCatching { DigexApi.products(search = query.trim(), category = category) }
            .onSuccess { products = it }
            .onFailure {
                // Rethrown so a superseded search ends quietly instead of showing as an error.
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("search", "products", it)
                error = it.message ?: "جستجو انجام نشد."
            }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(14.dp))
        ScreenTitle("جستجو", "بین محصولات تخصصی دیجیکس بگرد")
        Spacer(Modifier.height(12.dp))
        // The clear button exists only while the field has text. Clearing it restarts the search
        // with an empty query.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsLiveScreens.searchFieldLabel,
            leadingIcon = ComposableSingletonsLiveScreens.searchIcon,
            trailingIcon = if (query.isEmpty()) null else {
                { IconButton(onClick = { query = "" }, content = ComposableSingletonsLiveScreens.clearIcon) }
            },
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
        )
        // The filter row and its all chip appear only while a category is set. The chip empties
        // the category, which reruns the search without a filter.
        if (category.isNotBlank()) {
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(searchTitle.ifBlank { category }, Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, color = DigexBlue)
                FilterChip(selected = false, onClick = { category = "" }, label = ComposableSingletonsLiveScreens.allChipLabel)
            }
        }
        LazyRow(Modifier.padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip is addressed by its index and receives the whole trend list plus the
            // shared query state.
            items(searchTrends.size) { SearchTrendChipItem(searchTrends, it, queryState) }
        }
        val results = products
        // The order of checks matters: an error hides both old results and the spinner, and the
        // spinner appears only before the first success. The grid gets weight so it fills the
        // remaining height and scrolls inside the column.
        when {
            error.isNotBlank() -> Text(error, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            results == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = DigexBlue) }
            results.isEmpty() -> LiveEmpty("محصولی با این مشخصات پیدا نشد")
            else -> ProductGrid(results, onProductClick, Modifier.weight(1f))
        }
    }
}

/** Two-column product grid of the search and category screens. */
@Composable
fun ProductGrid(products: List<AppProduct>, onProductClick: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Built once per pair of list and callback. It turns a tapped product into its id for
    // onProductClick.
    val content = remember(products, onProductClick) { ProductItemContent(products) { onProductClick(it.id) } }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxWidth(),
        // A new result list starts at its top rather than where a product of the last one stood.
        state = remember(products) { LazyGridState() },
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Each product spans one of the two columns and all share one content type. Keys are
        // product ids, so ids must be unique within the list.
        items(
            count = products.size,
            key = ItemKeyAt({ it.id }, products),
            span = ItemSpanAt({ _, _ -> GridItemSpan(1) }, products),
            contentType = ItemContentTypeAt({ "product" }, products),
        ) { content(this, it) }
    }
}

@Composable
fun LiveProductCard(product: AppProduct, onClick: () -> Unit) {
    // The whole card is one tap target. The image fits inside a fixed 120 dp height whatever the
    // picture's proportions, and the name is cut to two lines.
    Surface(onClick = onClick, shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
        Column(Modifier.fillMaxWidth().padding(10.dp)) {
            AsyncImage(product.image, product.name, Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Fit)
            Spacer(Modifier.height(8.dp))
            Text(product.name, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(6.dp))
            ProductPrice(product)
        }
    }
}

/** Empty state of the live screens: an icon over a short text. */
@Composable
fun LiveEmpty(text: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Outlined.Inventory2, null, Modifier.size(52.dp), tint = DigexMuted)
        Spacer(Modifier.height(10.dp))
        Text(text, color = DigexMuted, fontWeight = FontWeight.Bold)
    }
}

/**
 * Offers checkout through onCheckoutRequested only when every line in the cart has a price.
 */
@Composable
fun LiveCartScreen(onProductClick: (Int) -> Unit, onCheckoutRequested: () -> Unit) {
    // Read on each composition. The warning flag, the total and the count below are all derived
    // from this same list.
    val lines = CartStore.lines
    // A line without a price blocks checkout until it is priced or removed.
    val missingPrice = lines.any { it.product.price.isBlank() }
    // Prices are parsed as whole numbers and multiplied by quantity. A line priced 1200 with
    // quantity 3 adds 3600, while a price that does not parse, blank included, adds 0.
    val total = lines.sumOf { (it.product.price.toLongOrNull() ?: 0L) * it.quantity }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The count sums quantities, not lines: two of one product and one of another reads 3.
        item { ScreenTitle("سبد خرید", "${lines.sumOf { it.quantity }} کالا در سبد") }
        if (lines.isEmpty()) {
            item(content = ComposableSingletonsLiveScreens.emptyCartItem)
            // Ends the builder early, so an empty cart shows only the title and the empty item,
            // with no summary.
            return@LazyColumn
        }
        // One row per product id. Ids must be unique, since lazy lists reject duplicate keys.
        items(lines, key = { it.product.id }) { line -> CartLineRow(line, onProductClick) }
        // The warning sits above the summary. The summary still shows the total of the priced
        // lines, but without a checkout button.
        if (missingPrice) item(content = ComposableSingletonsLiveScreens.missingPriceWarningItem)
        item {
            Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    SummaryRow("جمع کالا", "$total تومان")
                    // Shipping is not added to the sum, so the payable amount below equals the
                    // goods total.
                    SummaryRow("هزینه ارسال", "در مرحله بعد")
                    HorizontalDivider(color = DigexDivider)
                    SummaryRow("مبلغ قابل پرداخت", "$total تومان", true)
                    if (!missingPrice) {
                        Button(
                            onClick = onCheckoutRequested,
                            modifier = Modifier.fillMaxWidth().height(54.dp),
                            shape = RoundedCornerShape(17.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                            content = buttonContentLambda,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Tapping the name or price opens the product; the image and the quantity buttons do not.
 */
@Composable
private fun CartLineRow(line: CartLine, onProductClick: (Int) -> Unit) {
    val product = line.product
    Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(product.image, product.name, Modifier.size(72.dp).clip(RoundedCornerShape(14.dp)), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f).clickable { onProductClick(product.id) }) {
                Text(product.name, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(4.dp))
                ProductPrice(product)
            }
            // Both quantity buttons act through CartStore by product id. This row only displays
            // line.quantity as it was passed in.
            IconButton(onClick = { CartStore.increase(product.id) }, content = ComposableSingletonsLiveScreens.increaseIcon)
            Text(line.quantity.toString(), fontWeight = FontWeight.ExtraBold)
            IconButton(onClick = { CartStore.decrease(product.id) }, content = ComposableSingletonsLiveScreens.decreaseIcon)
        }
    }
}
