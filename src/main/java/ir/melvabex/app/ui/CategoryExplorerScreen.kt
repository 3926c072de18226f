/*
 * Shows the store's category tree in two panes: roots on the left, and on the right the open
 * category's children or, for a leaf, its products, with a name search over the whole tree.
 * LiveCategoriesScreen loads the tree once per reload and keeps the open chain in path; pathTo
 * rebuilds that chain from the roots for any id, and flatten lists every category for the search.
 * Choosing a root resets the chain, opening a child appends to it and back drops its last entry.
 * CategoryPane loads products only for leaves, with state keyed on the category id so a new
 * category starts fresh.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import ir.melvabex.app.data.AppCategory
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppProduct
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import java.util.concurrent.CancellationException

/** The chain from a root down to the category with this id, or empty when the tree lacks it. */
private fun pathTo(categories: List<AppCategory>, id: Int): List<AppCategory> {
    // Depth-first in list order; the first match wins. E.g. for root A with child B holding C,
    // asking for C gives [A, B, C].
    for (category in categories) {
        if (category.id == id) return listOf(category)
        val below = pathTo(category.children, id)
        if (below.isNotEmpty()) return listOf(category) + below
    }
    // Reached when no category matches, including for an empty list.
    return emptyList()
}

/**
 * Pre-order: each category comes before its children, e.g. A, B, C, then the next root.
 */
private fun flatten(categories: List<AppCategory>): List<AppCategory> =
    categories.flatMap { listOf(it) + flatten(it.children) }

@Composable
fun LiveCategoriesScreen(categoryId: String, onProductClick: (Int) -> Unit, darkMode: Boolean, onToggleTheme: () -> Unit) {
    // null while the tree loads; the when below shows the spinner for it.
    var roots by remember { mutableStateOf<List<AppCategory>?>(null) }
    var error by remember { mutableStateOf("") }
    // Bumped by LoadError's retry to rerun the load effect.
    var reload by remember { mutableIntStateOf(0) }
    // The open chain: its first entry is the selected root, its last the category on show.
    var path by remember { mutableStateOf(emptyList<AppCategory>()) }
    // Any non-blank query switches the body from the two panes to search results.
    var query by remember { mutableStateOf("") }
    LaunchedEffect(reload) {
        // Clearing the old error lets the spinner show during a retry.
        error = ""
        runCatching { DigexApi.categories() }
            .onSuccess { loaded ->
                roots = loaded
                // A category handed in (root or child) is opened; otherwise the first root.
                path = categoryId.toIntOrNull()?.let { pathTo(loaded, it) }.orEmpty()
                    .ifEmpty { listOfNotNull(loaded.firstOrNull()) }
            }
            .onFailure {
                // Cancellation is passed on unreported.
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("categories", "load", it)
                // The exception's message is shown, or the fallback when it has none.
                error = it.message ?: "دریافت دسته‌بندی‌ها انجام نشد."
            }
    }
    // The chain is rebuilt from the roots, so a search hit deep in the tree opens with its root
    // selected and back leading up; e.g. picking C gives [A, B, C]. Clearing the query leaves
    // search mode.
    val open = { category: AppCategory -> path = pathTo(roots.orEmpty(), category.id); query = "" }
    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("دسته‌بندی‌ها", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            ThemeToggle(darkMode, onToggleTheme)
        }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsCategoryExplorerScreen.searchFieldLabel,
            leadingIcon = ComposableSingletonsCategoryExplorerScreen.searchIcon,
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
        )
        Spacer(Modifier.height(10.dp))
        val tree = roots
        // Error first, then loading, then search, then the two panes.
        when {
            error.isNotBlank() -> LoadError(error) { reload++ }
            tree == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = DigexBlue) }
            query.isNotBlank() -> {
                // Matches the trimmed query anywhere in a name, ignoring case, so "  Phone " finds
                // "Phones".
                val matches = flatten(tree).filter { it.name.contains(query.trim(), ignoreCase = true) }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no matches, only this message item is shown.
                    if (matches.isEmpty()) item(content = ComposableSingletonsCategoryExplorerScreen.noMatchesItem)
                    val row = CategorySearchResultsItemContent(matches, open)
                    // Rows are keyed by category id.
                    items(matches.size, key = { matches[it].id }) { row(this, it) }
                }
            }
            else -> Row(Modifier.fillMaxSize()) {
                // The roots column has a fixed 104dp width; the right pane takes the rest.
                LazyColumn(Modifier.width(104.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Picking a root replaces the whole chain with that root; the highlight
                    // follows the chain's first entry.
                    val row = CategoryTwoPaneItemContent(tree, path.firstOrNull()) { path = listOf(it) }
                    items(
                        count = tree.size,
                        key = CategoryTwoPaneItemKey({ it.id }, tree),
                        contentType = CategoryTwoPaneItemContentType(CategoryTwoPaneNullContentType, tree),
                    ) { row(this, it) }
                }
                Spacer(Modifier.width(10.dp))
                // The right pane shows the chain's last entry and is left out when the chain is
                // empty, as with an empty tree. Back appears only below a root and drops the last
                // entry; opening a child appends it.
                path.lastOrNull()?.let { current ->
                    CategoryPane(current, path.size > 1, { path = path.dropLast(1) }, { path = path + it }, onProductClick)
                }
            }
        }
    }
}

/** The right pane: a category's children, or for a leaf its message and products. */
@Composable
private fun CategoryPane(
    current: AppCategory,
    canGoBack: Boolean,
    onBack: () -> Unit,
    onOpen: (AppCategory) -> Unit,
    onProductClick: (Int) -> Unit,
) {
    // Keyed on the id, so products and error reset whenever another category opens.
    var products by remember(current.id) { mutableStateOf<List<AppProduct>?>(null) }
    var error by remember(current.id) { mutableStateOf("") }
    // Products are fetched only for leaves, once per category id.
    if (current.children.isEmpty()) LaunchedEffect(current.id) {
        // The id goes to the products call as a string.
        runCatching { DigexApi.products(category = current.id.toString()) }
            .onSuccess { products = it }
            .onFailure {
                if (it is CancellationException) throw it
                AppDiagnostics.reportHandled("categories", "products", it)
                error = it.message ?: "دریافت محصولات انجام نشد."
            }
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (canGoBack) IconButton(onClick = onBack, content = ComposableSingletonsCategoryExplorerScreen.backIcon)
            Text(current.name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
        }
        // A category with children lists them, each opening through onOpen.
        if (current.children.isNotEmpty()) {
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(current.children, key = { it.id }) { child ->
                    Surface(onClick = { onOpen(child) }, shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface) {
                        CategorySearchRowContent(child)()
                    }
                }
            }
            // Ends the column here, so the leaf view below is not shown for a category with
            // children.
            return@Column
        }
        // A leaf first shows its fixed message item.
        LazyColumn { item(content = ComposableSingletonsCategoryExplorerScreen.noSubcategoriesItem) }
        val list = products
        // Error first, then loading, then empty, then the product grid filling the remaining
        // height.
        when {
            error.isNotBlank() -> Text(error, color = MaterialTheme.colorScheme.error)
            list == null -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = DigexBlue) }
            list.isEmpty() -> LiveEmpty("محصولی در این دسته نیست")
            else -> ProductGrid(list, onProductClick, Modifier.weight(1f))
        }
    }
}

/** A root in the left pane; the selected one is tinted and marked. */
@Composable
fun RootCategoryItem(category: AppCategory, selected: Boolean, onClick: () -> Unit) {
    // The selected root gets a light blue fill at 12% opacity.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        color = if (selected) DigexBlue.copy(alpha = .12f) else MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A 4dp side bar, blue for the selected root and surface-coloured, so not visible, for
            // the others.
            Box(Modifier.width(4.dp).height(56.dp).background(if (selected) DigexBlue else MaterialTheme.colorScheme.surface))
            Column(Modifier.weight(1f).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(category.image, null, Modifier.size(36.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                Text(
                    category.name,
                    color = if (selected) DigexBlue else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun CategoryMessage(text: String) {
    // Full-width muted small text with vertical padding.
    Text(text, Modifier.fillMaxWidth().padding(vertical = 8.dp), color = DigexMuted, style = MaterialTheme.typography.bodySmall)
}

/** The content of a category row: its picture, name and product count. */
class CategorySearchRowContent(private val category: AppCategory) : @Composable () -> Unit {
    /**
     * Used both for search hits and for child rows in the right pane.
     */
    @Composable
    override fun invoke() {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(category.image, null, Modifier.size(40.dp).clip(CircleShape), contentScale = ContentScale.Crop)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(category.name, fontWeight = FontWeight.Bold)
                // count is shown as the category's product count.
                Text("${category.count} محصول", color = DigexMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
