/*
 * Holds the chats list screen's state in one StateFlow and fills it from ChatRepository.
 * loadConversations refreshes the list with a loading flag and an error message, startConversation
 * checks a username before handing it on, and dismissError clears the message. Every change goes
 * through update on the same flow, so the screen always reads whole snapshots.
 */
package de.quaririx.app.ui.screens.chats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.domain.repository.ChatRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatsViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatsUiState())
    val uiState: StateFlow<ChatsUiState> = _uiState.asStateFlow()

    /**
     * The screen calls this each time it is shown, so unread counts are fresh after a chat.
     */
    fun loadConversations() {
        viewModelScope.launch {
            // Clearing the error here keeps an earlier failure from lingering while the retry
            // runs. On failure the previous conversations stay in place.
            _uiState.update { it.copy(isLoading = true, error = null) }
            chatRepository.getConversations()
                .onSuccess { conversations ->
                    _uiState.update { it.copy(conversations = conversations, isLoading = false) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.message) }
                }
        }
    }

    /**
     * Starts a conversation (api/dm/start); onStarted gets the username as the server spells it.
     */
    fun startConversation(username: String, onStarted: (String) -> Unit) {
        viewModelScope.launch {
            chatRepository.resolveUserId(username)
                .onSuccess {
                    // Reached only after resolveUserId succeeds. If the search fails or has no
                    // case-insensitive match, the typed name is used instead. For example, typing
                    // "alice" with a hit named "Alice" passes "Alice" on.
                    val known = chatRepository.searchUsers(username).getOrNull()
                        ?.firstOrNull { it.username.equals(username, ignoreCase = true) }?.username
                    onStarted(known ?: username)
                }
                .onFailure { e -> _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }
}
