/*
 * Holds one account's id, name, mobile number and two URLs.
 */
package ir.melvabex.app.data

data class AccountProfile(
    val id: Int,
    val name: String,
    val mobile: String,
    val avatarUrl: String,
    val profileUrl: String,
)
