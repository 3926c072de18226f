/*
 * Banner record with separate desktop and mobile image strings; the category id and slug are
 * optional when constructing it.
 */
package ir.melvabex.app.data

data class AppBanner(
    val id: Int,
    val title: String,
    val image: String,
    val mobileImage: String,
    val link: String,
    val categoryId: Int = 0,
    val categorySlug: String = ""
)
