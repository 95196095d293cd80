/*
 * Describes a purchase's stage as a closed set, where only Success and Error carry data, so a when
 * over it can be exhaustive.
 */
package de.quaririx.app.ui.screens.wallet

sealed interface PurchaseState {
    data object Idle       : PurchaseState
    data object Loading    : PurchaseState
    data object Verifying  : PurchaseState
    data object Cancelled  : PurchaseState
    data class Success(val credits: Long, val message: String) : PurchaseState
    data class Error(val message: String)                      : PurchaseState
}
