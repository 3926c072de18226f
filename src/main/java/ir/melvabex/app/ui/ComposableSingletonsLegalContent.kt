package ir.melvabex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLegalContent {
    /**
     * Built once and shared, so every use gets the same lambda instance.
     */
    private val _lambda292686032: @Composable RowScope.() -> Unit = { Text("خواندم") }

    /** Label of the TextButton in LegalContent. */
    internal val lambda292686032: @Composable RowScope.() -> Unit
        get() = _lambda292686032
}
