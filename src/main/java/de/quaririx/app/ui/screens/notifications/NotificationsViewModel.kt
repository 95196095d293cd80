/*
 * Keeps notification screen state in a private mutable flow exposed read-only, and loads it from
 * the stream API on creation. Loading raises the busy flag first and clears it on every outcome.
 * Marking all read changes local items only after the server confirms.
 */
package de.quaririx.app.ui.screens.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.remote.StreamApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val api: StreamApiService
) : ViewModel() {

    private val _state = MutableStateFlow(NotifState())
    val state: StateFlow<NotifState> = _state.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                // A non-successful response or empty body falls to the elvis branch, which only
                // clears the loading flag and keeps the previous items.
                api.getNotifications().takeIf { it.isSuccessful }?.body()?.let { resp ->
                    _state.update { it.copy(items = resp.notifications, unread = resp.unread, isLoading = false) }
                } ?: _state.update { it.copy(isLoading = false) }
            } catch (_: Exception) { _state.update { it.copy(isLoading = false) } }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            // A failed or unsuccessful call leaves the list and the unread count as they are.
            runCatching { api.markAllRead() }.getOrNull()?.takeIf { it.isSuccessful } ?: return@launch
            // Unread is set to zero rather than recounted, and every item is copied with isRead
            // true.
            _state.update { it.copy(unread = 0, items = it.items.map { n -> n.copy(isRead = true) }) }
        }
    }
}
