/*
 * Keeps the cart as an observable list of CartLine entries. add merges repeats of a product id
 * into one line, and decrease removes a line instead of letting its quantity fall below one.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.mutableStateListOf
import ir.melvabex.app.data.AppProduct

object CartStore {
    val lines = mutableStateListOf<CartLine>()

    fun add(product: AppProduct) {
        // CartLine is immutable, so a quantity change replaces the element with a copy, which the
        // state list reports to observers.
        val index = lines.indexOfFirst { it.product.id == product.id }
        if (index >= 0) lines[index] = lines[index].copy(quantity = lines[index].quantity + 1)
        else lines.add(CartLine(product, 1))
    }

    fun increase(id: Int) {
        val index = lines.indexOfFirst { it.product.id == id }
        // An id not in the cart is ignored.
        if (index >= 0) lines[index] = lines[index].copy(quantity = lines[index].quantity + 1)
    }

    fun decrease(id: Int) {
        val index = lines.indexOfFirst { it.product.id == id }
        if (index < 0) return
        // For example, quantity 2 becomes 1, and the next call removes the line.
        if (lines[index].quantity <= 1) lines.removeAt(index)
        else lines[index] = lines[index].copy(quantity = lines[index].quantity - 1)
    }
}
