package ir.melvabex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLegalContent {
    /**
     * Label of the TextButton in LegalContent. Built once and shared, so every use gets the same
     * lambda instance.
     */
    internal val readButtonText: @Composable RowScope.() -> Unit = { Text("خواندم") }
}
