/*
 * Keeps the composable lambdas used by NotificationsScreen in one object, so each is built once
 * and every use shares the same instance. The two icons take no receiver, while the loading and
 * empty-state lambdas are list items run in LazyItemScope.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted

internal object ComposableSingletonsNotificationsScreen {
    /** Back icon of NotificationsScreen. */
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "بازگشت") }

    /** Refresh icon of NotificationsScreen. */
    internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Refresh, "به‌روزرسانی") }

    /**
     * No progress value is passed, so the bar is indeterminate and animates until this item is
     * removed from the list.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = DigexBlue)
    }

    /**
     * The column centres its children and spaces the icon and text 10.dp apart, with 70.dp of
     * vertical padding around the empty state.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 70.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription keeps accessibility services from reading this icon, since
            // the text below carries the message.
            Icon(Icons.Outlined.NotificationsNone, null, Modifier.size(52.dp), tint = DigexMuted)
            Text("فعلاً اعلان جدیدی وجود ندارد", color = DigexMuted)
        }
    }
}
