package ir.melvabex.app.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Result for an effect with nothing to release.
 */
private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
