/*
 * Wraps CreditsCardContent in a 16dp rounded card for one wallet list item and passes on the
 * WalletUiState snapshot and view model it was built with. WalletBalanceSection builds and invokes
 * a new one on each composition.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Card with a transparent container: it contributes only the 16dp rounded shape, and whatever the
 * content paints shows through.
 */
class CreditsCard(
    private val state: WalletUiState,
    private val viewModel: WalletViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent)
        ) {
            CreditsCardContent(state, viewModel)
        }
    }
}
