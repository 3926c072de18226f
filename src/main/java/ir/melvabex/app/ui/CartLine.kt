/*
 * Pairs a product with how many units of it are in the cart.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppProduct

data class CartLine(val product: AppProduct, val quantity: Int)
