/*
 * Available payment methods together with the id that is chosen by default.
 */
package ir.melvabex.app.data

data class PaymentOptions(val items: List<AppPaymentMethod>, val defaultId: String)
