/*
 * Keeps the community screen's whole state in one StateFlow that the UI reads, and every action
 * changes it through copy updates. Picking a community clears its channels and messages, fetches
 * the channel list, selects the first channel and loads its messages once. A loop then refetches
 * that channel's messages every three seconds. One polling job is tracked at a time: each channel
 * or community switch cancels it before a new one starts, and clearing the view model cancels it
 * too.
 */
package de.quaririx.app.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.Channel
import de.quaririx.app.data.model.ChannelMessage
import de.quaririx.app.data.model.Community
import de.quaririx.app.domain.repository.CommunityRepository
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
class CommunityViewModel @Inject constructor(
    private val repository: CommunityRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow(CommunityUiState())
    val state: StateFlow<CommunityUiState> = _state.asStateFlow()

    /**
     * Handle of the one running refresh loop. startPolling overwrites it without cancelling, so
     * every caller runs stopPolling first; otherwise the older loop would keep running with no
     * handle left to stop it.
     */
    private var pollingJob: Job? = null

    init {
        // A missing username is stored as an empty string, so currentUsername is never null.
        _state.update { it.copy(currentUsername = tokenStore.username ?: "") }
        loadCommunities()
    }

    // ── Communities ──────────────────────────────────────────────────────────

    fun loadCommunities() {
        viewModelScope.launch {
            // The error is cleared at the start so an old message does not stay visible while the
            // list reloads.
            _state.update { it.copy(isLoadingCommunities = true, error = null) }
            repository.getCommunities()
                .onSuccess { communities ->
                    _state.update { it.copy(isLoadingCommunities = false, communities = communities) }
                }
                .onFailure { e ->
                    _state.update { it.copy(isLoadingCommunities = false, error = e.message) }
                }
        }
    }

    fun selectCommunity(community: Community) {
        // The old community's channels and messages are cleared right away, so they are not shown
        // while the new list loads; the channel picker is opened for the new community.
        _state.update {
            it.copy(
                selectedCommunity = community,
                channels = emptyList(),
                selectedChannel = null,
                messages = emptyList(),
                showChannelPicker = true,
            )
        }
        // Stops the previous channel's loop, because the new community's channel is not known
        // until the fetch below returns.
        stopPolling()
        viewModelScope.launch {
            repository.getChannels(community.id)
                .onSuccess { channels ->
                    // The list of a community that another pick has replaced in the meantime is dropped.
                    if (_state.value.selectedCommunity?.id != community.id) return@onSuccess
                    // The first channel is selected; an empty list leaves selectedChannel null, so
                    // no messages load and no loop starts.
                    _state.update { it.copy(channels = channels, selectedChannel = channels.firstOrNull()) }
                    val ch = _state.value.selectedChannel
                    if (ch != null) {
                        loadMessages(ch.id)
                        // A channel or another community picked while this list loaded may have
                        // started a loop of its own.
                        stopPolling()
                        startPolling(ch.id)
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    /**
     * Picked on the globe: a community the user is not a member of is joined first, then opened.
     */
    fun joinAndSelect(community: Community) {
        // Members are opened directly; selectCommunity returns Unit, so this returns from
        // joinAndSelect too.
        if (community.isMember) return selectCommunity(community)
        viewModelScope.launch {
            repository.joinCommunity(community.id)
                .onSuccess {
                    selectCommunity(community)
                    // The community list is fetched again only after a successful join.
                    loadCommunities()
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    // ── Channels & Messages ───────────────────────────────────────────────────

    fun selectChannel(channel: Channel) {
        // Messages are emptied so the previous channel's messages do not show until the new ones
        // arrive.
        _state.update { it.copy(selectedChannel = channel, messages = emptyList()) }
        // Stop comes before start, since startPolling replaces the handle without cancelling the
        // old job.
        stopPolling()
        loadMessages(channel.id)
        startPolling(channel.id)
    }

    private fun loadMessages(channelId: Int) {
        viewModelScope.launch {
            // Only this first load sets isLoadingMessages; the polling loop replaces messages
            // without touching the flag.
            _state.update { it.copy(isLoadingMessages = true) }
            repository.getMessages(channelId)
                .onSuccess { msgs ->
                    _state.update { it.copy(isLoadingMessages = false, messages = msgs) }
                }
                .onFailure { e ->
                    _state.update { it.copy(isLoadingMessages = false, error = e.message) }
                }
        }
    }

    private fun startPolling(channelId: Int) {
        pollingJob = viewModelScope.launch {
            while (true) {
                // The wait comes first, so the first refresh runs about 3000 ms after the loop
                // starts. delay is also where cancellation ends the loop, and failed fetches are
                // ignored so the loop keeps going.
                delay(3000)
                repository.getMessages(channelId).onSuccess { msgs ->
                    _state.update { it.copy(messages = msgs) }
                }
            }
        }
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    // ── Messages ─────────────────────────────────────────────────────────────

    fun setMessageText(text: String) {
        _state.update { it.copy(messageText = text) }
    }

    fun sendMessage() {
        // The text is trimmed before sending, so "  hi " is sent as "hi". Without a channel, or
        // with blank text, the method returns and the draft stays.
        val text = _state.value.messageText.trim()
        val channelId = _state.value.selectedChannel?.id ?: return
        if (text.isBlank()) return

        _state.update { it.copy(messageText = "") }
        viewModelScope.launch {
            // After a successful send, the whole list is fetched again rather than the returned
            // message being appended.
            repository.sendMessage(channelId, text)
                .onSuccess { msg ->
                    // Reload messages after sending
                    repository.getMessages(channelId).onSuccess { msgs ->
                        _state.update { it.copy(messages = msgs) }
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    fun sendImage(imagePart: MultipartBody.Part) {
        val channelId = _state.value.selectedChannel?.id ?: return
        viewModelScope.launch {
            repository.uploadImage(channelId, imagePart)
                .onSuccess { msg -> _state.update { it.copy(messages = it.messages + msg) } }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    fun deleteMessage(msg: ChannelMessage) {
        viewModelScope.launch {
            repository.deleteMessage(msg.id)
                .onSuccess {
                    // The message is removed locally by id only after the server confirms; a
                    // failed delete leaves the list unchanged.
                    _state.update { s -> s.copy(messages = s.messages.filter { it.id != msg.id }) }
                }
        }
    }

    fun toggleReaction(msg: ChannelMessage, emoji: String) {
        val existing = msg.reactions.find { it.emoji == emoji }
        // reacted is true only if this emoji is already on the message with reactedByMe set. It
        // tells the repository which way to toggle.
        val reacted = existing?.reactedByMe ?: false
        viewModelScope.launch {
            repository.toggleReaction(msg.id, emoji, reacted)
                .onSuccess {
                    // The channel is read when the toggle succeeds; if none is selected then, the
                    // coroutine ends without a refetch.
                    val channelId = _state.value.selectedChannel?.id ?: return@launch
                    repository.getMessages(channelId).onSuccess { msgs ->
                        _state.update { it.copy(messages = msgs) }
                    }
                }
        }
    }

    fun toggleChannelPicker() {
        _state.update { it.copy(showChannelPicker = !it.showChannelPicker) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the loop explicitly, although viewModelScope is cancelled on clear as well.
        stopPolling()
    }
}
