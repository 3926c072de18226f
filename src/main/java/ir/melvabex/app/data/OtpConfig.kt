/*
 * Settings for one-time code entry: nonce, digit count, expiry and feature flags.
 */
package ir.melvabex.app.data

data class OtpConfig(val nonce: String, val digits: Int, val expiresIn: Int, val autofill: Boolean, val registrationEnabled: Boolean)
