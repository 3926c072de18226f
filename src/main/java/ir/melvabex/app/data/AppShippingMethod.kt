/*
 * Describes one shipping option, holding its cost and a separate formatted cost, both as strings.
 */
package ir.melvabex.app.data

data class AppShippingMethod(
    val id: String,
    val title: String,
    val cost: String,
    val formattedCost: String
)
