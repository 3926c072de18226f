package ir.melvabex.app.data

// Sorts products with a positive price before those without one.
class DigexApiParseProductsComparator : Comparator<AppProduct> {
    /**
     * Unparsable, zero or negative prices count as false, and b first puts true ahead.
     */
    override fun compare(a: AppProduct, b: AppProduct) =
        compareValues(b.price.toDoubleOrNull()?.let { value -> value > 0 } == true, a.price.toDoubleOrNull()?.let { value -> value > 0 } == true)
}
