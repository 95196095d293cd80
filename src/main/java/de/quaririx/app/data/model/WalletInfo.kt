/*
 * Groups wallet balances, transactions and premium status from JSON; absent parts default to zero
 * balances, no transactions and inactive premium.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class WalletInfo(
    val balances: WalletBalances = WalletBalances(),
    val transactions: List<WalletTransaction> = emptyList(),
    @SerializedName("premium_active") val premiumActive: Boolean = false,
    @SerializedName("premium_until")  val premiumUntil: String? = null,
)
