/*
 * Holds an order's number, total and status, plus whether payment is still needed.
 */
package ir.melvabex.app.data

data class OrderResult(
    val id: Int,
    val number: String,
    val total: String,
    val status: String,
    val statusLabel: String,
    val paid: Boolean,
    val needsPayment: Boolean,
    val paymentUrl: String,
)
