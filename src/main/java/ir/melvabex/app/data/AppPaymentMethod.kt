package ir.melvabex.app.data

/**
 * One payment gateway the store offers for a cart, as listed by payment-methods.
 */
data class AppPaymentMethod(
    val id: String,
    val title: String,
    val description: String,
)
