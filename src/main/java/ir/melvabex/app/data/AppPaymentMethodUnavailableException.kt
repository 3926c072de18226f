/*
 * Exception type that carries only a message string and no cause.
 */
package ir.melvabex.app.data

class AppPaymentMethodUnavailableException(message: String) : Exception(message)
