package ir.melvabex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.melvabex.app.data.AppCategory

/**
 * Lazy-list row for category search results. It reads items[index], so index must be within items.
 */
class CategorySearchResultsItemContent(
    private val items: List<AppCategory>,
    private val onClick: (AppCategory) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Track which of the scope and index parameters changed since the last composition.
        var dirty = changed
        // Bits 6 hold the scope's change state. When the caller left them 0, the composer decides:
        // 4 means changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 48 do the same for index: 32 means changed, 16 means unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty masked with 147 equals 146 (2 + 16 + 128): scope and
        // index both unchanged and bit 1 clear.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Throws if index is outside items.
            val category = this.items.get(index)
            composer.startReplaceGroup(424984396)
            sourceInformation(
                composer,
                "CN(category)*412@17021L21,414@17133L11,415@17167L726,411@16951L942:CategoryExplorerScreen.kt#1sb5tj",
            )
            val modifier = Modifier.fillMaxWidth()
            sourceInformationMarkerStart(composer, 1122089150, "CC(remember):CategoryExplorerScreen.kt#9igjgp")
            // Reuse the remembered click action unless the callback or the category changed.
            val invalid = composer.changed(this.onClick) or composer.changedInstance(category)
            val cached = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on the first composition.
            val onCategoryClick = if (invalid || cached == Composer.Empty) {
                val value = CategorySearchClickAction(this.onClick, category)
                composer.updateRememberedValue(value)
                value
            } else {
                cached
            } as () -> Unit
            sourceInformationMarkerEnd(composer)
            Surface(
                modifier = modifier.clickable(onClick = onCategoryClick),
                shape = RoundedCornerShape(size = 18.dp),
                color = MaterialTheme.colorScheme.surface,
                content = rememberComposableLambda(
                    418783918,
                    true,
                    CategorySearchRowContent(category),
                ),
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output of this group is kept.
            composer.skipToGroupEnd()
        }
    }
}
