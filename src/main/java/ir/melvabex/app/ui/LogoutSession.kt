package ir.melvabex.app.ui

import ir.melvabex.app.data.DigexApi

/**
 * Any failure from the logout call is dropped, so this never throws.
 */
private suspend fun logoutSession(token: String) {
    runCatching { DigexApi.logout(token) }
}
