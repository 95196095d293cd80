/*
 * Builds the wallet's transfer bottom sheet in Compose. TransferSheet reads WalletViewModel's
 * uiState and keeps the recipient name, currency key and amount as remembered local state. On each
 * recomposition it derives the active currency colour and the available balance from that state.
 * It lays everything out through the shared helpers below: WalletSheet, SheetHeader,
 * RecipientSearch, sheetFieldColors and SendButton. Typing a name calls viewModel.searchUsers, and
 * confirming calls viewModel.transfer; the sheet's own checks are only the name length and the
 * balance compared with the amount.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwCredits
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Composes the transfer form; onDismiss is handed only to WalletSheet, so this function never
 * closes the sheet itself after a transfer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferSheet(
    viewModel: WalletViewModel,
    onDismiss: () -> Unit,
) {
    // collectAsState recomposes the sheet whenever uiState emits, so the wallet balances, search
    // results and loading flags shown below stay current.
    val uiState by viewModel.uiState.collectAsState()
    // The remembered values survive recomposition but reset when the sheet leaves composition: an
    // empty name, FUNKEN and 50.
    var username by remember { mutableStateOf("") }
    var selectedCurrency by remember { mutableStateOf("FUNKEN") }
    var selectedAmount by remember { mutableLongStateOf(50L) }

    // The default selectedAmount of 50 is in this list, so one amount chip starts selected.
    val amounts = listOf(10L, 50L, 100L, 200L, 500L)
    // Each key must match the strings used for selectedCurrency and in the balance `when` below,
    // since both are compared by plain string equality.
    val currencies = listOf(
        CurrencyOption("Funken",  "FUNKEN",  bwFunken),
        CurrencyOption("Runen",   "RUNEN",   bwRunen),
        CurrencyOption("Credits", "CREDITS", bwCredits),
    )

    // first throws NoSuchElementException if no option matches; selectedCurrency is only ever set
    // to "FUNKEN" or to an option key from the chips, so a match is always found.
    val activeCurrencyColor = currencies.first { it.key == selectedCurrency }.color

    // A missing wallet or balances object counts as 0. For example, before the wallet loads, 0 >=
    // 50 is false, so the hint turns red and the button stays disabled.
    val availableBalance = when (selectedCurrency) {
        "FUNKEN"  -> uiState.wallet?.balances?.funken  ?: 0L
        "RUNEN"   -> uiState.wallet?.balances?.runen   ?: 0L
        "CREDITS" -> uiState.wallet?.balances?.credits ?: 0L
        else      -> 0L
    }

    // The content lambda runs in WalletSheet's ColumnScope, so the header, field, selectors and
    // button stack vertically.
    WalletSheet(onDismiss) {
        // ── Header ────────────────────────────────────────────────────────
        SheetHeader(Icons.Filled.SwapHoriz, bwRunen, "Transfer", "Uebertrage Waehrung an einen anderen Nutzer")
        Spacer(Modifier.height(20.dp))

        // ── Username input ────────────────────────────────────────────────
        RecipientSearch(username, { username = it }, uiState, viewModel, activeCurrencyColor)

        Spacer(Modifier.height(20.dp))

        // ── Currency selector ─────────────────────────────────────────────
        Text("Waehrung", color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        // A LazyRow lets the chips scroll sideways if they do not fit the sheet's width.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(currencies) { option ->
                val isSelected = option.key == selectedCurrency
                FilterChip(
                    selected = isSelected,
                    onClick  = { selectedCurrency = option.key },
                    label    = { Text(option.label) },
                    colors   = FilterChipDefaults.filterChipColors(
                        selectedContainerColor   = option.color.copy(alpha = 0.2f),
                        selectedLabelColor       = option.color,
                        containerColor           = bwCard,
                        labelColor               = bwText2,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled         = true,
                        selected        = isSelected,
                        selectedBorderColor = option.color,
                        borderColor     = bwSurface,
                    ),
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // ── Amount selector ───────────────────────────────────────────────
        Text("Menge", color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(amounts) { amount ->
                val isSelected = amount == selectedAmount
                // Amount chips take the active currency's colour, not a colour of their own, so
                // they recolour when the currency changes.
                FilterChip(
                    selected = isSelected,
                    onClick  = { selectedAmount = amount },
                    label    = { Text("$amount") },
                    colors   = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = activeCurrencyColor.copy(alpha = 0.2f),
                        selectedLabelColor     = activeCurrencyColor,
                        containerColor         = bwCard,
                        labelColor             = bwText2,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled             = true,
                        selected            = isSelected,
                        selectedBorderColor = activeCurrencyColor,
                        borderColor         = bwSurface,
                    ),
                )
            }
        }

        // ── Balance hint ──────────────────────────────────────────────────
        Spacer(Modifier.height(8.dp))
        // For example, 30 RUNEN available with 50 selected shows "Verfuegbar: 30 RUNEN" in
        // bwDanger. The text shows the currency key, not the label.
        Text(
            "Verfuegbar: $availableBalance $selectedCurrency",
            color    = if (availableBalance >= selectedAmount) bwText2 else bwDanger,
            fontSize = 13.sp,
        )

        // The confirm button's enabled rule trims the name, so " ab " (length 2 after trimming)
        // passes and "a" fails. The same trimmed name is what transfer receives.
        Spacer(Modifier.height(24.dp))

        // ── Confirm button ────────────────────────────────────────────────
        SendButton(
            text     = "$selectedAmount $selectedCurrency senden",
            enabled  = username.trim().length >= 2
                    && availableBalance >= selectedAmount,
            loading  = uiState.isLoading,
            color    = activeCurrencyColor,
            onClick  = { viewModel.transfer(username.trim(), selectedCurrency, selectedAmount) },
        )
    }
}

/** The sheet the wallet's transfer and gift open over it: a padded column on the wallet's background. */
@Composable
internal fun WalletSheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // ModalBottomSheet calls onDismissRequest when the user swipes the sheet down or taps the
    // scrim, so dismissal is left to the caller's callback.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor   = bwBackground,
        dragHandle       = { BottomSheetDefaults.DragHandle() },
    ) {
        // The caller's lambda is passed straight as the Column's content, which is why it receives
        // ColumnScope. The horizontal padding is applied first, then the bottom padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            content = content,
        )
    }
}

/**
 * Emits a Row followed by two siblings rather than one container, so it relies on being called
 * inside a Column such as WalletSheet's to stack the subtitle under the title.
 */
@Composable
internal fun SheetHeader(icon: ImageVector, tint: Color, title: String, subtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because the title text beside it carries the
        // meaning.
        Icon(
            icon,
            contentDescription = null,
            tint     = tint,
            modifier = Modifier.size(28.dp),
        )
        Spacer(Modifier.width(10.dp))
        Text(title, color = bwText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
    Spacer(Modifier.height(6.dp))
    Text(
        subtitle,
        color    = bwText2,
        fontSize = 14.sp,
    )
}

/** Colours of a sheet's text fields, tinted with [color] while focused. */
@Composable
internal fun sheetFieldColors(color: Color) = OutlinedTextFieldDefaults.colors(
    focusedTextColor          = bwText,
    unfocusedTextColor        = bwText,
    focusedBorderColor        = color,
    unfocusedBorderColor      = bwSurface,
    focusedLeadingIconColor   = color,
    unfocusedLeadingIconColor = bwText2,
    focusedLabelColor         = color,
    unfocusedLabelColor       = bwText2,
    cursorColor               = color,
)

/** Recipient field: every edit searches through searchUsers, and a picked hit fills it. */
@Composable
internal fun RecipientSearch(
    username: String,
    onUsernameChange: (String) -> Unit,
    uiState: WalletUiState,
    viewModel: WalletViewModel,
    color: Color,
) {
    // Every keystroke, including empty and one-character text, updates the caller's state and then
    // calls searchUsers. The list below hides results until the name has at least two characters.
    OutlinedTextField(
        value         = username,
        onValueChange = { onUsernameChange(it); viewModel.searchUsers(it) },
        modifier      = Modifier.fillMaxWidth(),
        label         = { Text("Empfaenger") },
        placeholder   = { Text("Benutzername") },
        leadingIcon   = { Icon(Icons.Filled.Person, contentDescription = null) },
        singleLine    = true,
        shape         = RoundedCornerShape(14.dp),
        colors        = sheetFieldColors(color),
    )

    // ── Search results dropdown ───────────────────────────────────────
    if (uiState.searchResults.isNotEmpty() && username.length >= 2) {
        Spacer(Modifier.height(4.dp))
        // The results appear only when the list is non-empty and the untrimmed username has at
        // least two characters. Each hit becomes a full-width button.
        Card(
            shape  = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = bwCard),
        ) {
            // Picking a hit writes its username through onUsernameChange, so TransferSheet's state
            // and the text field both take it, and then calls viewModel.clearSearch().
            uiState.searchResults.forEach { user ->
                TextButton(
                    onClick = { onUsernameChange(user.username); viewModel.clearSearch() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(user.username, color = bwText)
                }
            }
        }
    }

    // The progress bar depends only on isSearching, so it can show together with an older result
    // list.
    if (uiState.isSearching) {
        Spacer(Modifier.height(4.dp))
        LinearProgressIndicator(
            modifier   = Modifier.fillMaxWidth(),
            color      = color,
            trackColor = bwSurface,
        )
    }
}

/** A sheet's confirm button; it also stays disabled while [loading]. */
@Composable
internal fun SendButton(text: String, enabled: Boolean, loading: Boolean, color: Color, onClick: () -> Unit) {
    // The button is disabled when the caller's condition fails or while loading, and then shows
    // bwSurface as its container colour.
    Button(
        onClick  = onClick,
        enabled  = enabled && !loading,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape    = RoundedCornerShape(14.dp),
        colors   = ButtonDefaults.buttonColors(
            containerColor         = color,
            disabledContainerColor = bwSurface,
        ),
    ) {
        // While loading, a small spinner replaces the label, and the button is disabled, so taps
        // are ignored until loading ends.
        if (loading) {
            CircularProgressIndicator(
                modifier    = Modifier.size(18.dp),
                color       = bwBackground,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text,
                color      = bwBackground,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
