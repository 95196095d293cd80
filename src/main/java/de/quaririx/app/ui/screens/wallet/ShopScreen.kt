/*
 * Draws the shop as a modal bottom sheet driven by a wallet view model. The sheet collects the
 * view model's uiState, shows the three balances in pills, and switches among four tab bodies by a
 * locally remembered index. The currency tab turns typed amounts into purchaseCredits or
 * purchaseFunken calls. The cosmetics and gifts tabs render filtered slices of uiState.shopItems
 * and hand each item the result of ShopItemBuyAction, while the rules tab shows fixed text. State
 * only comes down from uiState; user actions go back up as view-model calls or the onDismiss
 * callback.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.ShopItem
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwCredits
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import java.text.NumberFormat
import java.util.Locale

// ── Shop Screen ──────────────────────────────────────────────────────────────

@Composable
fun ShopScreen(
    viewModel: WalletViewModel,
    onDismiss: () -> Unit
) {
    // Collecting here makes the whole sheet recompose whenever uiState emits, and every tab reads
    // its balances or shop items from this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The tab index is held with plain remember, so it starts at 0 (the currency tab) each time
    // ShopScreen enters composition and is not kept across configuration changes.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Labels are matched to the when branches below by position, from index 0 for CurrencyTab to 3
    // for RulesTab. Reordering this list without reordering the branches would show the wrong body
    // under a label.
    val tabs = listOf("Waehrungen", "Cosmetics", "Geschenke", "Spielregeln")

    // The sheet width is capped at 600 dp, so on wide screens it does not span the full width; the
    // background uses the app's background color rather than the default sheet color.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetMaxWidth = 600.dp,
        containerColor = bwBackground,
        dragHandle = {
            Box(Modifier.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                // A 36 dp wide, 3 dp thick divider in the secondary text color serves as the drag
                // handle.
                HorizontalDivider(
                    modifier = Modifier.width(36.dp),
                    color = bwText2,
                    thickness = 3.dp
                )
            }
        }
    ) {
        // The content takes 92% of the height the sheet offers, e.g. 736 dp of an 800 dp space,
        // which gives the lazy tab bodies below a bounded height to scroll in.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.92f)
        ) {
            // Header
            Text(
                "Shop",
                color = bwText,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
            )

            // Balance display
            val wallet = uiState.wallet
            // Each balance falls back to 0 whenever the wallet or its balances are null, so the
            // bar shows zeros instead of disappearing.
            WalletBalanceBar(
                credits = wallet?.balances?.credits ?: 0L,
                funken = wallet?.balances?.funken ?: 0L,
                runen = wallet?.balances?.runen ?: 0L
            )

            Spacer(Modifier.height(8.dp))

            // Tabs
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                containerColor = Color.Transparent,
                contentColor = bwAccent,
                edgePadding = 16.dp,
                divider = {},
                indicator = {}
            ) {
                // Divider and indicator are both empty lambdas, so the selected tab is marked only
                // by the content color and the bold label weight chosen here.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = {
                            Text(
                                title,
                                fontSize = 13.sp,
                                fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    )
                }
            }

            // A 1 dp line in the surface color separates the tab strip from the content, because
            // the tab row draws no divider of its own.
            HorizontalDivider(thickness = 1.dp, color = bwSurface)

            // Tab content
            when (selectedTab) {
                // The currency tab gets the whole state because it reads all three balances; the
                // other tabs receive only the items they show.
                0 -> CurrencyTab(uiState = uiState, viewModel = viewModel)
                // Category matching is exact and case-sensitive. An item with category "cosmetic"
                // or "badge" appears here, while one with "Cosmetic" or any other value shows in
                // neither this tab nor the gifts tab.
                1 -> CosmeticsTab(
                    items = uiState.shopItems.filter { it.category == "cosmetic" || it.category == "badge" },
                    viewModel = viewModel
                )
                // Only items whose category is exactly "gift" reach the grid; this filter runs
                // again on every recomposition of ShopScreen.
                2 -> GiftsTab(items = uiState.shopItems.filter { it.category == "gift" }, viewModel = viewModel)
                // The rules tab takes no state, and its content is fixed text.
                3 -> RulesTab()
            }
        }
    }
}

// ── Wallet Balance Bar ───────────────────────────────────────────────────────

@Composable
internal fun WalletBalanceBar(credits: Long, funken: Long, runen: Long) {
    // The three pills share the row by equal weight, so each takes a third of the width left after
    // the 20 dp side padding and two 12 dp gaps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        BalancePill("Credits", credits, bwCredits, Modifier.weight(1f))
        BalancePill("Funken", funken, bwFunken, Modifier.weight(1f))
        BalancePill("Runen", runen, bwRunen, Modifier.weight(1f))
    }
}

/**
 * Renders one balance as a card tinted with 12% of the currency color, with the label above in
 * full color and the amount below. The amount is grouped with German separators, e.g. 1234567
 * becomes "1.234.567", and a negative value keeps its minus sign.
 */
@Composable
private fun BalancePill(label: String, amount: Long, color: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.12f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                label,
                color = color,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
            val formatted = NumberFormat.getNumberInstance(Locale.GERMANY).format(amount)
            Text(
                formatted,
                color = bwText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ── Currency Tab (Tab 1) ─────────────────────────────────────────────────────

@Composable
private fun CurrencyTab(uiState: WalletUiState, viewModel: WalletViewModel) {
    // Holds four content items plus a trailing spacer: the credits purchase card, a section label,
    // the Funken purchase card and a static earnings summary.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Credits — ueber Google Play kaufbar
        item {
            // The typed amount lives in remember inside the lazy item. It is kept only while this
            // item stays composed, and it is not cleared after a purchase.
            var customAmount by remember { mutableStateOf("") }
            // The buy button is disabled while the view model's purchaseCurrency equals "credits".
            // The Funken card checks "funken" the same way, so a pending purchase of one currency
            // does not block the other.
            val purchaseIsBusy = viewModel.purchaseCurrency == "credits"

            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = bwCard)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("\uD83D\uDCB3", fontSize = 28.sp) // 💳
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "Credits",
                                color = bwText,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            val formatted = NumberFormat.getNumberInstance(Locale.GERMANY)
                                .format(uiState.wallet?.balances?.credits ?: 0L)
                            Text(
                                "$formatted Credits",
                                color = bwCredits,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    // Custom amount input
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // onValueChange accepts any text, including letters, signs or spaces. The
                        // button below decides whether that text counts as an amount.
                        OutlinedTextField(
                            value = customAmount,
                            onValueChange = { customAmount = it },
                            label = { Text("Anzahl", color = bwText2) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = bwText,
                                unfocusedTextColor = bwText,
                                focusedBorderColor = bwCredits,
                                unfocusedBorderColor = bwText2
                            )
                        )
                        Spacer(Modifier.width(8.dp))
                        // onClick and enabled repeat the same parsing. "12" calls
                        // purchaseCredits(12), while "0", "-3", "abc", " 12" and anything above
                        // Int.MAX_VALUE give null or fail the positive check, so nothing is sent.
                        // Because ?: binds tighter than &&, enabled also requires that no credits
                        // purchase is pending.
                        Button(
                            onClick = {
                                customAmount.toIntOrNull()?.takeIf { it > 0 }?.let { viewModel.purchaseCredits(it) }
                            },
                            enabled = customAmount.toIntOrNull()?.let { it > 0 } ?: false && !purchaseIsBusy,
                            colors = ButtonDefaults.buttonColors(containerColor = bwCredits)
                        ) {
                            Text("Kaufen", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // A plain heading item placed between the two purchase cards.
        item {
            Text(
                "Im Spiel verdienen",
                color = bwText2,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Funken & Runen
        item {
            // This state is separate from the credits card's, so each card keeps its own typed
            // amount.
            var customAmount by remember { mutableStateOf("") }
            // The busy check covers only a pending Funken purchase. Runen have no purchase path on
            // this card, even though their balance is shown here.
            val purchaseIsBusy = viewModel.purchaseCurrency == "funken"

            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = bwCard)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("\u2728", fontSize = 28.sp) // ✨
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            // Both the Funken and Runen balances use German grouping and default
                            // to 0 when the wallet or its balances are null.
                            val funken = NumberFormat.getNumberInstance(Locale.GERMANY)
                                .format(uiState.wallet?.balances?.funken ?: 0L)
                            Text(
                                "$funken Funken",
                                color = bwFunken,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            val runen = NumberFormat.getNumberInstance(Locale.GERMANY)
                                .format(uiState.wallet?.balances?.runen ?: 0L)
                            Text(
                                "$runen Runen",
                                color = bwRunen,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = customAmount,
                            onValueChange = { customAmount = it },
                            label = { Text("Anzahl", color = bwText2) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = bwText,
                                unfocusedTextColor = bwText,
                                focusedBorderColor = bwFunken,
                                unfocusedBorderColor = bwText2
                            )
                        )
                        Spacer(Modifier.width(8.dp))
                        // Uses the same parsing and enabling rule as the credits button, but a
                        // valid amount goes to purchaseFunken, e.g. "25" calls purchaseFunken(25).
                        Button(
                            onClick = {
                                customAmount.toIntOrNull()?.takeIf { it > 0 }?.let { viewModel.purchaseFunken(it) }
                            },
                            enabled = customAmount.toIntOrNull()?.let { it > 0 } ?: false && !purchaseIsBusy,
                            colors = ButtonDefaults.buttonColors(containerColor = bwFunken)
                        ) {
                            Text("Kaufen", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // Earn rates info
        item {
            // A static info card whose numbers are literal text; nothing in it is read from the
            // wallet or computed.
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = bwSurface)
            ) {
                Column(Modifier.padding(14.dp)) {
                    Text(
                        "Verdienst-Uebersicht",
                        color = bwText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(8.dp))
                    EarnInfoRow(Icons.Filled.CreditCard, "Kaufen-Buttons unter diesem Tab sind echte Bezahlungen (Google Play)")
                    EarnInfoRow(Icons.Filled.AutoAwesome, "18 Token einzigartig + 7 Token Kategorie = 25 Funken pro Item")
                    EarnInfoRow(Icons.Filled.Diamond, "Dein Token gewinnt >=90% aller Runden = 100 Runen")
                }
            }
        }

        // The trailing spacer adds 8 dp after the last card, on top of the 16 dp content padding.
        item { Spacer(Modifier.height(8.dp)) }
    }
}

/**
 * Draws one icon-and-text line. The icon has no content description and is always tinted in the
 * Funken color, whichever currency the line is about.
 */
@Composable
private fun EarnInfoRow(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = bwFunken)
        Spacer(Modifier.width(10.dp))
        Text(text, color = bwText2, fontSize = 14.sp)
    }
}

// ── Cosmetics Tab (Tab 2) ────────────────────────────────────────────────────

@Composable
private fun CosmeticsTab(items: List<ShopItem>, viewModel: WalletViewModel) {
    // An empty filtered list shows the placeholder and returns early, so no LazyColumn is created.
    if (items.isEmpty()) {
        EmptyTabContent("Keine Cosmetics verfuegbar", "Neue Items kommen bald!")
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Rows are keyed by id so their state follows the item when the list changes. Ids must be
        // unique within the filtered list, because a lazy list rejects duplicate keys.
        items(items.size, key = { items[it].id }) { idx ->
            val item = items[idx]
            // onBuy receives whatever ShopItemBuyAction returns for this view model and item; the
            // row only wires it to its button.
            ShopItemRow(
                item = item,
                onBuy = ShopItemBuyAction(viewModel, item)
            )
        }
        item { Spacer(Modifier.height(8.dp)) }
    }
}

/**
 * Shows one shop item as a card with an icon box, the name, an optional description and a price
 * button colored by currency.
 */
@Composable
private fun ShopItemRow(item: ShopItem, onBuy: () -> Unit) {
    // The currency is matched after uppercase(), so "runen", "Runen" and "RUNEN" all map to the
    // Runen color. Any other value falls back to the secondary text color.
    val currencyColor = when (item.currency.uppercase()) {
        "RUNEN" -> bwRunen
        "CREDITS" -> bwCredits
        "FUNKEN" -> bwFunken
        else -> bwText2
    }

    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = bwCard)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(bwSurface),
                contentAlignment = Alignment.Center
            ) {
                // item.icon is rendered as 24 sp text inside the 48 dp rounded box, not as an
                // image.
                Text(item.icon, fontSize = 24.sp)
            }

            Spacer(Modifier.width(12.dp))

            // Info
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item.name,
                    color = bwText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // A null description leaves out the line entirely, and a long one is cut to two
                // lines with an ellipsis.
                item.description?.let { desc ->
                    Text(
                        desc,
                        color = bwText2,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // An unavailable item keeps its row and price, but its button is disabled, so onBuy
            // cannot fire.
            Spacer(Modifier.width(8.dp))

            // Price + Buy
            Button(
                onClick = onBuy,
                enabled = item.isAvailable,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = currencyColor),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
            ) {
                // Uses the same uppercase matching as the color above. An unrecognized currency
                // gets its own fallback symbol, so the symbol and price still render.
                val icon = when (item.currency.uppercase()) {
                    "RUNEN"   -> "\uD83D\uDC8E"
                    "CREDITS" -> "\uD83D\uDCB3"
                    "FUNKEN"  -> "\u2728"
                    else      -> "\uD83E\uDE99"
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(icon, fontSize = 12.sp)
                    Spacer(Modifier.width(4.dp))
                    // The price is printed with toString(), without the grouping used for
                    // balances, so 1500 shows as "1500" and not "1.500".
                    Text(
                        item.price.toString(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

// ── Gifts Tab (Tab 3) ────────────────────────────────────────────────────────

@Composable
private fun GiftsTab(items: List<ShopItem>, viewModel: WalletViewModel) {
    // Uses the same empty-list early return as the cosmetics tab, with gift wording.
    if (items.isEmpty()) {
        EmptyTabContent("Keine Geschenke verfuegbar", "Neue Gifts kommen bald!")
        return
    }

    // The grid always has four fixed columns, whatever the width. With the sheet capped at 600 dp,
    // 12 dp padding per side and three 8 dp gaps, each cell is at most (600 − 24 − 24) / 4 = 138
    // dp wide.
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keyed by id like the cosmetics list, so ids must be unique here too.
        items(items.size, key = { items[it].id }) { idx ->
            val item = items[idx]
            GiftGridItem(
                item = item,
                onBuy = ShopItemBuyAction(viewModel, item)
            )
        }
    }
}

@Composable
private fun GiftGridItem(item: ShopItem, onBuy: () -> Unit) {
    // Unlike ShopItemRow, an unknown currency is colored gold here rather than in the secondary
    // text color.
    val currencyColor = when (item.currency.uppercase()) {
        "RUNEN" -> bwRunen
        "CREDITS" -> bwCredits
        "FUNKEN" -> bwFunken
        else -> bwGold
    }
    // The fallback reuses the Runen symbol, so an unknown currency shows the Runen icon while its
    // price is drawn in gold.
    val currencyIcon = when (item.currency.uppercase()) {
        "RUNEN" -> "\uD83D\uDC8E"
        "CREDITS" -> "\uD83D\uDCB3"
        "FUNKEN" -> "\u2728"
        else -> "\uD83D\uDC8E"
    }

    // The whole card is the buy target, and a tap calls onBuy directly while the item is available.
    Card(
        modifier = Modifier.clickable(enabled = item.isAvailable, onClick = onBuy),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = bwCard)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(item.icon, fontSize = 32.sp)
            Spacer(Modifier.height(4.dp))
            // Names are cut to one line with an ellipsis to fit the narrow grid cells.
            Text(
                item.name,
                color = bwText,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(3.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(currencyIcon, fontSize = 10.sp)
                Spacer(Modifier.width(2.dp))
                // The price is the raw toString() value, as in the list rows, tinted by
                // currencyColor.
                Text(
                    item.price.toString(),
                    color = currencyColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ── Rules Tab ────────────────────────────────────────────────────────────────

@Composable
private fun RulesTab() {
    // Each section is its own lazy item. All text is hard-coded, and nothing in this tab reads
    // state.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            RuleSection(
                title = "Credits",
                emoji = "\uD83D\uDCB3", // 💳
                color = bwCredits,
                rules = listOf(
                    "Bezahlbare Waehrung — werden direkt ueber Google Play abgewickelt.",
                    "Squad-Gruendung, Feed-Posts, Story-Effekte, Kommentare zum Tippen, Extra-Tipps, Auswahl-Marker u.a. — viele Aktionen kosten bewusst Credits (teils mit eigener Spielegrenze unter der Tipp-Liste)."
                )
            )
        }

        item {
            RuleSection(
                title = "Funken",
                emoji = "\u2728", // ✨
                color = bwFunken,
                rules = listOf(
                    "Verdienst-Token aus dem Feed.",
                    "18 Funken = Token einzigartig gesehen.",
                    "7 Funken = Token per Kategorie-Trick.",
                    "Pro Token: 25 Funken — bei max. 45 Token = 200 Runen.",
                    "Freischaltung via 7-Tage-Streak-Belohnung."
                )
            )
        }

        item {
            RuleSection(
                title = "Runen",
                emoji = "\uD83D\uDC8E", // 💎
                color = bwRunen,
                rules = listOf(
                    "Premium-Waehrung — nur per Token-Leistung.",
                    "Dein Token gewinnt >=90% der eigenen Runden = 100 Runen Daily.",
                    "Streamer-Tokens funktionieren genauso.",
                    "Kein direkter Kauf von Runen — nur durch solide Tipps."
                )
            )
        }

        item {
            RuleSection(
                title = "Mitgliedschaft",
                emoji = "\uD83C\uDF1F", // 🌟
                color = bwAccent,
                rules = listOf(
                    "Kostenlose Grundnutzung waehlbar.",
                    "\"Freigeist\" — Verdienst-Vorteil + Vollzugriff.",
                    "Mitte 2026: monetarisierende Funktion um Neujahr startet."
                )
            )
        }

        item {
            RuleSection(
                title = "Verdienst-Tipps",
                emoji = "\uD83D\uDCA1", // 💡
                color = bwText,
                rules = listOf(
                    "State of Mine im Feed tippen — Verdienst 25 Funken / Eintrag.",
                    "Token-Follow = wichtigste Runen-Quelle (langfristig).",
                    "Fehlertippen macht dich schlauer, nicht aermer.",
                    "Daily Streak — taeglich 10 Credits + Streak-Bonus."
                )
            )
        }
    }
}

/**
 * Draws a titled card with a tinted circular icon and one row per rule string, in list order.
 */
@Composable
private fun RuleSection(title: String, emoji: String, color: Color, rules: List<String>) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = bwCard)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(color.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is picked by exact title. "Credits", "Runen" and "Funken" each get
                    // their own icon, and any other title, such as "Mitgliedschaft" or
                    // "Verdienst-Tipps", gets the gift-card icon.
                    val ruleIcon = when (title) {
                        "Credits" -> Icons.Filled.CreditCard
                        "Runen" -> Icons.Filled.Diamond
                        "Funken" -> Icons.Filled.AutoAwesome
                        else -> Icons.Filled.CardGiftcard
                    }
                    Icon(ruleIcon, null, modifier = Modifier.size(20.dp), tint = color)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    title,
                    color = bwText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(12.dp))
            // A plain loop composes every rule at once and sizes the card to its content inside
            // the outer lazy item. An empty list leaves only the header.
            for (rule in rules) {
                Row(
                    modifier = Modifier.padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The marker sits in its own Text with top alignment, so when a rule wraps,
                    // the marker stays beside the first line and the wrapped lines stay indented.
                    Text(
                        "  \u2022  ",
                        color = color,
                        fontSize = 14.sp
                    )
                    Text(
                        rule,
                        color = bwText2,
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
            }
        }
    }
}

// ── Empty Tab Content ────────────────────────────────────────────────────────

@Composable
private fun EmptyTabContent(title: String, subtitle: String) {
    // Fills the tab area and centers a generic box icon with a title and subtitle. Both the
    // cosmetics and gifts tabs use it when their filtered lists are empty.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Filled.Inventory2,
                null,
                modifier = Modifier.size(48.dp),
                tint = bwText2
            )
            Spacer(Modifier.height(12.dp))
            Text(title, color = bwText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = bwText2, fontSize = 14.sp)
        }
    }
}
