/*
 * Loads live rooms from StreamApiService into a FeedUiState flow, once on creation and again on
 * request. setFilter only changes the selected label, because the filtering happens inside the
 * state itself.
 */
package de.quaririx.app.ui.screens.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FeedViewModel @Inject constructor(
    private val api: StreamApiService
) : ViewModel() {

    private val _state = MutableStateFlow(FeedUiState())
    val state: StateFlow<FeedUiState> = _state.asStateFlow()

    init {
        loadFeed()
    }

    fun loadFeed() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                // Social rooms first (they mark friends and followed rooms), else the plain list.
                val social = api.getRoomsSocial()
                // A successful social response with no body counts as empty. If both calls come
                // back unsuccessful, the room list becomes empty; an exception, by contrast, keeps
                // the old list.
                val rooms = if (social.isSuccessful) social.body()?.rooms ?: emptyList()
                else api.getRooms().takeIf { it.isSuccessful }?.body() ?: emptyList()
                // Only rooms marked live are stored, so a room that stops being live disappears on
                // the next load.
                _state.update { it.copy(isLoading = false, rooms = rooms.filter { r -> r.isLive }) }
            } catch (_: Exception) {
                // On failure the previous rooms remain; only the busy flag is reset.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }

    fun setFilter(filter: String) {
        _state.update { it.copy(selectedFilter = filter) }
    }
}
