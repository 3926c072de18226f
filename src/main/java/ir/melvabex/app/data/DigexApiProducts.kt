/*
 * Builds a product-list query and parses the returned array with parseProducts.
 */
package ir.melvabex.app.data

import org.json.JSONArray

internal fun DigexApi.fetchProducts(search: String, category: String): List<AppProduct> {
    val parameters = buildList {
        add("per_page=24")
        // Blank terms are left out, so with both blank the query is only per_page=24.
        if (search.isNotBlank()) add("search=${encode(search)}")
        if (category.isNotBlank()) add("category=${encode(category)}")
    }.joinToString("&")
    return parseProducts(JSONArray(get("products?$parameters")))
}
