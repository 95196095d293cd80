/*
 * Drives the login, guest login, registration, session restore and biometric login screens by
 * checking input, calling AuthRepository in viewModelScope and publishing the outcome. Every
 * action first sets isLoading and clears error, then either stores the returned user and emits
 * NavigateToMain, or stores a message and clears isLoading. Lasting state goes through uiState,
 * while one-time navigation goes through events. TokenStore supplies the saved username, password
 * and biometric flag, and the biometric prompt ends in an ordinary login call.
 */
package de.quaririx.app.ui.screens.auth

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val tokenStore: TokenStore
) : ViewModel() {

    /**
     * Each update copies the current state, so fields not named in copy, such as currentUser, keep
     * their values.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped, so
     * the screen must collect before an action can finish.
     */
    private val _events = MutableSharedFlow<AuthEvent>()
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    /**
     * These getters read TokenStore on every access, so they reflect changes made after the view
     * model was created.
     */
    val lastUsername: String?
        get() = tokenStore.lastUsername
    val hasSavedCredentials: Boolean
        get() = tokenStore.hasSavedCredentials

    val biometricEnabled: Boolean
        get() = tokenStore.biometricEnabled

    fun launchBiometricLogin(activity: FragmentActivity) {
        // If either saved value is missing, no prompt is shown. Both values are captured now, so a
        // later change in TokenStore does not affect the login after the prompt.
        val username = tokenStore.lastUsername ?: return
        val password = tokenStore.savedPassword ?: return

        // The callback runs on the main executor. On success it reuses login, which does the
        // network work in viewModelScope.
        val biometricPrompt = BiometricPrompt(
            activity,
            activity.mainExecutor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    login(username, password, biometric = true)
                }

                // Errors, cancellation, the negative button and failed matches all leave the UI
                // state unchanged, so the user stays on the password form.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {}
                override fun onAuthenticationFailed() {}
            }
        )

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("QuariRix Login")
            .setSubtitle("Mit Biometrie einloggen")
            .setNegativeButtonText("Passwort eingeben")
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    fun checkExistingSession() {
        // When no session exists, nothing happens. A failed restore clears loading without setting
        // an error, so no message appears.
        if (authRepository.isLoggedIn()) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isLoading = true)
                authRepository.getMe().fold(
                    onSuccess = { user ->
                        _uiState.value = _uiState.value.copy(currentUser = user, isLoading = false)
                        _events.emit(AuthEvent.NavigateToMain)
                    },
                    onFailure = {
                        // Session could not be restored — stay on login screen
                        _uiState.value = _uiState.value.copy(isLoading = false)
                    }
                )
            }
        }
    }

    /** [biometric]: a login after the biometric check; only if it lets the user in is biometric login on. */
    fun login(username: String, password: String, saveCredentials: Boolean = false, biometric: Boolean = false) {
        // The blank check uses the raw input, so a password of spaces is rejected. Only the
        // username is trimmed before sending, for example "  anna " becomes "anna".
        if (username.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Bitte alle Felder ausfüllen")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            authRepository.login(username.trim(), password, saveCredentials).fold(
                onSuccess = { user ->
                    if (biometric) tokenStore.biometricEnabled = true
                    _uiState.value = _uiState.value.copy(currentUser = user, isLoading = false)
                    _events.emit(AuthEvent.NavigateToMain)
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        error = e.message ?: "Login fehlgeschlagen",
                        isLoading = false
                    )
                }
            )
        }
    }

    fun guestLogin(name: String) {
        if (name.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Bitte einen Namen eingeben")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            authRepository.guestLogin(name.trim()).fold(
                onSuccess = { user ->
                    _uiState.value = _uiState.value.copy(currentUser = user, isLoading = false)
                    _events.emit(AuthEvent.NavigateToMain)
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        error = e.message ?: "Gast-Login fehlgeschlagen",
                        isLoading = false
                    )
                }
            )
        }
    }

    /**
     * The checks run in order and stop at the first error. passwordConfirm is not blank-checked,
     * but an empty confirm still fails the match check.
     */
    fun register(
        username: String,
        email: String,
        password: String,
        passwordConfirm: String,
        birthdate: String
    ) {
        if (username.isBlank() || email.isBlank() || password.isBlank() || birthdate.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Bitte alle Felder ausfüllen")
            return
        }
        if (password != passwordConfirm) {
            _uiState.value = _uiState.value.copy(error = "Passwörter stimmen nicht überein")
            return
        }
        // Length counts the untrimmed password, so "abc12" (5 characters) is rejected and "abc123"
        // passes.
        if (password.length < 6) {
            _uiState.value = _uiState.value.copy(error = "Passwort muss mindestens 6 Zeichen haben")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // The repository takes password before email, unlike this method's parameter order.
            // birthdate is passed as given, without trimming.
            authRepository.register(username.trim(), password, email.trim(), birthdate).fold(
                onSuccess = { user ->
                    _uiState.value = _uiState.value.copy(currentUser = user, isLoading = false)
                    _events.emit(AuthEvent.NavigateToMain)
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        error = e.message ?: "Registrierung fehlgeschlagen",
                        isLoading = false
                    )
                }
            )
        }
    }

    /**
     * Only error is reset. Loading state and currentUser are kept.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
