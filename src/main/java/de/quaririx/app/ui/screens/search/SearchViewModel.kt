/*
 * Turns typed text into debounced searches and publishes the results as one SearchState stream.
 * Each onQuery call stores the query at once and replaces the pending search job. That job waits
 * 300 ms, fetches matching users and all rooms, filters the rooms locally, and writes both lists
 * back together.
 */
package de.quaririx.app.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val api: StreamApiService
) : ViewModel() {

    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()

    /**
     * Holds the newest search so that the next keystroke can cancel it.
     */
    private var searchJob: Job? = null

    fun onQuery(query: String) {
        _state.update { it.copy(query = query) }
        // Cancelling restarts the 300 ms wait, so only a query left unchanged that long is
        // searched; a short query also drops the pending search so it cannot refill the lists.
        searchJob?.cancel()
        // Queries of zero or one character never reach the network; for example, "a" clears both
        // lists but keeps the text in state.
        if (query.length < 2) {
            _state.update { it.copy(users = emptyList(), rooms = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(300) // debounce
            // Set only once the wait has passed, so a search cancelled during the delay never
            // marks the state as loading.
            _state.update { it.copy(isSearching = true) }
            try {
                val usersResponse = api.searchUsersPublic(query)
                val roomsResponse = api.getRooms()
                // Rooms are matched here rather than by the server: a room is kept if its title or
                // effectiveDisplayName contains the query, ignoring case, so "ja" keeps a room
                // titled "Jazz".
                _state.update {
                    it.copy(
                        users = if (usersResponse.isSuccessful) usersResponse.body() ?: emptyList() else emptyList(),
                        rooms = if (roomsResponse.isSuccessful)
                            (roomsResponse.body() ?: emptyList()).filter { room ->
                                room.title?.contains(query, ignoreCase = true) == true ||
                                room.effectiveDisplayName.contains(query, ignoreCase = true)
                            }
                        else emptyList(),
                        isSearching = false
                    )
                }
            } catch (_: Exception) {
                // A failed call leaves the previous lists in place. A cancellation while a request
                // is running also lands here, so isSearching is reset.
                _state.update { it.copy(isSearching = false) }
            }
        }
    }
}
