/*
 * Composes one room's watch view as layers in a Box: the WebView with the room's watch page at the
 * bottom, then the top bar, a banner, a gift emoji and the chat column over it. The gift sheet is
 * a separate modal. State comes from WatchViewModel flows collected here, and
 * viewModel.init(roomId) runs first. User actions go back through sendChat, sendLike, sendGift and
 * billingManager. Short-lived UI such as the banner, the gift emoji and the like pulse lives in
 * local state, and keyed LaunchedEffects clear it after a delay.
 */
package de.quaririx.app.ui.screens.watch

import android.app.Activity
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.GooglePlayProducts
import de.quaririx.app.data.model.Room
import de.quaririx.app.streaming.ChatMessage
import de.quaririx.app.ui.screens.streams.resetLikeAnimAfterDelay
import de.quaririx.app.ui.screens.wallet.PurchaseState
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwCredits
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Watching one room: the room's watch page, viewer and like counts, the Funken balance, the live
 * chat with its input, a like button and the gift sheet with Google Play's credit packs. [roomId]
 * is the streamer's username.
 */
@Composable
fun WatchScreen(
    roomId: String,
    onBack: () -> Unit,
    viewModel: WatchViewModel = hiltViewModel()
) {
    // Each collected flow becomes Compose state, so any emission recomposes only the parts that
    // read it.
    val uiState by viewModel.uiState.collectAsState()
    val chatMessages by viewModel.chatMessages.collectAsState()
    val viewerCount by viewModel.viewerCount.collectAsState()
    val likes by viewModel.likes.collectAsState()
    val purchaseState by viewModel.purchaseState.collectAsState()
    val creditProducts by viewModel.creditProducts.collectAsState()
    // Null when the context is not an Activity; the credit pack cells then do nothing on click.
    val activity = LocalContext.current as? Activity
    val scope = rememberCoroutineScope()
    // Shared by the LazyColumn and the auto-scroll effect below.
    val chatListState = rememberLazyListState()
    var chatText by remember { mutableStateOf("") }
    var showGifts by remember { mutableStateOf(false) }
    // Kept as the State object itself, not a delegated var, because resetLikeAnimAfterDelay
    // receives it.
    val likeAnim = remember { mutableStateOf(false) }
    // Flipping likeAnim animates the like icon's scale between 1 and 1.3.
    val likeScale by animateFloatAsState(if (likeAnim.value) 1.3f else 1f, label = "like")
    // Each gift send sets a new GiftAnimation stamped with the current time, which restarts the
    // 1.5 s effect below.
    var giftAnim by remember { mutableStateOf<GiftAnimation?>(null) }
    var banner by remember { mutableStateOf<String?>(null) }

    // Runs once per screen: loads the balance, starts the chat and joins the room.
    LaunchedEffect(roomId) { viewModel.init(roomId) }
    // Shoutouts and gift thanks from the streamer show as a banner for three seconds.
    LaunchedEffect(Unit) {
        // merge collects both flows at once for as long as the screen is composed. The newest
        // message replaces the banner, and the keyed effect below restarts its three seconds. If
        // the same text arrives twice in a row the state does not change, so the first countdown
        // keeps running.
        merge(
            viewModel.shoutout.map { "📣 Shoutout an @$it" },
            viewModel.giftThanks.map { "💝 Danke an @$it" }
        ).collect { banner = it }
    }
    // Keyed on the text: setting it to null re-runs the effect, which then does nothing.
    LaunchedEffect(banner) { if (banner != null) { delay(3000); banner = null } }
    // Same pattern for the gift emoji, cleared after 1500 ms.
    LaunchedEffect(giftAnim) { if (giftAnim != null) { delay(1500); giftAnim = null } }
    // A credit purchase finished elsewhere refreshes the balance shown here.
    LaunchedEffect(purchaseState) { if (purchaseState is PurchaseState.Success) viewModel.onPurchaseSuccess() }
    // Closing the sheet clears a purchase error so the next opening starts without the old
    // message. On first composition showGifts is false, so an error already present on entry is
    // cleared too.
    LaunchedEffect(showGifts) { if (!showGifts && purchaseState is PurchaseState.Error) viewModel.billingManager.resetPurchaseState() }
    // Keyed on the count: each new message scrolls to the last index, e.g. size 7 scrolls to item
    // 6. A list that changes but keeps its size does not scroll.
    LaunchedEffect(chatMessages.size) {
        if (chatMessages.isNotEmpty()) chatListState.animateScrollToItem(chatMessages.size - 1)
    }

    // Children draw in order, so everything after the AndroidView sits on top of the page.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The video comes only from the room's watch page.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).also {
                    // The cookie has to be set before loadUrl for the first request to send it.
                    initStreamWebView(it, viewModel.jwt)
                    // factory runs once per AndroidView, so a later roomId does not load a new
                    // page; onRelease destroys the WebView when it leaves composition.
                    it.loadUrl(Room(username = roomId).watchUrl)
                }
            },
            onRelease = { it.destroy() },
            modifier = Modifier.fillMaxSize()
        )

        // Top bar
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = Color.White)
            }
            // weight(1f) takes the leftover width, pushing the three pills to the end of the row.
            Text("@$roomId", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            WatchStatPill(Icons.Default.Visibility, "$viewerCount", Color.White)
            WatchStatPill(Icons.Default.Favorite, "$likes", bwDanger)
            // A null icon gives a text-only pill.
            WatchStatPill(null, "⚡ ${uiState.funkenBalance}", bwFunken)
        }

        // Placed 56 dp below the status bar so it clears the top bar.
        banner?.let {
            Text(
                it,
                color = bwText,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 56.dp)
                    .clip(RoundedCornerShape(50))
                    .background(bwCard.copy(alpha = 0.9f))
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }

        // Drawn at 72 sp in the centre for as long as giftAnim is set.
        giftAnim?.let { Text(it.emoji, fontSize = 72.sp, modifier = Modifier.align(Alignment.Center)) }

        // Chat and actions
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // At most 240 dp tall and 80% of the width; longer chats scroll inside the list.
            LazyColumn(
                state = chatListState,
                modifier = Modifier.fillMaxWidth(0.8f).heightIn(max = 240.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Own messages are picked out by username, not by display name.
                items(chatMessages) { msg -> WatchChatLine(msg, isMine = msg.username == viewModel.myUsername) }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(
                    value = chatText,
                    onValueChange = { chatText = it },
                    placeholder = { Text("Nachricht...", color = bwText2) },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = bwText,
                        unfocusedTextColor = bwText,
                        focusedContainerColor = Color.Black.copy(alpha = 0.4f),
                        unfocusedContainerColor = Color.Black.copy(alpha = 0.4f),
                        focusedBorderColor = bwAccent,
                        unfocusedBorderColor = bwText2.copy(alpha = 0.4f)
                    ),
                    modifier = Modifier.weight(1f)
                )
                // The text goes to the view model and the field is cleared at once, whatever the
                // send does.
                IconButton(onClick = {
                    viewModel.sendChat(chatText)
                    chatText = ""
                }) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Senden", tint = bwAccent)
                }
                IconButton(onClick = { showGifts = true }) {
                    Icon(Icons.Default.CardGiftcard, contentDescription = "Geschenk", tint = bwGold)
                }
                // The animation reset runs in the screen's coroutine scope, which is cancelled
                // when the screen leaves composition.
                IconButton(onClick = {
                    viewModel.sendLike(roomId)
                    likeAnim.value = true
                    scope.launch { resetLikeAnimAfterDelay(likeAnim) }
                }) {
                    Icon(Icons.Default.Favorite, contentDescription = "Like", tint = bwDanger, modifier = Modifier.scale(likeScale))
                }
            }
        }
    }

    // Composed only while showGifts is true; dismissing sets it false, which triggers the error
    // reset above.
    if (showGifts) {
        ModalBottomSheet(
            onDismissRequest = { showGifts = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = bwBackground
        ) {
            Text(
                "Geschenk senden",
                color = bwText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            // Four fixed columns; the grid scrolls once it passes 420 dp.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.heightIn(max = 420.dp)
            ) {
                // Keyed by gift id so cells keep their identity when the list changes.
                items(viewModel.giftItems, key = { it.id }) { gift ->
                    GiftCell(gift) {
                        // A gift tap sends the gift, starts the emoji overlay and closes the sheet
                        // in one go.
                        viewModel.sendGift(roomId, gift)
                        giftAnim = GiftAnimation(System.currentTimeMillis(), gift.icon)
                        showGifts = false
                    }
                }
            }
            // The packs are Google Play's products; Play's price shows once it has returned the pack.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Credits kaufen", color = bwText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // chunked(2) lays the four packs out as two rows of two.
                creditPacks.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The price is the matching product's formatted one-time offer price, or
                        // null until the products have loaded. A tap starts the purchase only when
                        // an Activity exists.
                        row.forEach { id ->
                            CreditPackCell(id, creditProducts.firstOrNull { it.productId == id }?.oneTimePurchaseOfferDetails?.formattedPrice,
                                Modifier.weight(1f)) { activity?.let { viewModel.billingManager.launchPurchase(it, id) } }
                        }
                    }
                }
                (purchaseState as? PurchaseState.Error)?.let { Text(it.message, color = bwDanger, fontSize = 13.sp) }
            }
        }
    }
}

/**
 * Display order of the pack cells; the last dot-separated part of each id is the credit count that
 * CreditPackCell shows.
 */
private val creditPacks = listOf(
    GooglePlayProducts.CREDITS_500, GooglePlayProducts.CREDITS_1500,
    GooglePlayProducts.CREDITS_5000, GooglePlayProducts.CREDITS_15000
)

@Composable
private fun CreditPackCell(productId: String, price: String?, modifier: Modifier, onClick: () -> Unit) {
    // Reads the number after the id's last dot and groups it in German style: an id ending in
    // .15000 shows 15.000.
    val amount = NumberFormat.getNumberInstance(Locale.GERMANY).format(productId.substringAfterLast('.').toLong())
    SheetTile(modifier, onClick) {
        Text("$amount Credits", color = bwCredits, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // Without a price, the label names the store instead.
        Text(price ?: "Google Play", color = bwText2, fontSize = 11.sp)
    }
}

@Composable
private fun WatchStatPill(icon: ImageVector?, text: String, tint: Color) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.Black.copy(alpha = 0.45f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its 4 dp gap are left out together.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = tint)
            Spacer(Modifier.width(4.dp))
        }
        Text(text, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun WatchChatLine(msg: ChatMessage, isMine: Boolean) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        // A blank display name falls back to the username.
        Text(
            msg.displayName.ifBlank { msg.username },
            color = if (isMine) bwAccent else bwGold,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.width(6.dp))
        Text(msg.message, color = Color.White, fontSize = 13.sp)
    }
}

@Composable
private fun GiftCell(gift: GiftItem, onClick: () -> Unit) {
    SheetTile(Modifier, onClick) {
        Text(gift.icon, fontSize = 28.sp)
        Text(gift.name, color = bwText, fontSize = 11.sp)
        Text("${gift.price}", color = bwGold, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun SheetTile(modifier: Modifier, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters: clipping comes before background and clickable so both follow the
    // rounded shape. Padding comes after clickable so the whole tile takes taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(bwCard)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}
