/*
 * Drives the direct-message screen with the one partner whose name comes from the saved navigation
 * argument "username". Construction connects the socket, resolves that name to a numeric id and
 * then loads history, while three collectors filter repository event streams by the partner's
 * name. Everything the screen shows lives in one DMChatUiState flow that each method changes by
 * copy. A partnerId of 0 means the id is not resolved yet, and loading and sending return early
 * until it is.
 */
package de.quaririx.app.ui.screens.chats

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.domain.repository.ChatRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

@HiltViewModel
class DMChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    /**
     * Falls back to an empty string when the argument is missing. It is used both to resolve the
     * partner's id and to match incoming events.
     */
    val username: String = savedStateHandle.get<String>("username") ?: ""

    /**
     * Set only in the success branch of init; it stays 0 if resolution fails.
     */
    private var partnerId: Int = 0

    private val _uiState = MutableStateFlow(DMChatUiState())
    val uiState: StateFlow<DMChatUiState> = _uiState.asStateFlow()

    private var typingJob: Job? = null

    init {
        chatRepository.connectSocket()
        viewModelScope.launch {
            chatRepository.resolveUserId(username)
                .onSuccess { id ->
                    partnerId = id
                    // Runs only after partnerId is assigned, because loadMessages returns at once
                    // while it is 0.
                    loadMessages()
                    chatRepository.markRead(username)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.message) }
                }
        }
        // The collectors start without waiting for id resolution, so events are matched by
        // username rather than by partnerId.
        observeIncomingMessages()
        observeTyping()
        observeReadReceipts()
    }

    fun loadMessages() {
        if (partnerId == 0) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            chatRepository.getMessages(partnerId)
                .onSuccess { messages ->
                    _uiState.update { it.copy(messages = messages, isLoading = false) }
                    // Marks the chat read after every successful load, including reloads triggered
                    // by read receipts.
                    chatRepository.markRead(username)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.message) }
                }
        }
    }

    fun updateMessageText(text: String) {
        _uiState.update { it.copy(messageText = text) }
        // Typing indicator; the previous job is cancelled on each change
        typingJob?.cancel()
        // Each text change sends a typing event at once. The job then only waits 3000 ms before it
        // completes.
        typingJob = viewModelScope.launch {
            chatRepository.sendTyping(username)
            delay(3000)
        }
    }

    fun sendMessage() {
        val text = _uiState.value.messageText.trim()
        // Whitespace-only input is never sent, and surrounding whitespace is stripped from what is
        // sent. Until the partner's id is resolved (0) nothing is sent and the text stays.
        if (text.isBlank() || partnerId == 0) return

        viewModelScope.launch {
            // The input is cleared before the request. On failure the trimmed text is put back, so
            // "  hi " is sent as "hi" and, if sending fails, reappears as "hi".
            _uiState.update { it.copy(isSending = true, messageText = "") }
            chatRepository.sendMessage(partnerId, text)
                .onSuccess { msg ->
                    _uiState.update { it.copy(
                        messages = it.messages + msg,
                        isSending = false,
                    ) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(
                        error = e.message,
                        isSending = false,
                        messageText = text,
                    ) }
                }
        }
    }

    fun sendImage(imagePart: MultipartBody.Part) {
        if (partnerId == 0) return
        viewModelScope.launch {
            // The message text is left untouched here. The server's returned message is appended
            // only on success.
            _uiState.update { it.copy(isSending = true) }
            chatRepository.sendImage(partnerId, imagePart)
                .onSuccess { msg ->
                    _uiState.update { it.copy(
                        messages = it.messages + msg,
                        isSending = false,
                    ) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(error = e.message, isSending = false) }
                }
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun observeIncomingMessages() {
        viewModelScope.launch {
            // Only messages whose sender is this partner are appended, and each one also marks the
            // chat read.
            chatRepository.incomingMessages.collect { msg ->
                if (msg.fromUsername == username) {
                    _uiState.update { it.copy(messages = it.messages + msg) }
                    chatRepository.markRead(username)
                }
            }
        }
    }

    /**
     * The partner read this chat (dm.read): reloading brings the read_at of the messages sent.
     */
    private fun observeReadReceipts() {
        viewModelScope.launch {
            chatRepository.readReceipts.collect { reader -> if (reader == username) loadMessages() }
        }
    }

    private fun observeTyping() {
        viewModelScope.launch {
            chatRepository.typingUsers.collect { typingUser ->
                if (typingUser == username) {
                    _uiState.update { it.copy(typingUser = typingUser) }
                    // The delay runs inside collect and suspends the collector. The next typing
                    // event is handled only after the indicator has been cleared.
                    delay(3000)
                    _uiState.update { it.copy(typingUser = null) }
                }
            }
        }
    }
}
