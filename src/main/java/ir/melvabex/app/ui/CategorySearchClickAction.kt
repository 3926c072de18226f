package ir.melvabex.app.ui

/**
 * A search result's click action: like a root's select action, bound to one category, so each row
 * reports its own category.
 */
internal typealias CategorySearchClickAction = CategoryTwoPaneRootSelectAction
