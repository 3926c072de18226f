/*
 * Asks the server to end the session for the given token, ignoring any failure so that logging out
 * locally can go on.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.DigexApi

internal suspend fun logoutSession(token: String) {
    runCatching { DigexApi.logout(token) }
}
