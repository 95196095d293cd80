/*
 * Renders the Funken-to-Rune conversion card for one wallet list item. It reads the balance and
 * the loading flag from the WalletUiState it was built with, and enables its button only when both
 * allow a conversion. A tap goes to WalletViewModel.convertFunken. The class keeps state and
 * viewModel as constructor fields and draws in invoke, so a caller builds it and then calls it
 * like a function, as WalletBalanceSection does.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Holds a plain WalletUiState snapshot, not a State, so it does not follow later changes on its
 * own. A new instance is needed for each new state, which WalletBalanceSection provides by
 * building it inside the composable that collects uiState.
 */
class ConvertFunkenCard(
    private val state: WalletUiState,
    private val viewModel: WalletViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = bwCard)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Konvertieren", color = bwText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(8.dp))
                // These rates are fixed text, not read from state; the 200 here must match the
                // threshold checked below.
                Text("200 Funken = 1 Rune", color = bwText2, fontSize = 14.sp)
                Text("1 Rune = 10 Credits", color = bwText2, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(12.dp))
                val wallet = state.wallet
                // A missing wallet or balances counts as zero Funken, so the button stays disabled
                // until they arrive.
                val funken = wallet?.balances?.funken ?: 0L
                // Requires at least 200 Funken and no loading in progress, so taps cannot start
                // another conversion while state.isLoading is true.
                val canConvert = funken >= 200 && !state.isLoading
                // The call carries no amount, so how much is exchanged is not decided in this
                // card.
                Button(
                    onClick = { viewModel.convertFunken() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canConvert,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwRunen)
                ) {
                    Icon(Icons.Default.SwapHoriz, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    // The label depends only on the balance, not on isLoading. With 350 Funken
                    // during loading, the button reads "200 Funken -> 1 Rune" but is disabled.
                    // With 150 it reads "Nicht genug Funken (150/200)".
                    Text(
                        if (funken >= 200) "200 Funken -> 1 Rune" else "Nicht genug Funken ($funken/200)",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
