/*
 * Renders one entry from a list of search trend strings as a white assist chip with a
 * divider-colored border inside a lazy list. Tapping it writes that trend into the shared query
 * state supplied by the caller.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexDivider
import ir.melvabex.app.ui.theme.DigexText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.SearchTrendChipItem(
    items: List<String>,
    index: Int,
    queryState: MutableState<String>
) {
    // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
    val trend = items[index]
    // Tapping a trend chip puts it into the search query.
    val onTrend = remember(trend) {
        {
            queryState.value = trend
        }
    }
    // The border is built with enabled set to true, so it always uses the divider color.
    AssistChip(
        onClick = onTrend,
        label = { SearchTrendLabel(trend) },
        leadingIcon = chipLeadingIcon,
        colors = AssistChipDefaults.assistChipColors(
            containerColor = Color.White,
            labelColor = DigexText,
            leadingIconContentColor = DigexBlue
        ),
        border = AssistChipDefaults.assistChipBorder(
            enabled = true,
            borderColor = DigexDivider
        )
    )
}
