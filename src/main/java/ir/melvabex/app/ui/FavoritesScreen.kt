/*
 * Shows the favorite products for a given token as an error message, a spinner, an empty state or
 * a scrollable list. Loading runs in a LaunchedEffect keyed on the token. Each row's heart button
 * removes its item through FavoritesStore.set on a composition-scoped coroutine, then filters it
 * out of the local list without reloading. Both the load and remove paths report handled failures
 * to AppDiagnostics and write a message into the shared error state.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import ir.melvabex.app.ui.theme.DigexRed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * onProductClick receives the id of the tapped row's product, and onBack is wired only to the
 * header arrow button.
 */
@Composable
fun AccountFavoritesScreen(
    token: String,
    onBack: () -> Unit,
    onProductClick: (Int) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on token, so a new token resets this to null, which the UI treats as still loading.
    // Null differs from an empty list, which means the load finished with no favorites.
    var products by remember(token) { mutableStateOf<List<AppProduct>?>(null) }
    var error by remember(token) { mutableStateOf("") }
    // Restarts whenever token changes, which cancels any load still running for the previous
    // token.
    LaunchedEffect(token) {
        // runCatching also catches coroutine cancellation, so the failure branch rethrows it to
        // let the effect cancel instead of reporting it. On the JVM the imported
        // java.util.concurrent type is the same class kotlinx.coroutines throws.
        runCatching { FavoritesStore.load(token) }
            .onSuccess { products = it }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                AppDiagnostics.reportHandled("favorites", "load", throwable)
                error = "دریافت علاقه‌مندی‌ها انجام نشد؛ دوباره تلاش کنید."
            }
    }
    Column(Modifier.fillMaxSize().padding(18.dp), Arrangement.Top, Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowForward, null) }
            Text("علاقه‌مندی‌ها", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(12.dp))
        // Branch order matters: a non-blank error wins over everything, so a failed removal
        // replaces an already loaded list with the message.
        when {
            error.isNotBlank() -> Text(error, color = DigexRed, fontWeight = FontWeight.Bold)
            products == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DigexBlue)
            }
            // products is a delegated var, so the compiler cannot smart-cast it after the null
            // check. The !! relies on the branch above having already handled null.
            products!!.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Outlined.FavoriteBorder, null, Modifier.size(52.dp), tint = DigexMuted)
                    Spacer(Modifier.height(10.dp))
                    Text("هنوز محصولی به علاقه‌مندی‌ها اضافه نکرده‌اید.", color = DigexMuted)
                }
            }
            else -> {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keying by id keeps each row's composition tied to its product across
                    // removals. Ids must be unique, because LazyColumn rejects duplicate keys.
                    items(products!!, key = { it.id }) { product ->
                        Surface(
                            onClick = { onProductClick(product.id) },
                            shape = RoundedCornerShape(18.dp),
                            color = MaterialTheme.colorScheme.surface,
                            shadowElevation = 1.dp,
                        ) {
                            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                AsyncImage(product.image, product.name, modifier = Modifier.size(78.dp).clip(RoundedCornerShape(14.dp)), contentScale = ContentScale.Fit)
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                                    Text(product.name, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    Spacer(Modifier.height(5.dp))
                                    // A blank price shows a fixed inquiry label. Otherwise the
                                    // currency word is appended to the price string, so "120,000"
                                    // is shown followed by the unit.
                                    Text(if (product.price.isBlank()) "استعلام قیمت" else "${product.price} تومان", color = DigexBlue, style = MaterialTheme.typography.bodySmall)
                                }
                                // The coroutine runs in the composition's scope, so leaving the
                                // screen cancels a pending removal. Cancellation is rethrown below
                                // for the same reason as in the load path.
                                IconButton(onClick = {
                                    scope.launch {
                                        // On success the item is dropped locally rather than
                                        // reloaded: ids [3, 7, 9] with 7 removed give [3, 9].
                                        // Removing the last item leaves an empty list, which shows
                                        // the empty state, and orEmpty covers products being null.
                                        runCatching { FavoritesStore.set(token, product.id, false) }
                                            .onSuccess { products = products.orEmpty().filterNot { item -> item.id == product.id } }
                                            .onFailure { throwable ->
                                                if (throwable is CancellationException) throw throwable
                                                AppDiagnostics.reportHandled("favorites", "remove", throwable)
                                                error = "حذف از علاقه‌مندی‌ها انجام نشد."
                                            }
                                    }
                                }) {
                                    Icon(Icons.Default.Favorite, null, tint = DigexRed)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
