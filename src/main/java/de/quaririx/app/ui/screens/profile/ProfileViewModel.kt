/*
 * Keeps the profile screen's state in one StateFlow and fills it from the social and auth
 * repositories. Creating the view model calls loadProfile. When that succeeds, separate coroutines
 * load social stats, 2FA status and parental status, and each one writes only its own field.
 * Opening a sheet can load that sheet's list or start a 2FA setup, and dismissing the sheet clears
 * the 2FA input and messages. Server-side changes such as profile edits, follows and avatar
 * uploads reload the whole profile, while adding or removing game profiles only changes the local
 * state with no repository call.
 */
package de.quaririx.app.ui.screens.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.local.UserPreferences
import de.quaririx.app.data.model.GameProfile
import de.quaririx.app.data.model.User
import de.quaririx.app.domain.repository.AuthRepository
import de.quaririx.app.domain.repository.SocialRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val socialRepo: SocialRepository,
    private val authRepo: AuthRepository,
    // The notification settings sheet reads and writes its switches here.
    val userPreferences: UserPreferences
) : ViewModel() {

    /**
     * Every change replaces the whole ProfileUiState through copy, so any field that is not named
     * keeps its current value.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is created, so the screen's first state is
        // already loading.
        loadProfile()
    }

    fun loadProfile() {
        viewModelScope.launch {
            // Clearing error here means a message from an earlier failed load disappears when the
            // user retries.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            socialRepo.getCurrentUser()
                .onSuccess { user ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        user = user,
                        twoFAEnabled = user.totpEnabled
                    )
                    // These three loads run in their own coroutines and ignore failures, leaving
                    // their fields unchanged. If load2FAStatus finishes, it overwrites the
                    // twoFAEnabled value that was just taken from user.totpEnabled.
                    loadSocialStats(user.username)
                    load2FAStatus()
                    loadParentalStatus()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Profil konnte nicht geladen werden"
                    )
                }
        }
    }

    private fun loadSocialStats(username: String) {
        viewModelScope.launch {
            socialRepo.getSocialStats(username)
                .onSuccess { stats ->
                    _uiState.value = _uiState.value.copy(
                        socialStats = stats
                    )
                }
        }
    }

    private fun load2FAStatus() {
        viewModelScope.launch {
            socialRepo.get2FAStatus()
                .onSuccess { status ->
                    _uiState.value = _uiState.value.copy(twoFAEnabled = status.enabled)
                }
        }
    }

    private fun loadParentalStatus() {
        viewModelScope.launch {
            socialRepo.getParentalStatus()
                .onSuccess { status ->
                    _uiState.value = _uiState.value.copy(parentalStatus = status)
                }
        }
    }

    // ── Profile ──

    fun updateProfile(displayName: String, bio: String) {
        viewModelScope.launch {
            // On success the profile is fetched again instead of being patched locally, so the
            // state shows what the server stored.
            authRepo.updateProfile(displayName, bio)
                .onSuccess { loadProfile() }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message ?: "Profil-Update fehlgeschlagen") }
        }
    }

    /**
     * activeSheet is set before the loader runs, so the sheet opens at once and its list fills in
     * later.
     */
    fun showSheet(sheet: ProfileSheet) {
        _uiState.value = _uiState.value.copy(activeSheet = sheet)
        when (sheet) {
            ProfileSheet.FOLLOWERS -> loadFollowers()
            ProfileSheet.FOLLOWING -> loadFollowing()
            ProfileSheet.LIKERS -> loadLikers()
            // A setup is requested only while 2FA is off. For example, with twoFAEnabled false,
            // setup2FA fetches a new setup; with true, the sheet opens without one.
            ProfileSheet.TWO_FA -> { if (!_uiState.value.twoFAEnabled) setup2FA() }
            else -> {}
        }
    }

    fun dismissSheet() {
        // Only the sheet and its 2FA fields are reset, so the follower, following and liker lists
        // stay in place until they are reloaded.
        _uiState.value = _uiState.value.copy(
            activeSheet = ProfileSheet.NONE,
            twoFASetup = null,
            twoFAVerifyCode = "",
            twoFAMessage = null,
            twoFAIsError = false
        )
    }

    // ── Game Profiles ──

    fun addGameProfile(profile: GameProfile) {
        // Appends without checking for duplicates, so adding the same profile twice lists it
        // twice.
        _uiState.value = _uiState.value.copy(
            gameProfiles = _uiState.value.gameProfiles + profile
        )
    }

    fun deleteGameProfile(id: String) {
        // Removes every entry with this id; an unknown id leaves the list as it is.
        _uiState.value = _uiState.value.copy(
            gameProfiles = _uiState.value.gameProfiles.filter { it.id != id }
        )
    }

    // ── Followers / Following ──

    private fun loadFollowers() {
        // If the user has not been loaded yet, nothing is fetched and the previous list stays.
        val username = _uiState.value.user?.username ?: return
        viewModelScope.launch {
            socialRepo.getFollowers(username).onSuccess { list ->
                _uiState.value = _uiState.value.copy(followers = list)
            }
        }
    }

    private fun loadFollowing() {
        val username = _uiState.value.user?.username ?: return
        viewModelScope.launch {
            socialRepo.getFollowing(username).onSuccess { list ->
                _uiState.value = _uiState.value.copy(following = list)
            }
        }
    }

    private fun loadLikers() {
        val username = _uiState.value.user?.username ?: return
        viewModelScope.launch {
            socialRepo.getLikers(username).onSuccess { list ->
                _uiState.value = _uiState.value.copy(likers = list)
            }
        }
    }

    fun followUser(username: String) {
        viewModelScope.launch {
            // Reloads the whole profile and the open list, so the stats and the list's button
            // reflect the change.
            socialRepo.followUser(username).onSuccess { loadProfile(); showSheet(_uiState.value.activeSheet) }
        }
    }

    fun unfollowUser(username: String) {
        viewModelScope.launch {
            // Works like followUser: it reloads the profile and re-runs the loader for the sheet
            // that is open when the call succeeds. With NONE, only the profile reloads.
            socialRepo.unfollowUser(username).onSuccess { loadProfile(); showSheet(_uiState.value.activeSheet) }
        }
    }

    // ── 2FA ──

    private fun setup2FA() {
        viewModelScope.launch {
            // The returned setup is kept until the sheet is dismissed or 2FA is disabled. If the
            // failure has no message, twoFAMessage is null while twoFAIsError is still true.
            socialRepo.setup2FA()
                .onSuccess { setup ->
                    _uiState.value = _uiState.value.copy(twoFASetup = setup)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        twoFAMessage = e.message, twoFAIsError = true
                    )
                }
        }
    }

    fun update2FACode(code: String) {
        // Accepts only up to six digits. For example, "12a" or "1234567" is ignored and the
        // previous code stays, while an empty string is accepted so the field can be cleared.
        if (code.length <= 6 && code.all { it.isDigit() }) {
            _uiState.value = _uiState.value.copy(twoFAVerifyCode = code)
        }
    }

    fun verify2FA() {
        val code = _uiState.value.twoFAVerifyCode
        // A code shorter than six digits makes no request and shows no message.
        if (code.length != 6) return
        viewModelScope.launch {
            socialRepo.verify2FA(code)
                .onSuccess {
                    // The entered code is cleared so that it cannot be sent again.
                    _uiState.value = _uiState.value.copy(
                        twoFAEnabled = true,
                        twoFAVerifyCode = "",
                        twoFAMessage = "2FA erfolgreich aktiviert!",
                        twoFAIsError = false
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        twoFAMessage = e.message ?: "Code ungueltig",
                        twoFAIsError = true
                    )
                }
        }
    }

    fun disable2FA() {
        viewModelScope.launch {
            socialRepo.disable2FA()
                .onSuccess {
                    // The old setup's secret is void on the server, so it is dropped too.
                    _uiState.value = _uiState.value.copy(
                        twoFAEnabled = false,
                        twoFASetup = null,
                        twoFAMessage = "2FA deaktiviert",
                        twoFAIsError = false
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        twoFAMessage = e.message, twoFAIsError = true
                    )
                }
        }
    }

    // ── Parental control / Avatar ──

    fun submitParentalRequest(context: Context, uri: Uri) {
        viewModelScope.launch {
            // The server receives the image under the part name "image" here, but under "file" for
            // the avatar upload below.
            socialRepo.submitParentalRequest(imagePart(context, uri, "image"))
                .onSuccess { loadParentalStatus() }
                // The sheet already shows its "submitted" view: it closes so that the error shows.
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message ?: "Antrag fehlgeschlagen", activeSheet = ProfileSheet.NONE) }
        }
    }

    fun uploadAvatar(context: Context, uri: Uri) {
        viewModelScope.launch {
            socialRepo.uploadAvatar(imagePart(context, uri, "file"))
                .onSuccess { loadProfile() }
                .onFailure { e -> _uiState.value = _uiState.value.copy(error = e.message ?: "Upload fehlgeschlagen") }
        }
    }

    /** Reads the picked image into a multipart part named [name], e.g. "upload.png" for image/png. */
    private fun imagePart(context: Context, uri: Uri, name: String): MultipartBody.Part {
        // If the resolver reports no type, the part is labelled image/jpeg.
        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        // If the stream cannot be opened, an empty body is still sent rather than stopping the
        // request.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        // The file name comes from the MIME subtype: image/png gives "upload.png", and the
        // fallback gives "upload.jpeg".
        return MultipartBody.Part.createFormData(
            name, "upload.${mimeType.substringAfterLast('/')}", bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        )
    }

    // ── Logout ──

    fun showLogoutAlert() {
        _uiState.value = _uiState.value.copy(showLogoutAlert = true)
    }

    fun dismissLogoutAlert() {
        _uiState.value = _uiState.value.copy(showLogoutAlert = false)
    }

    fun logout(onComplete: () -> Unit) {
        viewModelScope.launch {
            // onComplete runs after logout returns, without checking any value it returns, and it
            // runs inside viewModelScope.
            authRepo.logout()
            onComplete()
        }
    }

    fun getRoleLabel(user: User): String {
        // The order of the checks decides the label. Admin wins over rank, and rank wins over
        // verification, so a verified user with streamerRank "rudermann" is labelled "Rudermann".
        return when {
            user.isAdmin -> "Administrator"
            user.streamerRank == "kapitaen" -> "Kapitaen"
            user.streamerRank == "rudermann" -> "Rudermann"
            user.isVerified -> "Verifiziert"
            else -> "Mitglied"
        }
    }
}
