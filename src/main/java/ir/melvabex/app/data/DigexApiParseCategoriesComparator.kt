package ir.melvabex.app.data

// Sorts categories that have an image before those that don't.
class DigexApiParseCategoriesComparator : Comparator<AppCategory> {
    /**
     * Because b comes first, true sorts before false, and ties return zero.
     */
    override fun compare(a: AppCategory, b: AppCategory) =
        compareValues(b.image.isNotBlank(), a.image.isNotBlank())
}
