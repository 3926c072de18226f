/*
 * Compose root of the shop app: it holds all navigation state as remembered values and picks one
 * screen on each recomposition. Overlays for notifications, checkout and product detail take
 * priority over the five bottom tabs, and the bottom bar is hidden while any overlay is open. Two
 * effects run beside the UI: one syncs favorites whenever the auth token changes, and the other
 * polls notifications every minute and counts unread ones against a last-read id stored in shared
 * preferences. Callbacks passed to child screens only change these state values, and the next
 * recomposition shows the screen they select.
 */
package ir.melvabex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppNotification
import ir.melvabex.app.data.NotificationSync
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Entry composable; darkMode and onToggleTheme are only passed on to the screens that show a theme
 * toggle.
 */
@Composable
fun DigexApp(
    darkMode: Boolean = false,
    onToggleTheme: () -> Unit = {}
) {
    val context = LocalContext.current
    // Runs on every recomposition, not inside remember, before the effect below reads the token as
    // its key.
    AppAuthState.load(context)
    // Index into items below: 0 home, 1 categories, 2 search, 3 cart, 4 account; the inner when
    // maps each index to its screen.
    var selected by remember { mutableIntStateOf(0) }
    // A non-null id opens the product detail overlay, and null shows the tab content again.
    var selectedProductId by remember { mutableStateOf<Int?>(null) }
    // Category given to the categories tab; onSeeTab sets it to an empty string to open the tab
    // with no preselected category.
    var categoryId by remember { mutableStateOf("") }
    // searchCategory and searchTitle prefill the search tab; banner clicks set them, while the
    // search tab and the search or latest clicks reset both to empty.
    var searchCategory by remember { mutableStateOf("") }
    var searchTitle by remember { mutableStateOf("") }
    var showCart by remember { mutableStateOf(false) }
    // Set when checkout needs a login; once AccountScreen reports authentication, checkout opens
    // on its own.
    var loginRequested by remember { mutableStateOf(false) }
    var showNotifications by remember { mutableStateOf(false) }
    var notifications by remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    var notificationsLoading by remember { mutableStateOf(true) }
    var notificationsError by remember { mutableStateOf<String?>(null) }
    // Number of fetched notifications whose id is above the stored last_read_id.
    var unreadCount by remember { mutableIntStateOf(0) }
    // The notifications screen increments this to refresh; a new key cancels the running poll loop
    // and starts a new one at once.
    var notificationRefresh by remember { mutableIntStateOf(0) }
    // Keyed on context, so the preferences handle is looked up once per context rather than on
    // every recomposition.
    val notificationPrefs = remember(context) {
        context.getSharedPreferences("digex_notifications", Context.MODE_PRIVATE)
    }
    // Restarts whenever the token changes: a blank token empties favorites, and any other token
    // loads favorites for it. Failures are reported and then dropped so the UI keeps running.
    LaunchedEffect(AppAuthState.token) {
        if (AppAuthState.token.isBlank()) {
            FavoritesStore.clear()
            return@LaunchedEffect
        }
        runCatching { FavoritesStore.load(AppAuthState.token) }.onFailure {
            AppDiagnostics.reportHandled("favorites", "initial_sync", it)
        }
    }

    LaunchedEffect(notificationRefresh) {
        // Polls once a minute; the loading state only shows while no notifications are held yet.
        while (true) {
            // On a refresh with five notifications already held, the spinner stays hidden; only a
            // load that starts with an empty list shows it.
            notificationsLoading = notifications.isEmpty()
            runCatching {
                NotificationSync.fetchAndNotify(context)
            }.onSuccess {
                notifications = it
                notificationsError = null
                // While the list is open, everything fetched counts as read: the highest id is
                // stored, or 0 when the list is empty.
                if (showNotifications) {
                    notificationPrefs.edit().putInt("last_read_id", it.maxOfOrNull { n -> n.id } ?: 0).apply()
                    unreadCount = 0
                } else {
                    val lastRead = notificationPrefs.getInt("last_read_id", 0)
                    // Example: ids 3, 7 and 9 with lastRead 7 give unreadCount 1.
                    unreadCount = it.count { n -> n.id > lastRead }
                }
            }.onFailure {
                // runCatching also catches coroutine cancellation; rethrowing it lets the loop
                // stop when notificationRefresh changes or the composable leaves.
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("notifications", "sync", it)
                // Falls back to a fixed message when the exception has none; the notifications
                // fetched earlier stay on screen.
                notificationsError = it.message ?: "دریافت اعلان\u200cها انجام نشد."
            }
            // Cleared after both success and failure, before the one-minute wait until the next
            // poll.
            notificationsLoading = false
            delay(60_000)
        }
    }
    // The list order defines the tab indexes, so assignments such as selected = 3 or selected = 4
    // elsewhere depend on it.
    val items = listOf(
        NavItem("خانه", Icons.Outlined.Home),
        NavItem("دسته\u200cبندی", Icons.Outlined.GridView),
        NavItem("جستجو", Icons.Outlined.Search),
        NavItem("سبد", Icons.Outlined.ShoppingBag),
        NavItem("حساب", Icons.Outlined.PersonOutline)
    )

    // Shared with the tabs to open product detail; the detail screen then covers the content area
    // until onBack clears the id.
    val openProduct = { id: Int -> selectedProductId = id }

    Scaffold(
        bottomBar = {
            if (selectedProductId == null && !showCart && !showNotifications) NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // Tapping any tab also closes product detail, and tapping search (index 2) clears
                // the prefill so search starts empty.
                items.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = selected == index,
                        onClick = {
                            selected = index
                            selectedProductId = null
                            if (index == 2) {
                                searchCategory = ""
                                searchTitle = ""
                            }
                        },
                        icon = { Icon(item.icon, item.title) },
                        label = {
                            Text(
                                item.title,
                                fontSize = 10.sp,
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                maxLines = 1
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = DigexBlue,
                            selectedTextColor = DigexBlue,
                            indicatorColor = DigexBlue.copy(alpha = .10f),
                            unselectedIconColor = DigexMuted,
                            unselectedTextColor = DigexMuted
                        )
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order sets priority: notifications over checkout over product detail over
            // tabs. A product opened from a notification therefore shows only because
            // showNotifications is cleared first.
            when {
                showNotifications -> NotificationsScreen(
                    notifications = notifications,
                    loading = notificationsLoading,
                    error = notificationsError,
                    onBack = { showNotifications = false },
                    onRefresh = { notificationRefresh++ },
                    onProductClick = { productId ->
                        showNotifications = false
                        selectedProductId = productId
                    }
                )
                // Passes a new list copied from CartStore.lines. A committed order goes back to
                // home. An expired session clears auth, flags the login and jumps to the account
                // tab, so the next login returns here.
                showCart -> CheckoutScreen(
                    items = CartStore.lines.toList(),
                    onBack = { showCart = false },
                    onOrderCommitted = {
                        showCart = false
                        selected = 0
                    },
                    onSessionExpired = {
                        AppAuthState.clear(context)
                        showCart = false
                        loginRequested = true
                        selected = 4
                    }
                )
                // The !! holds because this branch runs only when the id is non-null; opening the
                // cart leaves detail and switches to the cart tab.
                selectedProductId != null -> ProductDetailScreen(
                    productId = selectedProductId!!,
                    onBack = { selectedProductId = null },
                    darkMode = darkMode,
                    onToggleTheme = onToggleTheme,
                    onOpenCart = {
                        selectedProductId = null
                        selected = 3
                    }
                )
                else -> when (selected) {
                    0 -> HomeScreen(
                        darkMode = darkMode,
                        onToggleTheme = onToggleTheme,
                        onProductClick = openProduct,
                        onCollectionClick = { collection ->
                            categoryId = collection.id.toString()
                            selected = 1
                        },
                        onBannerClick = { banner ->
                            val destination = when {
                                // A positive categoryId wins over the slug, so categoryId 12 gives
                                // "12" whatever the slug is. With neither set, destination is
                                // empty and the click does nothing.
                                banner.categoryId > 0 -> banner.categoryId.toString()
                                banner.categorySlug.isNotBlank() -> banner.categorySlug
                                else -> ""
                            }
                            if (destination.isNotBlank()) {
                                searchCategory = destination
                                searchTitle = banner.title
                                selected = 2
                            }
                        },
                        onLatestClick = {
                            searchCategory = ""
                            searchTitle = ""
                            selected = 2
                        },
                        onSeeTab = {
                            categoryId = ""
                            selected = 1
                        },
                        onSearchClick = {
                            searchCategory = ""
                            searchTitle = ""
                            selected = 2
                        },
                        onNotificationsClick = {
                            showNotifications = true
                            val lastId = notifications.maxOfOrNull { it.id } ?: 0
                            notificationPrefs.edit().putInt("last_read_id", lastId).apply()
                            unreadCount = 0
                        },
                        unreadNotifications = unreadCount
                    )
                    // Gets the categoryId set by a collection click, or the empty string set by
                    // onSeeTab.
                    1 -> LiveCategoriesScreen(categoryId, openProduct, darkMode, onToggleTheme)
                    2 -> LiveSearchScreen(openProduct, searchCategory, searchTitle)
                    3 -> LiveCartScreen(
                        onProductClick = openProduct,
                        onCheckoutRequested = {
                            if (AppAuthState.token.isBlank()) {
                                loginRequested = true
                                selected = 4
                            } else {
                                showCart = true
                            }
                        }
                    )
                    4 -> AccountScreen(
                        onAuthenticated = {
                            if (loginRequested) {
                                loginRequested = false
                                showCart = true
                            }
                        },
                        onOpenProduct = openProduct
                    )
                }
            }
        }
    }
}
