package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

class CategoryTwoPaneItemKey(
    private val key: Function1<AppCategory, Any>,
    private val items: List<AppCategory>,
) : Function1<Int, Any> {
    /**
     * Maps a list position to the caller's key for that item. The index must be within items.
     */
    public override fun invoke(index: Int): Any {
        val it = this.items.get(index)
        return this.key.invoke(it)
    }
}
