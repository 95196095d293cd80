/*
 * When given to IndexedItemKey, it makes every index yield a null key.
 */
package de.quaririx.app.ui.screens.wallet

/**
 * Key selector that returns null for every item, supplying no key.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
