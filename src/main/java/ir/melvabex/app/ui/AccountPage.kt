/*
 * Names three account sections: Orders, Addresses and Favorites.
 */
package ir.melvabex.app.ui

internal enum class AccountPage {
    Orders,
    Addresses,
    Favorites
}
