/*
 * Runs a live-stream watch screen: it connects the signaling client, joins a room, mirrors the
 * client's viewer, like, peer and chat streams, and calls the stream API for likes and the wallet
 * balance. Nothing connects or loads until init is called; in its first coroutine the balance load
 * finishes before chat collection starts. Billing products and purchase state are passed through
 * from the billing manager, and a successful purchase triggers a balance reload. Clearing the
 * ViewModel disconnects the signaling client.
 */
package de.quaririx.app.ui.screens.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.remote.StreamApiService
import de.quaririx.app.streaming.ChatMessage
import de.quaririx.app.streaming.MediasoupSignaling
import de.quaririx.app.streaming.PeerInfo
import de.quaririx.app.ui.screens.wallet.BillingManager
import de.quaririx.app.ui.screens.wallet.PurchaseState
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WatchViewModel @Inject constructor(
    private val tokenStore: TokenStore,
    private val signaling: MediasoupSignaling,
    private val api: StreamApiService,
    val billingManager: BillingManager
) : ViewModel() {

    val shoutout: SharedFlow<String> = signaling.shoutout
    val giftThanks: SharedFlow<String> = signaling.giftThanks

    /**
     * The only field set here is funkenBalance, always through copy on the current value.
     */
    private val _uiState = MutableStateFlow(WatchUiState())
    val uiState: StateFlow<WatchUiState> = _uiState.asStateFlow()

    private val _chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessage>> = _chatMessages.asStateFlow()

    val viewerCount: StateFlow<Int> = signaling.viewerCount
    val likes: StateFlow<Int> = signaling.likes
    val peers: StateFlow<List<PeerInfo>> = signaling.peers

    val jwt: String? get() = tokenStore.streamJwt
    /**
     * Falls back to an empty string when no username is stored.
     */
    val myUsername: String get() = tokenStore.username ?: ""

    val giftItems = listOf(
        GiftItem("flower", "🌸", "Blume", 1),
        GiftItem("rainbow", "🌈", "Regenbogen", 5),
        GiftItem("star", "⭐", "Stern", 10),
        GiftItem("cupcake", "🧁", "Cupcake", 20),
        GiftItem("bunny", "🐰", "Hase", 50),
        GiftItem("leon", "🐱", "Leon", 100),
        GiftItem("egg", "🥚", "Ei", 200),
        GiftItem("ticket", "🎫", "Eintritt", 500),
        GiftItem("firework", "🎆", "Feuerwerk", 1000),
        GiftItem("lottery", "🎲", "Verlosung", 2000),
        GiftItem("round", "🔴", "Rund", 5000),
        GiftItem("kiss", "💋", "Kuss", 10000)
    )

    val creditProducts: StateFlow<List<ProductDetails>> = billingManager.products
    val purchaseState: StateFlow<PurchaseState> = billingManager.purchaseState

    /**
     * Calling this twice connects and joins again and starts a second chat collector, so each
     * message would be appended twice.
     */
    fun init(roomUsername: String) {
        viewModelScope.launch {
            loadWalletBalance()
            collectChat()
        }
        signaling.connect()
        // The join gets its own coroutine, so it does not wait for the balance request or sit
        // behind the chat collection.
        viewModelScope.launch {
            signaling.joinRoom(roomUsername)
        }
    }

    /**
     * A non-successful response or any exception leaves the balance unchanged; a missing body or
     * balances section sets it to 0.
     */
    private suspend fun loadWalletBalance() {
        try {
            val resp = api.getWallet()
            if (resp.isSuccessful) {
                val funken = resp.body()?.balances?.funken ?: 0L
                _uiState.value = _uiState.value.copy(funkenBalance = funken)
            }
        } catch (_: Exception) {}
    }

    private suspend fun collectChat() {
        // Keeps only the 50 most recent messages
        signaling.chatMessages.collect { msg ->
            val current = _chatMessages.value.toMutableList()
            current.add(msg)
            if (current.size > 50) current.removeAt(0)
            _chatMessages.value = current
        }
    }

    fun sendChat(message: String) {
        // Blank or whitespace-only text is dropped without reaching the signaling client.
        if (message.isBlank()) return
        signaling.sendChatMessage(message)
    }

    fun sendGift(roomUsername: String, gift: GiftItem) {
        viewModelScope.launch {
            try {
                // Gifts are currently sent as a like on the room
                api.likeRoom(roomUsername)
            } catch (_: Exception) {}
        }
    }

    fun sendLike(roomUsername: String) {
        viewModelScope.launch {
            try {
                // Failures are swallowed and no UI state changes.
                api.likeRoom(roomUsername)
            } catch (_: Exception) {}
        }
    }

    fun onPurchaseSuccess() {
        viewModelScope.launch {
            // Waits 1500 ms, then reloads the balance, and only afterwards resets the purchase
            // state.
            delay(1500)
            loadWalletBalance()
            billingManager.resetPurchaseState()
        }
    }

    override fun onCleared() {
        super.onCleared()
        signaling.disconnect()
    }
}
