/*
 * Provides the composables that make up the wallet list. Some read WalletUiState from a State
 * passed in, and others collect the view model's uiState themselves. Taps never change what is
 * shown directly: they call the view model (setShowShop, setShowTransfer, setShowGiftSend,
 * claimDaily), and the sections redraw from the next uiState it emits. Missing balances are shown
 * as zero.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.WalletTransaction
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwCredits
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import java.text.NumberFormat
import java.util.Locale

// Pieces of the wallet list (WalletPullToRefreshContent), top to bottom.

@Composable
internal fun WalletTitle() {
    Text("Wallet", color = bwText, fontSize = 28.sp, fontWeight = FontWeight.Bold)
}

/**
 * The success and error messages differ only in colour, and both go through MessageCard.
 */
@Composable
internal fun SuccessMessage(message: String) {
    MessageCard(message, bwSuccess)
}

@Composable
internal fun ErrorMessage(message: String) {
    MessageCard(message, bwDanger)
}

/**
 * Tints the card with the message colour at 15% alpha and draws the text in the full colour, so
 * one colour argument styles both.
 */
@Composable
private fun MessageCard(message: String, color: Color) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.15f))
    ) {
        Text(
            message,
            color = color,
            fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
    }
}

/** The three balances, with the shop and the transfer sheet one tap away. */
@Composable
internal fun WalletHeader(viewModel: WalletViewModel, state: State<WalletUiState>) {
    // Each balance falls back to 0 on its own, so a wallet without balances shows 0, 0 and 0
    // rather than leaving the bar empty.
    val balances = state.value.wallet?.balances
    Column {
        WalletBalanceBar(
            credits = balances?.credits ?: 0L,
            funken = balances?.funken ?: 0L,
            runen = balances?.runen ?: 0L
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only sets showShop, and WalletScreen composes ShopScreen when that flag is true.
            // weight(1f) on both buttons splits the row's width equally after the 12dp gap.
            Button(
                onClick = { viewModel.setShowShop(true) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent)
            ) {
                Icon(Icons.Filled.Storefront, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Shop", fontWeight = FontWeight.Bold)
            }
            Button(
                onClick = { viewModel.setShowTransfer(true) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwRunen)
            ) {
                Icon(Icons.Filled.SwapHoriz, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Transfer", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Status of the account: premium membership and today's Funken. */
@Composable
internal fun WalletStatusChips(state: State<WalletUiState>) {
    // Read once into a local val, so the when below can smart-cast it to non-null before calling
    // take.
    val premiumUntil = state.value.wallet?.premiumUntil
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The cases are tried in order. premiumActive being false wins even if premiumUntil is
        // set. Otherwise premiumUntil is cut to its first ten characters, which for an ISO
        // timestamp is the date part. With no date the chip reads "Premium aktiv".
        StatusChip(
            icon = { Icon(Icons.Filled.WorkspacePremium, null, tint = bwGold, modifier = Modifier.size(16.dp)) },
            text = when {
                !state.value.premiumActive -> "Kein Premium"
                premiumUntil != null -> "Premium bis ${premiumUntil.take(10)}"
                else -> "Premium aktiv"
            }
        )
        // Follows the same dailyClaimed flag that disables the button in DailyFunkenCard.
        StatusChip(
            icon = { Icon(Icons.Filled.AutoAwesome, null, tint = bwFunken, modifier = Modifier.size(16.dp)) },
            text = if (state.value.dailyClaimed) "Daily abgeholt" else "Daily offen"
        )
    }
}

/**
 * RoundedCornerShape(50) rounds the corners by 50 percent, which gives a pill. clip comes before
 * background, so the fill takes the pill shape.
 */
@Composable
private fun StatusChip(icon: @Composable () -> Unit, text: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bwCard)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon()
        Spacer(Modifier.width(6.dp))
        Text(text, color = bwText2, fontSize = 12.sp)
    }
}

/** Gifting Funken to another user: opens the gift sheet. */
@Composable
internal fun GiftSendCard(viewModel: WalletViewModel) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = bwCard)) {
        // clickable comes before padding, so the whole card, including its 16dp padding, responds
        // to a tap.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { viewModel.setShowGiftSend(true) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).background(bwFunken.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.CardGiftcard, null, tint = bwFunken, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text column take the space left between the icon badge and the
            // chevron.
            Column(Modifier.weight(1f)) {
                Text("Funken verschenken", color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("An einen anderen Nutzer senden", color = bwText2, fontSize = 13.sp)
            }
            Icon(Icons.Filled.ChevronRight, null, tint = bwText2)
        }
    }
}

/** Daily Funken: one claim a day, refused by the server after that. */
@Composable
internal fun DailyFunkenCard(viewModel: WalletViewModel, state: State<WalletUiState>) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = bwCard)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("Taegliche Funken", color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("Einmal am Tag abholen", color = bwText2, fontSize = 13.sp)
            }
            // Disabled once dailyClaimed is set or while anything is loading. The label follows
            // the same flag, so after a claim the button reads "Abgeholt" and is greyed out.
            OutlinedButton(
                onClick = { viewModel.claimDaily() },
                enabled = !state.value.dailyClaimed && !state.value.isLoading,
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(if (state.value.dailyClaimed) "Abgeholt" else "Abholen", color = bwFunken)
            }
        }
    }
}

@Composable
internal fun WalletSectionDivider() {
    HorizontalDivider(thickness = 1.dp, color = bwSurface)
}

/** Credits card and the Funken-to-Runen conversion. */
@Composable
internal fun LazyItemScope.WalletBalanceSection(viewModel: WalletViewModel) {
    // Collects uiState itself instead of taking a State. On each recomposition it builds new
    // CreditsCard and ConvertFunkenCard instances from the current snapshot and passes this
    // LazyItemScope to their invoke.
    val state by viewModel.uiState.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CreditsCard(state, viewModel)(this@WalletBalanceSection)
        ConvertFunkenCard(state, viewModel)(this@WalletBalanceSection)
    }
}

/** Content of CreditsCard: paints its own gradient behind the Credits balance. */
@Composable
internal fun CreditsCardContent(state: WalletUiState, viewModel: WalletViewModel) {
    // Locale.GERMANY groups thousands with dots, so 1234567 becomes "1.234.567". A null balance
    // formats as "0".
    val credits = NumberFormat.getNumberInstance(Locale.GERMANY).format(state.wallet?.balances?.credits ?: 0L)
    // The gradient is set as the column background before the padding, so it fills the card from
    // edge to edge and the text sits 16dp inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(listOf(bwCredits, bwAccent.copy(alpha = 0.6f))))
            .padding(16.dp)
    ) {
        Text("Credits", color = bwText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Text(credits, color = bwText, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // Opens the shop, the same as the Shop button in WalletHeader.
        Button(
            onClick = { viewModel.setShowShop(true) },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = bwText.copy(alpha = 0.2f))
        ) {
            Text("Credits kaufen", color = bwText, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun TransactionsTitle() {
    Text("Transaktionen", color = bwText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun TransactionRow(transaction: WalletTransaction) {
    // The currency is matched through uppercase, so "funken" and "Funken" both get bwFunken. Any
    // unknown currency falls back to bwText2.
    val color = when (transaction.currency.uppercase()) {
        "CREDITS" -> bwCredits
        "FUNKEN" -> bwFunken
        "RUNEN" -> bwRunen
        else -> bwText2
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // A null description falls back to the raw type. createdAt is cut to its first ten
            // characters, which for an ISO timestamp is the date part.
            Text(transaction.description ?: transaction.type, color = bwText, fontSize = 14.sp)
            Text(transaction.createdAt.take(10), color = bwText2, fontSize = 12.sp)
        }
        // Only positive amounts get a "+". Negative ones already carry "-" from the number itself,
        // and zero shows with no sign. For example, 5 gives "+5 RUNEN", -3 gives "-3 RUNEN" and 0
        // gives "0 RUNEN", with the currency in its original case.
        Text(
            (if (transaction.amount > 0) "+" else "") + "${transaction.amount} ${transaction.currency}",
            color = color,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun WalletFooterSpacer() {
    // Adds 80dp of blank space after the last row, so the list can scroll that row further up from
    // the bottom edge.
    Spacer(Modifier.height(80.dp))
}
