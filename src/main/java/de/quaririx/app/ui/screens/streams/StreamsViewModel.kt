/*
 * Holds the streams screen state in a StateFlow and fills it from StreamRepository, loading once
 * on creation and again whenever loadRooms is called. Every change replaces the whole
 * StreamsUiState with a copy, so collectors always see one consistent snapshot. The social
 * endpoint is tried first, and the plain rooms endpoint is used only when it fails. The filter and
 * mode setters change only selection fields and never start a request.
 */
package de.quaririx.app.ui.screens.streams

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.domain.repository.StreamRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class StreamsViewModel @Inject constructor(
    private val streamRepository: StreamRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(StreamsUiState())
    val uiState: StateFlow<StreamsUiState> = _uiState.asStateFlow()

    init {
        loadRooms()
    }

    fun loadRooms() {
        viewModelScope.launch {
            // Clears any earlier error and marks loading before the request, so the screen shows
            // progress instead of a stale failure.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // Try social endpoint first
            val socialResult = streamRepository.getSocialRooms()
            // A failed social call is never shown to the user; control falls through to getRooms
            // below.
            if (socialResult.isSuccess) {
                val social = socialResult.getOrThrow()
                val all = social.rooms
                // Category matching is exact, so rooms with any other category appear only under
                // ALL.
                val friends = social.rooms.filter { it.category == "friends" }
                val following = social.rooms.filter { it.category == "following" }
                val live = all.filter { it.isLive }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    allRooms = all,
                    friendRooms = friends,
                    followRooms = following,
                    featuredRooms = live.shuffled().take(3)
                )
                // Skips the fallback request once the social data is stored.
                return@launch
            }

            // Fallback: regular rooms endpoint
            val result = streamRepository.getRooms()
            // Only this call's failure sets error, using its message or the default text when the
            // message is null.
            result.onSuccess { rooms ->
                // Without friendship data we can't categorize properly, show all
                val live = rooms.filter { it.isLive }
                // Only allRooms and featuredRooms are replaced; friendRooms and followRooms keep
                // their current values.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    allRooms = rooms,
                    featuredRooms = live.shuffled().take(3)
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = error.message ?: "Streams konnten nicht geladen werden"
                )
            }
        }
    }

    /**
     * Changes only which list displayedRooms returns; no data is fetched.
     */
    fun setFilter(filter: StreamFilter) {
        _uiState.value = _uiState.value.copy(filter = filter)
    }

    fun setMode(mode: DashboardMode) {
        _uiState.value = _uiState.value.copy(mode = mode)
    }
}
