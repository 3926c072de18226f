/*
 * Pairs the billing address and the shipping address of one account.
 */
package ir.melvabex.app.data

data class AddressBook(
    val billing: AppAddress,
    val shipping: AppAddress,
)
