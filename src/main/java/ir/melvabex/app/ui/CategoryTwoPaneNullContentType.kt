package ir.melvabex.app.ui

// Default content type: every item shares the same (null) type.
object CategoryTwoPaneNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item lets any row be reused for any item.
     */
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
