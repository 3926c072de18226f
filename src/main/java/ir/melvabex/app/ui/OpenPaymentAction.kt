/*
 * Click handler object that passes the order's payment URL to the supplied callback.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppOrder

internal class OpenPaymentAction(
    private val onOpenPayment: (String) -> Unit,
    private val order: AppOrder
) : () -> Unit {
    override fun invoke() {
        onOpenPayment(order.paymentUrl)
    }
}
