/*
 * Each call passes the grid's span scope through unchanged, so the item function can still read
 * values such as maxLineSpan. An index outside items throws from the list lookup.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts an item-based span function to the index-based form a lazy grid calls, looking items up
 * by position.
 */
class IndexedItemSpan(private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan, private val items: List<Any>) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
