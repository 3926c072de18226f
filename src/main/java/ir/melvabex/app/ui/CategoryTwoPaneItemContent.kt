package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ir.melvabex.app.data.AppCategory

/**
 * Lazy-list row for root categories, which marks the row matching selectedRoot.
 */
class CategoryTwoPaneItemContent(
    private val items: List<AppCategory>,
    private val selectedRoot: AppCategory?,
    private val onRootSelect: (AppCategory) -> Unit,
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
        // Bits 6 track the scope: 4 means changed, 2 means unchanged. They are only computed when
        // the caller left them 0.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 48 track index: 32 means changed, 16 means unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when scope and index are unchanged (146 = 2 + 16 + 128) and bit
        // 1 is clear.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val category = this.items.get(index)
            composer.startReplaceGroup(-999091209)
            sourceInformation(
                composer,
                "CN(category)*173@6829L26,170@6676L197:CategoryExplorerScreen.kt#1sb5tj",
            )
            // A null selectedRoot selects nothing. Matching is by id, so a different instance with
            // the same id still shows as selected.
            val isSelected = if (this.selectedRoot != null) {
                this.selectedRoot.id == category.id
            } else {
                false
            }
            sourceInformationMarkerStart(composer, 799059969, "CC(remember):CategoryExplorerScreen.kt#9igjgp")
            // Reuse the remembered select action unless the callback or the category changed.
            val invalid = composer.changed(this.onRootSelect) or composer.changedInstance(category)
            val cached = composer.rememberedValue()
            // A new action is built on first composition or when onRootSelect or category changes.
            val onRootClick = if (invalid || cached == Composer.Empty) {
                val value = CategoryTwoPaneRootSelectAction(this.onRootSelect, category)
                composer.updateRememberedValue(value)
                value
            } else {
                cached
            } as () -> Unit
            sourceInformationMarkerEnd(composer)
            RootCategoryItem(
                category,
                isSelected,
                onRootClick,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
