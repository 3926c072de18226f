/*
 * Immutable order record; when omitted, paid defaults to false and needsPayment defaults to true.
 */
package ir.melvabex.app.data

data class AppOrder(
    val id: Int,
    val number: String,
    val total: String,
    val status: String,
    val statusLabel: String,
    val date: String,
    val itemsCount: Int,
    val paid: Boolean = false,
    val needsPayment: Boolean = true,
    val paymentUrl: String
)
