/*
 * Holds the live rooms shown in the stream feed and a loading flag, both exposed read-only as
 * state flows. Loading starts as soon as the view model is created and can be repeated by calling
 * loadStreams.
 */
package de.quaririx.app.ui.screens.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.Room
import de.quaririx.app.domain.repository.StreamRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class StreamFeedViewModel @Inject constructor(
    private val repository: StreamRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _streams = MutableStateFlow<List<Room>>(emptyList())
    val streams: StateFlow<List<Room>> = _streams.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Read from the token store on each access rather than cached.
     */
    val jwt: String? get() = tokenStore.streamJwt

    init {
        loadStreams()
    }

    fun loadStreams() {
        viewModelScope.launch {
            // Set to true again on every reload, so the flag stays true while any request is still
            // running.
            _isLoading.value = true
            // Social rooms are tried first, and getRooms() is tried only if this fails; either
            // way, only rooms with isLive set are kept.
            repository.getSocialRooms().onSuccess { data ->
                _streams.value = data.rooms.filter { it.isLive }
                _isLoading.value = false
            }.onFailure {
                // Fallback auf getRooms()
                repository.getRooms().onSuccess { rooms ->
                    _streams.value = rooms.filter { it.isLive }
                }.onFailure { _streams.value = emptyList() }
                // Cleared whether the fallback succeeded or the list was reset to empty.
                _isLoading.value = false
            }
        }
    }
}
