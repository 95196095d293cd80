/*
 * Wraps two REST services and a chat socket service into one entry point for direct messages. Each
 * REST method returns a Result: an unsuccessful HTTP response becomes an exception carrying the
 * error body text, or a German fallback message. Live events are passed straight through from the
 * socket service. Only getConversations and resolveUserId first make sure a community token exists
 * via an SSO bridge call; getMessages, sendMessage and sendImage never fetch one themselves.
 */
package de.quaririx.app.domain.repository

import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.DMConversation
import de.quaririx.app.data.model.DMMessage
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.SendDMRequest
import de.quaririx.app.data.model.StartDMRequest
import de.quaririx.app.data.remote.ChatSocketService
import de.quaririx.app.data.remote.CommunityApiService
import de.quaririx.app.data.remote.StreamApiService
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatRepository @Inject constructor(
    private val communityApi: CommunityApiService,
    private val streamApi: StreamApiService,
    private val socketService: ChatSocketService,
    private val tokenStore: TokenStore
) {

    /**
     * The socket flows are exposed as they are, with no buffering or filtering added here.
     */
    val incomingMessages: Flow<DMMessage> = socketService.incomingMessages
    val typingUsers: Flow<String> = socketService.typingUsers
    val readReceipts: Flow<String> = socketService.readReceipts

    // ---- Auth / Bridge token ----

    private suspend fun ensureCommunityToken() {
        // The bridge is only called when the token is null or blank. Any exception is swallowed by
        // runCatching, so the REST call that follows still runs and may fail on its own. A
        // successful response with no body stores null, and the next call tries again.
        if (tokenStore.communityToken.isNullOrBlank()) {
            runCatching {
                val resp = streamApi.getSSOBridge()
                if (resp.isSuccessful) tokenStore.communityToken = resp.body()?.token
            }
        }
    }

    // ---- Socket ----

    fun connectSocket() = socketService.connect()
    fun disconnectSocket() = socketService.disconnect()

    fun sendTyping(toUsername: String) = socketService.sendTyping(toUsername)
    fun markRead(username: String) = socketService.markRead(username)

    // ---- REST ----

    suspend fun getConversations(): Result<List<DMConversation>> = runCatching {
        ensureCommunityToken()
        val resp = communityApi.getDMConversations()
        if (resp.isSuccessful) {
            // A successful response with no body gives an empty list rather than a failure.
            resp.body()?.conversations ?: emptyList()
        } else {
            throw Exception(resp.errorBody()?.string() ?: "Konversationen konnten nicht geladen werden")
        }
    }

    /**
     * Resolves a username to a community userId via startDM.
     */
    suspend fun resolveUserId(username: String): Result<Int> = runCatching {
        ensureCommunityToken()
        // startDM is used here only to read back the userId. A success without one becomes a
        // failure.
        val resp = communityApi.startDM(StartDMRequest(username))
        if (resp.isSuccessful) {
            resp.body()?.userId ?: throw Exception("userId fehlt")
        } else {
            throw Exception(resp.errorBody()?.string() ?: "User nicht gefunden")
        }
    }

    suspend fun getMessages(userId: Int): Result<List<DMMessage>> = runCatching {
        val resp = communityApi.getDMMessages(userId)
        if (resp.isSuccessful) {
            resp.body()?.messages ?: emptyList()
        } else {
            throw Exception(resp.errorBody()?.string() ?: "Nachrichten konnten nicht geladen werden")
        }
    }

    suspend fun sendMessage(toUserId: Int, content: String): Result<DMMessage> = runCatching {
        val resp = communityApi.sendDM(toUserId, SendDMRequest(content))
        if (resp.isSuccessful) {
            // A successful response with an empty body counts as a failure, because a DMMessage is
            // required.
            resp.body() ?: throw Exception("Leere Antwort")
        } else {
            throw Exception(resp.errorBody()?.string() ?: "Nachricht konnte nicht gesendet werden")
        }
    }

    suspend fun sendImage(toUserId: Int, imagePart: MultipartBody.Part): Result<DMMessage> = runCatching {
        val resp = communityApi.sendDMImage(toUserId, imagePart)
        if (resp.isSuccessful) {
            resp.body() ?: throw Exception("Leere Antwort")
        } else {
            throw Exception(resp.errorBody()?.string() ?: "Bild konnte nicht gesendet werden")
        }
    }

    suspend fun searchUsers(query: String): Result<List<PublicUserProfile>> = runCatching {
        val resp = streamApi.searchUsersPublic(query)
        if (resp.isSuccessful) {
            // A null body on success gives an empty result list.
            resp.body() ?: emptyList()
        } else {
            throw Exception(resp.errorBody()?.string() ?: "Suche fehlgeschlagen")
        }
    }
}
