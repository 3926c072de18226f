/*
 * Pairs an on/off flag with an integer ordering position for one section.
 */
package ir.melvabex.app.data

data class AppSection(
    val enabled: Boolean,
    val order: Int
)
