/*
 * Holds one product's catalog data as an immutable value with prices kept as strings; description,
 * gallery and attributes default to empty, so they can be omitted.
 */
package ir.melvabex.app.data

data class AppProduct(
    val id: Int,
    val name: String,
    val slug: String,
    val permalink: String,
    val price: String,
    val regularPrice: String,
    val salePrice: String,
    val onSale: Boolean,
    val stockStatus: String,
    val shortDescription: String,
    val image: String,
    val categories: List<String>,
    val description: String = "",
    val gallery: List<String> = emptyList(),
    val attributes: List<AppAttribute> = emptyList()
)
