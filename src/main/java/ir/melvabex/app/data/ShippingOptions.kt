/*
 * Available shipping methods together with the id that is chosen by default.
 */
package ir.melvabex.app.data

data class ShippingOptions(val items: List<AppShippingMethod>, val defaultId: String)
