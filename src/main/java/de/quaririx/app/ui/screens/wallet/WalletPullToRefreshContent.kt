/*
 * Lays out the wallet screen as one scrolling LazyColumn whose items are chosen from the current
 * WalletUiState on each recomposition; optional messages, the gift card and transactions appear
 * only when their data is present, and the view model and State are passed on to the child cards.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.WalletPullToRefreshContent(
    state: State<WalletUiState>,
    viewModel: WalletViewModel,
) {
    LazyColumn (
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {

        item { WalletTitle() }

        // Success and error items show only when non-null; both can appear together, success
        // first.
        state.value.successMessage?.let { message ->
            item { SuccessMessage(message = message) }
        }

        state.value.error?.let { error ->
            item { ErrorMessage(message = error) }
        }

        item {
            WalletHeader(
                viewModel = viewModel,
                state = state
            )
        }

        item {
            WalletStatusChips(state = state)
        }

        // Sending is only offered once the balance reaches 200 Funken.
        if ((state.value.wallet?.balances?.funken ?: 0L) >= 200L) {
            // A missing wallet or balance counts as 0, so 199 or null hides the card and 200 shows
            // it.
            item {
                GiftSendCard(viewModel = viewModel)
            }
        }

        item {
            DailyFunkenCard(
                viewModel = viewModel,
                state = state
            )
        }

        item { WalletSectionDivider() }

        item {
            WalletBalanceSection(viewModel = viewModel)
        }

        // orEmpty treats a null wallet or list as empty, skipping the title and rows.
        val transactions = state.value.wallet?.transactions.orEmpty()
        if (transactions.isNotEmpty()) {
            item { TransactionsTitle() }
            // Rows are keyed by id, which must be unique, as duplicate keys make LazyColumn throw.
            items(
                transactions,
                key = { it.id }
            ) { transaction ->
                TransactionRow(
                    transaction = transaction
                )
            }
        }

        item { WalletFooterSpacer() }
    }
}
