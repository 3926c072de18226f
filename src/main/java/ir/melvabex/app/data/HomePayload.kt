/*
 * Groups keyed sections, banners, categories and two product lists into one immutable value.
 */
package ir.melvabex.app.data

data class HomePayload(
    val sections: Map<String, AppSection>,
    val banners: List<AppBanner>,
    val categories: List<AppCategory>,
    val featuredProducts: List<AppProduct>,
    val latestProducts: List<AppProduct>,
)
