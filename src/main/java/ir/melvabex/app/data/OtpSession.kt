/*
 * Result of a one-time code login: token, user details and a creation flag.
 */
package ir.melvabex.app.data

data class OtpSession(
    val token: String,
    val name: String,
    val mobile: String,
    val message: String,
    val created: Boolean,
)
