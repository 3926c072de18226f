/*
 * Shows one product's detail page and lets the user favourite it, share it and add it to the cart.
 * ProductDetailScreen fetches the product by id in an effect keyed on the id and a reload counter,
 * and resets its product and error state whenever the id changes. Once the product is loaded,
 * productDetails appends the gallery, price, attributes, add-to-cart row, descriptions and fixed
 * notes to the same LazyColumn. AddToCart puts the chosen quantity into CartStore one unit per
 * call and confirms with a dialog that can open the cart. ShareButton offers either a share sheet
 * or a clipboard copy of the permalink.
 */
package ir.melvabex.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppProduct
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexDivider
import ir.melvabex.app.ui.theme.DigexMuted
import ir.melvabex.app.ui.theme.DigexRed
import ir.melvabex.app.ui.theme.DigexSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The detail page for productId. darkMode and onToggleTheme feed the shared ThemeToggle, and
 * onOpenCart is reached from the add-to-cart dialog.
 */
@Composable
fun ProductDetailScreen(
    productId: Int,
    onBack: () -> Unit,
    darkMode: Boolean,
    onToggleTheme: () -> Unit,
    onOpenCart: () -> Unit,
) {
    // While this screen is composed, the system back action is intercepted and goes to onBack,
    // just like the back button in the top row.
    BackHandler(onBack = onBack)
    // Keyed on productId, so opening another product starts again from the spinner instead of
    // showing the previous product.
    var product by remember(productId) { mutableStateOf<AppProduct?>(null) }
    var error by remember(productId) { mutableStateOf("") }
    // Bumped by retry. As an effect key, each change reloads the same product id.
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(productId, reload) {
        error = ""
        runCatching { DigexApi.product(productId) }
            .onSuccess { product = it }
            .onFailure {
                // Cancellation, from leaving the screen or switching product, is rethrown rather
                // than shown as an error.
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("product", "load", it)
                error = it.message ?: "دریافت محصول انجام نشد."
            }
    }
    // A local copy so the smart cast to non-null holds inside the list lambdas below.
    val item = product
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletonsProductDetailScreen.backIcon)
                Spacer(Modifier.weight(1f))
                ThemeToggle(darkMode, onToggleTheme)
                // Favourite and share both need the loaded product, so they appear only after it
                // arrives.
                if (item != null) {
                    FavoriteButton(item)
                    ShareButton(item)
                }
            }
        }
        when {
            // An error takes precedence over the spinner. Once the product has loaded, the
            // remaining items come from productDetails.
            error.isNotBlank() -> item { LoadError(error) { reload++ } }
            item == null -> item {
                Box(Modifier.fillMaxWidth().height(260.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = DigexBlue) }
            }
            else -> productDetails(item, onOpenCart)
        }
    }
}

/**
 * Appends the detail items to the caller's list in display order, each block as its own lazy item.
 * The attributes and both description items are skipped when they are empty or blank.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.productDetails(product: AppProduct, onOpenCart: () -> Unit) {
    item { ProductGallery(product) }
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (product.onSale) {
                Surface(shape = RoundedCornerShape(10.dp), color = DigexRed.copy(alpha = .10f), content = ComposableSingletonsProductDetailScreen.saleBadge)
            }
            Text(product.name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            ProductPrice(product)
            // Only the exact status outofstock counts as out of stock. Any other value, blank
            // included, shows as in stock.
            Text(
                if (product.stockStatus == "outofstock") "ناموجود" else "موجود در انبار",
                color = if (product.stockStatus == "outofstock") DigexRed else DigexSuccess,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    if (product.attributes.isNotEmpty()) item {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("مشخصات", fontWeight = FontWeight.ExtraBold)
            product.attributes.forEach { attribute ->
                Row {
                    Text(attribute.name, Modifier.weight(1f), color = DigexMuted)
                    // All options of one attribute are joined on a single line, separated by the
                    // Persian comma.
                    Text(attribute.options.joinToString("، "), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
    item { AddToCart(product, onOpenCart) }
    if (product.shortDescription.isNotBlank()) item { Text(product.shortDescription, fontWeight = FontWeight.Bold) }
    if (product.description.isNotBlank()) item { Text(product.description, style = MaterialTheme.typography.bodyMedium) }
    item(content = ComposableSingletonsProductDetailScreen.benefitsItem)
    item { Column(content = ComposableSingletonsProductDetailScreen.checkoutNote) }
}

@Composable
private fun ProductGallery(product: AppProduct) {
    // The main image comes first, then the gallery, with blanks dropped and duplicates removed
    // keeping the first. For example, image a with gallery empty, b, a gives a, b.
    val images = (listOf(product.image) + product.gallery).filter { it.isNotBlank() }.distinct()
    // Reset to the first image whenever the product id changes.
    var shown by remember(product.id) { mutableStateOf(images.firstOrNull().orEmpty()) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AsyncImage(shown, product.name, Modifier.fillMaxWidth().height(260.dp).clip(RoundedCornerShape(24.dp)), contentScale = ContentScale.Fit)
        // Thumbnails appear only for two or more images. The image on show gets a blue border, and
        // tapping another thumbnail makes it the main image.
        if (images.size > 1) LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(images) { image ->
                AsyncImage(
                    image,
                    null,
                    Modifier.size(64.dp).clip(RoundedCornerShape(12.dp))
                        .border(2.dp, if (image == shown) DigexBlue else DigexDivider, RoundedCornerShape(12.dp))
                        .clickable { shown = image },
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/** Quantity +/- (never below 1) and the add-to-cart button with its confirmation. */
@Composable
private fun AddToCart(product: AppProduct, onOpenCart: () -> Unit) {
    // Starts at 1 for each product. The minus button stops at 1, so at least one unit is always
    // added.
    var quantity by remember(product.id) { mutableIntStateOf(1) }
    // Whether the confirmation dialog is open.
    var added by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { quantity++ }, content = ComposableSingletonsProductDetailScreen.increaseQuantityIcon)
        Text(quantity.toString(), fontWeight = FontWeight.ExtraBold)
        IconButton(onClick = { if (quantity > 1) quantity-- }, content = ComposableSingletonsProductDetailScreen.decreaseQuantityIcon)
        Spacer(Modifier.width(10.dp))
        // Adding calls CartStore.add once per unit, so quantity 3 makes three calls. The chosen
        // quantity stays as it was after adding.
        Button(
            onClick = {
                repeat(quantity) { CartStore.add(product) }
                added = true
            },
            modifier = Modifier.weight(1f).height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
        ) { Text("افزودن به سبد خرید", fontWeight = FontWeight.ExtraBold) }
    }
    // The confirm button closes the dialog before opening the cart. Dismissing it or choosing to
    // keep browsing only closes it.
    if (added) {
        AlertDialog(
            onDismissRequest = { added = false },
            text = ComposableSingletonsLiveScreens.addedToCartText,
            confirmButton = {
                Button(onClick = { added = false; onOpenCart() }, colors = ButtonDefaults.buttonColors(containerColor = DigexBlue), content = ComposableSingletonsProductDetailScreen.viewCartButtonContent)
            },
            dismissButton = { TextButton(onClick = { added = false }, content = ComposableSingletonsLiveScreens.continueBrowsingButtonText) },
        )
    }
}

/**
 * Works like the heart on ProductCard: the state read at composition goes to the toggle, which
 * runs in this screen's coroutine scope.
 */
@Composable
private fun FavoriteButton(product: AppProduct) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val favorite = product.id in FavoritesStore.ids
    IconButton(onClick = { scope.launch { toggleFavoriteFromHome(product, favorite, context) } }) { FavoriteIcon(favorite) }
}

/** Share opens a choice: send the permalink to another app, or copy it. */
@Composable
private fun ShareButton(product: AppProduct) {
    val context = LocalContext.current
    var choosing by remember { mutableStateOf(false) }
    // The button is always drawn; the early return below only skips the dialog while it is closed.
    IconButton(onClick = { choosing = true }, content = ComposableSingletonsProductDetailScreen.shareIcon)
    if (!choosing) return
    // Both choices close the dialog first. Share sends the permalink as plain text, with the name
    // as subject, through the system chooser. Copy puts the permalink on the clipboard labelled
    // with the name and shows a short toast.
    AlertDialog(
        onDismissRequest = { choosing = false },
        title = { Text(product.name, fontWeight = FontWeight.Bold) },
        confirmButton = {
            TextButton(onClick = {
                choosing = false
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, product.name)
                    .putExtra(Intent.EXTRA_TEXT, product.permalink)
                context.startActivity(Intent.createChooser(send, null))
            }, content = ComposableSingletonsProductDetailScreen.shareButtonContent)
        },
        dismissButton = {
            TextButton(onClick = {
                choosing = false
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(product.name, product.permalink))
                Toast.makeText(context, "لینک محصول کپی شد.", Toast.LENGTH_SHORT).show()
            }, content = ComposableSingletonsProductDetailScreen.copyLinkButtonContent)
        },
    )
}

/** The shop's promises under the product description. */
@Composable
fun ProductBenefits() {
    // Three columns of equal weight, each an icon over a small label.
    Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            listOf(
                Icons.Outlined.VerifiedUser to "کالای اصل",
                Icons.Outlined.LocalShipping to "ارسال به سراسر کشور",
                Icons.Outlined.SupportAgent to "مشاوره نصب",
            ).forEach { (icon, text) ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(icon, null, tint = DigexBlue)
                    Text(text, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
