package ir.melvabex.app.ui

// Default content type: every item shares the same (null) type.
object CategoryTwoPaneNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item lets any row be reused for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
