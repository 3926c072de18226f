/*
 * Sends the address form's current values with the token to the server and applies the result to
 * UI state. On success the returned address replaces currentBook's shipping entry when
 * selectedType is exactly "shipping", and its billing entry for any other value, before bookState
 * and a confirmation message are set. On failure a handled diagnostic is recorded and the error's
 * message, or a fallback text, is shown.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.MutableState
import ir.melvabex.app.data.AddressBook
import ir.melvabex.app.data.AppAddress
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.DigexApi
import java.util.concurrent.CancellationException

internal suspend fun saveAddress(
    token: String,
    selectedType: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    city: MutableState<String>,
    address1: MutableState<String>,
    postcode: MutableState<String>,
    phone: MutableState<String>,
    currentBook: AddressBook,
    bookState: MutableState<AddressBook>,
    messageState: MutableState<String>,
    savingState: MutableState<Boolean>
) {
    runCatching {
        DigexApi.saveAddress(
            token,
            AppAddress(
                type = selectedType.value,
                firstName = firstName.value,
                lastName = lastName.value,
                address1 = address1.value,
                city = city.value,
                postcode = postcode.value,
                phone = phone.value
            )
        )
    }.onSuccess { address ->
        bookState.value =
            if (selectedType.value == "shipping") currentBook.copy(shipping = address) else currentBook.copy(billing = address)
        messageState.value = "آدرس ذخیره شد."
    }.onFailure { error ->
        // Cancellation has to propagate instead of being reported as a save error
        if (error is CancellationException) throw error
        AppDiagnostics.reportHandled("account", "save_address", error)
        messageState.value = error.message ?: "ذخیره آدرس انجام نشد."
    }
    // Clears the saving flag after either outcome, but a rethrown cancellation skips this line and
    // leaves it set.
    savingState.value = false
}
