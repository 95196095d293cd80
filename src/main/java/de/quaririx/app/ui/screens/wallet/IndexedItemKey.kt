/*
 * Lets a selector that works on items serve a lazy layout that asks for keys by position.
 */
package de.quaririx.app.ui.screens.wallet

/**
 * Turns a grid index into the key of items[index]; index must be in range.
 */
class IndexedItemKey(private val key: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
