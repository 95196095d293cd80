/*
 * Holds the wallet screen's state in one StateFlow of WalletUiState, which every method updates by
 * copying the current value. Each action follows the same steps: set isLoading, call the
 * repository, then write either the result or the failure message. A success message stays visible
 * for three seconds. Play purchases take two steps. requestPurchase publishes a product id and
 * records purchaseCurrency. The screen then passes its activity to launchPurchase. The collector
 * started in init handles the outcome only while purchaseCurrency is set, and finishPurchase
 * clears it.
 */
package de.quaririx.app.ui.screens.wallet

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.domain.repository.WalletRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    private val billingManager: BillingManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(WalletUiState())
    val uiState: StateFlow<WalletUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending debounced search, so that a newer query or clearSearch can cancel it
     * before it reaches the repository.
     */
    private var searchJob: Job? = null

    /** "credits" or "funken" while a Google Play purchase started here runs, else null. */
    var purchaseCurrency by mutableStateOf<String?>(null)
        private set

    // Product id the screen is to open Play's purchase sheet for (it holds the activity).
    private val _purchaseRequest = MutableStateFlow<String?>(null)
    val purchaseRequest: StateFlow<String?> = _purchaseRequest.asStateFlow()

    init {
        loadData()
        // Only the end of a purchase started here is taken over; the watch screen shares the manager.
        viewModelScope.launch {
            // This collector lives as long as viewModelScope. The delay in the Success branch runs
            // inside collect, so the next state is only handled after those three seconds.
            billingManager.purchaseState.collect { state ->
                if (purchaseCurrency == null) return@collect
                // Only Success, Error and Cancelled end a purchase. Any other state leaves
                // purchaseCurrency set and keeps waiting.
                when (state) {
                    is PurchaseState.Success -> {
                        // Clearing purchaseCurrency first makes the null check skip any further
                        // emissions until the next requestPurchase.
                        finishPurchase()
                        _uiState.value = _uiState.value.copy(successMessage = state.message)
                        // Balances change through a purchase but the state does not carry them, so
                        // the wallet and the rest are fetched again.
                        loadData()
                        delay(3000)
                        _uiState.value = _uiState.value.copy(successMessage = null)
                    }
                    is PurchaseState.Error -> {
                        finishPurchase()
                        _uiState.value = _uiState.value.copy(error = state.message)
                    }
                    PurchaseState.Cancelled -> finishPurchase()
                    else -> {}
                }
            }
        }
    }

    /**
     * Clears the previous error and keeps isLoading true until all three repository calls have
     * returned and been applied.
     */
    fun loadData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // These calls suspend one after another, so the loading time is the sum of all three.
            val walletResult = walletRepository.getWallet()
            val shopResult = walletRepository.getShopItems()
            val premiumResult = walletRepository.getPremiumStatus()

            // Only a wallet failure sets error. Shop or premium failures keep their
            // previous values.
            walletResult.onSuccess {
                _uiState.value = _uiState.value.copy(wallet = it)
            }.onFailure {
                _uiState.value = _uiState.value.copy(error = it.message)
            }

            shopResult.onSuccess {
                _uiState.value = _uiState.value.copy(shopItems = it)
            }

            premiumResult.onSuccess {
                _uiState.value = _uiState.value.copy(premiumActive = it.premiumActive)
            }

            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    /**
     * On success, writes the wallet returned by the repository instead of reloading. dailyClaimed
     * becomes true only on that path.
     */
    fun claimDaily() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            walletRepository.claimDailyFunken()
                .onSuccess {
                    val current = _uiState.value
                    _uiState.value = current.copy(
                        wallet = it,
                        isLoading = false,
                        successMessage = "+50 Funken erhalten!",
                        dailyClaimed = true
                    )
                    // Clears whatever message is current after the delay, whichever action set it.
                    // All other fields are kept through the copy.
                    delay(3000)
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = it.message)
                }
        }
    }

    fun convertFunken() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Always converts exactly 200 Funken. The new wallet comes back in the response, so
            // nothing is reloaded.
            walletRepository.convertFunken(200)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        wallet = it,
                        isLoading = false,
                        successMessage = "200 Funken -> 1 Rune konvertiert!"
                    )
                    delay(3000)
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = it.message)
                }
        }
    }

    fun buyItem(slug: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Only a message comes back, so loadData is called afterwards to refresh the wallet
            // and the shop. That call sets isLoading to true again until it finishes.
            walletRepository.buyItem(slug)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = it.message ?: "Kauf erfolgreich!"
                    )
                    loadData()
                    delay(3000)
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = it.message)
                }
        }
    }

    /**
     * On success, closes the transfer dialog. On failure, the dialog stays open and error is set.
     */
    fun transfer(toUsername: String, currency: String, amount: Long) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            walletRepository.transfer(toUsername, currency, amount)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = "$amount $currency an @$toUsername gesendet!",
                        showTransfer = false
                    )
                    loadData()
                    delay(3000)
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = it.message)
                }
        }
    }

    fun sendGift(toUsername: String, amount: Long) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Reuses transfer with the currency fixed to "FUNKEN". Only the message text and the
            // dialog flag that gets closed differ from transfer.
            walletRepository.transfer(toUsername, "FUNKEN", amount)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = "$amount Funken an @$toUsername geschenkt!",
                        showGiftSend = false
                    )
                    loadData()
                    delay(3000)
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = it.message)
                }
        }
    }

    /**
     * Queries shorter than two characters cancel the pending search and empty the results. For
     * example, "a" clears the list. "ab" searches after 300 ms, but typing "abc" within those 300
     * ms cancels "ab".
     */
    fun searchUsers(query: String) {
        searchJob?.cancel()
        if (query.length < 2) {
            _uiState.value = _uiState.value.copy(searchResults = emptyList(), isSearching = false)
            return
        }
        searchJob = viewModelScope.launch {
            // Debounce before querying the repository
            delay(300)
            _uiState.value = _uiState.value.copy(isSearching = true)
            walletRepository.searchUsers(query)
                .onSuccess { _uiState.value = _uiState.value.copy(searchResults = it, isSearching = false) }
                .onFailure { _uiState.value = _uiState.value.copy(searchResults = emptyList(), isSearching = false) }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        _uiState.value = _uiState.value.copy(searchResults = emptyList(), isSearching = false)
    }

    // Google Play sells fixed packs (GooglePlayProducts); an amount without a pack ends as an error.
    fun purchaseCredits(amount: Int) = requestPurchase("credits", amount)

    fun purchaseFunken(amount: Int) = requestPurchase("funken", amount)

    /**
     * Sets purchaseCurrency before publishing the id, so the collector accepts the outcome. For
     * example, purchaseCredits(500) yields "de.quaririx.android.credits.500".
     */
    private fun requestPurchase(currency: String, amount: Int) {
        purchaseCurrency = currency
        _purchaseRequest.value = "de.quaririx.android.$currency.$amount"
    }

    /** Called by the screen with its activity for a waiting purchaseRequest. */
    fun launchPurchase(activity: Activity, productId: String) {
        // Clears the request before launching, so the screen does not start the same purchase
        // again when it next reads purchaseRequest.
        _purchaseRequest.value = null
        billingManager.launchPurchase(activity, productId)
    }

    private fun finishPurchase() {
        purchaseCurrency = null
        // Resets the shared manager as well, so the outcome is not handled a second time.
        billingManager.resetPurchaseState()
    }

    fun setShowShop(show: Boolean) {
        _uiState.value = _uiState.value.copy(showShop = show)
    }

    fun setShowGiftSend(show: Boolean) {
        // Opening or closing the dialog drops earlier search results, so old matches are not
        // shown.
        _uiState.value = _uiState.value.copy(showGiftSend = show, searchResults = emptyList())
    }

    fun setShowTransfer(show: Boolean) {
        // Same as for the gift dialog: any earlier search results are discarded.
        _uiState.value = _uiState.value.copy(showTransfer = show, searchResults = emptyList())
    }

    fun clearError() {
        // Only removes the message. Data that was already loaded stays as it is.
        _uiState.value = _uiState.value.copy(error = null)
    }
}
