/*
 * Captures the view model and one item when built, and every invocation repeats the same buyItem
 * call.
 */
package de.quaririx.app.ui.screens.wallet

import de.quaririx.app.data.model.ShopItem

/**
 * Click handler that buys by the item's slug, not the whole item.
 */
class ShopItemBuyAction(private val viewModel: WalletViewModel, private val item: ShopItem) : () -> Unit {
    override fun invoke() {
        viewModel.buyItem(item.slug)
    }
}
