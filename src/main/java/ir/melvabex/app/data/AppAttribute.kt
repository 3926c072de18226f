/*
 * A named attribute and the list of option strings it offers.
 */
package ir.melvabex.app.data

data class AppAttribute(
    val name: String,
    val options: List<String>,
)
