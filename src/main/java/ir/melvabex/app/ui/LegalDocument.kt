/*
 * Lists the legal documents the app shows, each with a Persian title.
 */
package ir.melvabex.app.ui

enum class LegalDocument(val title: String) {
    Privacy("حریم خصوصی اپلیکیشن دیجیکس"),
    Terms("قوانین و شرایط استفاده"),
    PrivacyAndTerms("حریم خصوصی و قوانین استفاده")
}
