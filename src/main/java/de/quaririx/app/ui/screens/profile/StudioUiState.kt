package de.quaririx.app.ui.screens.profile

import de.quaririx.app.data.model.AnalyticsSummaryResponse
import de.quaririx.app.data.model.Payout
import de.quaririx.app.data.model.User
import de.quaririx.app.data.model.WalletInfo

/**
 * payoutInProgress and profileUpdateInProgress are separate from isLoading, so one action can stay
 * pending while the screen reloads.
 */
data class StudioUiState(
    val isLoading: Boolean = false,
    val analytics: AnalyticsSummaryResponse? = null,
    val wallet: WalletInfo? = null,
    val payouts: List<Payout> = emptyList(),
    val user: User? = null,
    val error: String? = null,
    val successMessage: String? = null,
    val payoutInProgress: Boolean = false,
    val profileUpdateInProgress: Boolean = false
)
