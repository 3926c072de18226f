/*
 * Immutable record of one notification's text, styling, link, product id, sound flag and publish
 * time.
 */
package ir.melvabex.app.data

data class AppNotification(
    val id: Int,
    val title: String,
    val message: String,
    val type: String,
    val color: String,
    val image: String,
    val link: String,
    val productId: Int,
    val sound: Boolean,
    val publishedAt: String,
    val timestamp: Long
)
