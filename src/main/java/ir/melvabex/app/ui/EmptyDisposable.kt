/*
 * A DisposableEffect result whose dispose does nothing, for effects with no cleanup.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
