/*
 * Holds one immutable snapshot of wallet screen state, and every field has a default, so
 * WalletUiState() is a valid starting value.
 */
package de.quaririx.app.ui.screens.wallet

import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.ShopItem
import de.quaririx.app.data.model.WalletInfo

data class WalletUiState(
    val wallet: WalletInfo? = null,
    val shopItems: List<ShopItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
    val premiumActive: Boolean = false,
    val showShop: Boolean = false,
    val showGiftSend: Boolean = false,
    val showTransfer: Boolean = false,
    val searchResults: List<PublicUserProfile> = emptyList(),
    val isSearching: Boolean = false,
    val dailyClaimed: Boolean = false
)
