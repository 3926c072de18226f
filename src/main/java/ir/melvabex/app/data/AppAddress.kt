/*
 * Postal address tagged by type. Every other field defaults to empty, except country, which
 * defaults to "IR".
 */
package ir.melvabex.app.data

data class AppAddress(
    val type: String,
    val firstName: String = "",
    val lastName: String = "",
    val company: String = "",
    val address1: String = "",
    val address2: String = "",
    val city: String = "",
    val state: String = "",
    val postcode: String = "",
    val country: String = "IR",
    val phone: String = "",
)
