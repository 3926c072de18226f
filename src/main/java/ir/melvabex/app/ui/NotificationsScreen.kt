/*
 * Renders a notifications list entirely from state passed in by the caller; it holds no state of
 * its own, and every user action goes back out through the onBack, onRefresh and onProductClick
 * callbacks. NotificationsScreen builds a header row and then, depending on the loading flag, the
 * error text and the list, adds a loading card, an error banner or an empty state. After those
 * come one NotificationCard per notification. Each card takes its accent colour, icon and click
 * target from the notification's own fields.
 */
package ir.melvabex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ir.melvabex.app.data.AppNotification
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted

@Composable
fun NotificationsScreen(
    notifications: List<AppNotification>,
    loading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onProductClick: (Int) -> Unit
) {
    // Routes the system back press to the same onBack as the header arrow, so both ways of leaving
    // behave alike while this screen is in composition.
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is the first item in every state, so the refresh button stays reachable
        // during loading, on error and when the list is empty.
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surface) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Outlined.ArrowBack, contentDescription = "بازگشت")
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text("اعلان‌ها", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                        Text("خبرها و پیشنهادهای کالانو", color = DigexMuted)
                    }
                }
                Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surface) {
                    IconButton(onClick = onRefresh) {
                        Icon(Icons.Outlined.Refresh, contentDescription = "بروزرسانی")
                    }
                }
            }
        }

        // The loading card, the error banner and the list items are independent checks rather than
        // exclusive branches. With loading true and a non-empty list, the spinner card and the
        // existing cards show together.
        if (loading) {
            item {
                Card(shape = RoundedCornerShape(22.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(30.dp))
                        Spacer(Modifier.width(10.dp))
                        Text("در حال دریافت اعلان‌ها")
                    }
                }
            }
        }

        // A null or blank error shows no banner. The isNullOrBlank check also lets Kotlin
        // smart-cast error to a non-null String for the Text below.
        if (!error.isNullOrBlank()) {
            item {
                Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.errorContainer) {
                    Row(modifier = Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Outlined.CloudOff, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.width(8.dp))
                        Text(error, color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
            }
        }

        // The empty state needs all three conditions at once. An error with an empty list shows
        // only the banner, and loading with an empty list shows only the spinner card.
        if (!loading && notifications.isEmpty() && error.isNullOrBlank()) {
            item {
                EmptyState(
                    icon = Icons.Outlined.Notifications,
                    title = "اعلان تازه‌ای ثبت نشده",
                    text = "اعلان‌های مهم، تخفیف‌ها، خبرها و پیشنهادهای مربوط به سفارش‌ها اینجا نمایش می‌شوند."
                )
            }
        }

        // Items are keyed by id so Compose keeps each card's identity across refreshes. LazyColumn
        // requires keys to be unique, so two notifications with the same id throw at runtime.
        items(notifications, key = { it.id }) { notification ->
            NotificationCard(notification = notification, onProductClick = onProductClick)
        }
    }
}

@Composable
private fun NotificationCard(notification: AppNotification, onProductClick: (Int) -> Unit) {
    // The context is read here during composition because the click lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // Fall back to DigexBlue when the colour string can't be parsed
    val accent = runCatching { Color(android.graphics.Color.parseColor(notification.color)) }.getOrDefault(DigexBlue)
    // A card is actionable when it has a positive productId or a non-blank link, so a productId of
    // 0 or below counts as no product. For example, productId 0 with a link set gives a card that
    // opens the link.
    val actionable = notification.productId > 0 || notification.link.isNotBlank()

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (actionable) Modifier.clickable {
                    // The product takes priority: productId 12 with a link also set calls
                    // onProductClick(12) and ignores the link. Otherwise the link is parsed into
                    // an ACTION_VIEW intent, and runCatching absorbs failures such as no app
                    // handling the URI, so the tap does nothing instead of crashing.
                    if (notification.productId > 0) onProductClick(notification.productId)
                    else runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notification.link))) }
                } else Modifier
            ),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        Column {
            // A 7dp strip across the top of the card is painted in the accent colour, giving every
            // card its colour cue whether or not it has an image.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(7.dp)
                    .background(accent)
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(15.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A non-blank image URL is loaded by Coil into a 72dp square with rounded corners,
                // cropped to fill. The surfaceVariant background shows behind it wherever no image
                // is drawn.
                if (notification.image.isNotBlank()) {
                    AsyncImage(
                        model = notification.image,
                        contentDescription = notification.title,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Without an image, the type icon sits in a circle filled with the accent at
                    // 12% alpha. The 14dp padding around the 24dp icon makes a 52dp circle.
                    Surface(shape = CircleShape, color = accent.copy(alpha = .12f)) {
                        Icon(
                            imageVector = notificationIcon(notification.type),
                            contentDescription = null,
                            modifier = Modifier.padding(14.dp).size(24.dp),
                            tint = accent
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column whatever width is left after the image and the
                // spacer, so long titles wrap inside the card instead of overflowing it.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(notification.title, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
                    // A blank message is skipped entirely, so spacedBy adds no empty gap. A long
                    // message is cut at four lines with an ellipsis.
                    if (notification.message.isNotBlank()) {
                        Text(
                            text = notification.message,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 4,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    if (actionable) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The label follows the same priority as the click handler: the
                            // product label when productId is above 0, otherwise the details
                            // label.
                            Text(
                                if (notification.productId > 0) "مشاهده محصول" else "مشاهده جزئیات",
                                color = accent,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelLarge
                            )
                            Spacer(Modifier.width(4.dp))
                            Icon(Icons.Outlined.ArrowBack, contentDescription = null, tint = accent, modifier = Modifier.size(18.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Matches the type string exactly and case-sensitively. An empty, unknown or differently cased
 * type such as "News" falls back to the generic Notifications icon.
 */
private fun notificationIcon(type: String): ImageVector {
    return when (type) {
        "news" -> Icons.Outlined.Campaign
        "offer" -> Icons.Outlined.LocalOffer
        "order" -> Icons.Outlined.LocalShipping
        else -> Icons.Outlined.Notifications
    }
}

/** A centred icon, title and text for a list with nothing to show. */
@Composable
fun EmptyState(icon: ImageVector, title: String, text: String) {
    // Vertical padding of 48dp and centred alignment place the content in the middle of the list
    // width, with the icon and body text in the muted colour and the title in onSurface.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 48.dp, horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(52.dp), tint = DigexMuted)
        Text(title, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
        Text(text, color = DigexMuted, style = MaterialTheme.typography.bodyMedium)
    }
}
