/*
 * Backs a profile studio screen by loading analytics, wallet, payouts and the current user into
 * one StateFlow, and by running payout, profile and password actions that report back through that
 * same state. Each action launches in viewModelScope and changes state only through copy inside
 * update. A successful payout or profile save calls loadAll again to refresh the data. The error
 * and message fields stay set until another action overwrites them or clearMessages resets them.
 */
package de.quaririx.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.model.AnalyticsSummaryResponse
import de.quaririx.app.data.model.PasswordChangeRequest
import de.quaririx.app.data.model.Payout
import de.quaririx.app.data.model.PayoutRequest
import de.quaririx.app.data.model.ProfileUpdateRequest
import de.quaririx.app.data.model.User
import de.quaririx.app.data.model.WalletInfo
import de.quaririx.app.data.remote.StreamApiService
import de.quaririx.app.domain.repository.AuthRepository
import de.quaririx.app.domain.repository.WalletRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * isLoading starts true because the view model begins loading as soon as it is created.
 * isPayoutLoading and isSaving are separate from isLoading, so one action can stay pending while
 * the screen reloads.
 */
data class StudioUiState(
    val isLoading: Boolean = true,
    // Analytics
    val analytics: AnalyticsSummaryResponse? = null,
    // Wallet
    val wallet: WalletInfo? = null,
    val payouts: List<Payout> = emptyList(),
    // Profile
    val user: User? = null,
    val error: String? = null,
    val message: String? = null,
    val isPayoutLoading: Boolean = false,
    val isSaving: Boolean = false
)

@HiltViewModel
class StudioViewModel @Inject constructor(
    private val api: StreamApiService,
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository
) : ViewModel() {

    /**
     * The mutable flow stays private, so state changes happen only through the methods below,
     * while the screen reads the read-only state.
     */
    private val _state = MutableStateFlow(StudioUiState())
    val state: StateFlow<StudioUiState> = _state.asStateFlow()

    /**
     * This first load matches the isLoading default of true, so the screen shows loading before
     * any data arrives.
     */
    init { loadAll() }

    fun loadAll() {
        // The four requests run one after another in one coroutine. A thrown exception stops the
        // remaining calls, sets only error, and keeps the previously loaded data. A failure that
        // throws nothing just leaves that item null, or an empty list for payouts, with no error
        // shown.
        viewModelScope.launch {
            // Clearing error here leaves message untouched, so a success text from a payout or
            // save survives the reload that follows it.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val analytics = api.getAnalyticsSummary().body()
                val wallet = walletRepository.getWallet().getOrNull()
                val payouts = api.getPayouts().body() ?: emptyList()
                val user = authRepository.getMe().getOrNull()
                _state.update {
                    it.copy(isLoading = false, analytics = analytics, wallet = wallet, payouts = payouts, user = user)
                }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    fun requestPayout(credits: Long, method: String, contact: String) {
        // The amount is checked before any network call. For example, 999 credits sets the error
        // at once, while 1000 passes.
        if (credits < 1000) {
            _state.update { it.copy(error = "Mindestbetrag: 1.000 Credits") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isPayoutLoading = true, error = null) }
            try {
                val resp = api.requestPayout(PayoutRequest(credits, method, mapOf("contact" to contact)))
                if (resp.isSuccessful) {
                    _state.update {
                        it.copy(isPayoutLoading = false, message = resp.body()?.message ?: "Auszahlung beantragt!")
                    }
                    // The reload refreshes the wallet and payout list after the payout request.
                    // isPayoutLoading is already false by then, and isLoading takes over.
                    loadAll()
                } else {
                    _state.update { it.copy(isPayoutLoading = false, error = "Fehler: ${resp.errorBody()?.string()}") }
                }
            } catch (e: Exception) {
                _state.update { it.copy(isPayoutLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Only non-blank fields are sent, so a blank display name or bio goes out as null, as the
     * existing comment notes.
     */
    fun updateProfile(displayName: String, bio: String) {
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            try {
                // Blank fields are sent as null
                val resp = api.updateProfile(
                    ProfileUpdateRequest(
                        displayName.takeIf { it.isNotBlank() },
                        bio.takeIf { it.isNotBlank() }
                    )
                )
                if (resp.isSuccessful) {
                    _state.update { it.copy(isSaving = false, message = "Profil gespeichert!") }
                    // The reload picks up the updated user profile from authRepository.getMe.
                    loadAll()
                } else {
                    _state.update { it.copy(isSaving = false, error = "Speichern fehlgeschlagen") }
                }
            } catch (e: Exception) {
                _state.update { it.copy(isSaving = false, error = e.message) }
            }
        }
    }

    fun changePassword(current: String, newPw: String) {
        // The password length is checked locally first. A five-character password is rejected
        // without a request, while six passes.
        if (newPw.length < 6) {
            _state.update { it.copy(error = "Passwort min. 6 Zeichen") }
            return
        }
        viewModelScope.launch {
            // This shares isSaving with updateProfile, so a single saving flag covers both
            // actions.
            _state.update { it.copy(isSaving = true, error = null) }
            try {
                val resp = api.changePassword(PasswordChangeRequest(current, newPw))
                if (resp.isSuccessful) {
                    _state.update { it.copy(isSaving = false, message = "Passwort ge\u00e4ndert!") }
                } else {
                    // Every unsuccessful response, whatever its status, is shown as a
                    // wrong-password error.
                    _state.update { it.copy(isSaving = false, error = "Falsches Passwort") }
                }
            } catch (e: Exception) {
                _state.update { it.copy(isSaving = false, error = e.message) }
            }
        }
    }

    /**
     * Resets both feedback fields together. No method here clears message on its own.
     */
    fun clearMessages() { _state.update { it.copy(error = null, message = null) } }
}
