/*
 * Shows the gift sheet: a recipient search, an amount field and a send button. The username and
 * amount text live in local remembered state, while the loading flag and the shown balance come
 * from the collected uiState. Input is checked only locally before sendGift receives the trimmed
 * name and the parsed amount.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwText2

/**
 * Bottom sheet for gifting Funken to another user, built from TransferSheet's parts; it calls
 * sendGift, and the server answers a gift above the balance.
 */
@Composable
fun GiftSendSheet(
    viewModel: WalletViewModel,
    onDismiss: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Both fields are held in remember, so they survive recomposition. They reset when the sheet
    // leaves composition, which happens whenever WalletScreen stops showing it because
    // showGiftSend is false.
    var username by remember { mutableStateOf("") }
    var amountText by remember { mutableStateOf("") }
    // Empty, non-numeric, zero and negative text all give null. For example, "12" gives 12, but
    // "0", "-5" and "abc" give null. Digits too large for a Long also give null.
    val amount = amountText.toLongOrNull()?.takeIf { it > 0 }

    WalletSheet(onDismiss) {
        SheetHeader(Icons.Filled.CardGiftcard, bwFunken, "Funken verschenken", "Schenke einem anderen Nutzer Funken")
        Spacer(Modifier.height(20.dp))
        RecipientSearch(username, { username = it }, uiState, viewModel, bwFunken)
        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            value           = amountText,
            onValueChange   = { amountText = it },
            modifier        = Modifier.fillMaxWidth(),
            label           = { Text("Menge") },
            singleLine      = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape           = RoundedCornerShape(14.dp),
            colors          = sheetFieldColors(bwFunken),
        )
        Spacer(Modifier.height(8.dp))
        Text("Verfuegbar: ${uiState.wallet?.balances?.funken ?: 0L} Funken", color = bwText2, fontSize = 13.sp)
        Spacer(Modifier.height(24.dp))
        // Enabled only for a trimmed name of at least two characters and a non-null amount, which
        // is what lets amount!! in onClick hold. For example, " a " with 50 stays disabled.
        SendButton(
            text    = if (amount != null) "$amount Funken schenken" else "Funken schenken",
            enabled = username.trim().length >= 2 && amount != null,
            loading = uiState.isLoading,
            color   = bwFunken,
            onClick = { viewModel.sendGift(username.trim(), amount!!) },
        )
    }
}
