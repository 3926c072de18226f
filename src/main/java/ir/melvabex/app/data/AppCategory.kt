/*
 * Category record that forms a tree: children holds nested AppCategory values, defaulting to
 * empty, and parentId defaults to 0.
 */
package ir.melvabex.app.data

data class AppCategory(
    val id: Int,
    val name: String,
    val slug: String,
    val count: Int,
    val image: String,
    val parentId: Int = 0,
    val children: List<AppCategory> = emptyList()
)
