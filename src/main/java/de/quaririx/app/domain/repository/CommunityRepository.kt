/*
 * Wraps the community and channel calls of the remote API in Kotlin Result values for callers.
 * Before each request, every public method runs ensureCommunityToken, which reads the shared token
 * from TokenStore and fills it from the stream SSO bridge only while it is still null. Each method
 * then calls CommunityApiService and maps a non-successful response to an exception. That
 * exception's message is the server's error body, or a German fallback text when there is none.
 * Any exception, including a network failure during the token step, ends up as Result.failure.
 */
package de.quaririx.app.domain.repository

import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.AddReactionRequest
import de.quaririx.app.data.model.Channel
import de.quaririx.app.data.model.ChannelMessage
import de.quaririx.app.data.model.Community
import de.quaririx.app.data.model.SendMessageRequest
import de.quaririx.app.data.remote.CommunityApiService
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MultipartBody

/**
 * One shared instance, so every caller goes through the same TokenStore and token check.
 */
@Singleton
class CommunityRepository @Inject constructor(
    private val communityApi: CommunityApiService,
    private val streamApi: StreamApiService,
    private val tokenStore: TokenStore
) {
    /**
     * Ensure the community token is available.
     * If none is stored yet, it is fetched from the SSO bridge.
     */
    suspend fun ensureCommunityToken() {
        // Once a token is stored, this returns at once, so the bridge is only contacted while the
        // token is null.
        if (tokenStore.communityToken != null) return
        val response = streamApi.getSSOBridge()
        // A failed response or a null or blank token leaves the store unchanged, so the next call
        // tries the bridge again.
        if (response.isSuccessful) {
            val token = response.body()?.token
            if (!token.isNullOrBlank()) {
                tokenStore.communityToken = token
            }
        }
    }

    suspend fun getCommunities(): Result<List<Community>> {
        // runCatching turns any exception from the token step, the HTTP call or the throws below
        // into Result.failure instead of propagating it.
        return runCatching {
            ensureCommunityToken()
            val response = communityApi.getCommunities()
            if (response.isSuccessful) {
                // A successful response with a null body gives an empty list, so it cannot be told
                // apart from having no communities.
                response.body()?.communities ?: emptyList()
            } else {
                // The server's error body text becomes the exception message; the German text is
                // used only when there is no error body.
                throw Exception(response.errorBody()?.string() ?: "Communities konnten nicht geladen werden")
            }
        }
    }

    suspend fun getMyCommunities(): Result<List<Community>> {
        return runCatching {
            ensureCommunityToken()
            val response = communityApi.getMyCommunities()
            if (response.isSuccessful) {
                response.body()?.communities ?: emptyList()
            } else {
                throw Exception(response.errorBody()?.string() ?: "Meine Communities konnten nicht geladen werden")
            }
        }
    }

    suspend fun joinCommunity(communityId: Int): Result<Unit> {
        return runCatching {
            ensureCommunityToken()
            val response = communityApi.joinCommunity(communityId)
            if (!response.isSuccessful) {
                throw Exception(response.errorBody()?.string() ?: "Beitritt fehlgeschlagen")
            }
        }
    }

    suspend fun getChannels(communityId: Int): Result<List<Channel>> {
        return runCatching {
            ensureCommunityToken()
            val response = communityApi.getChannels(communityId)
            if (response.isSuccessful) {
                // Here the body is the list itself rather than a wrapper with a communities field.
                response.body() ?: emptyList()
            } else {
                throw Exception(response.errorBody()?.string() ?: "Kanäle konnten nicht geladen werden")
            }
        }
    }

    suspend fun getMessages(
        channelId: Int,
        limit: Int = 50,
        before: Int? = null
    ): Result<List<ChannelMessage>> {
        return runCatching {
            ensureCommunityToken()
            // With the defaults, getMessages(7) asks channel 7 for at most 50 messages and sends
            // before as null.
            val response = communityApi.getMessages(channelId, limit, before)
            if (response.isSuccessful) {
                response.body() ?: emptyList()
            } else {
                throw Exception(response.errorBody()?.string() ?: "Nachrichten konnten nicht geladen werden")
            }
        }
    }

    suspend fun sendMessage(channelId: Int, content: String): Result<ChannelMessage> {
        return runCatching {
            ensureCommunityToken()
            // The channel id is sent both in the request path and in the body.
            val request = SendMessageRequest(channelId = channelId, content = content)
            val response = communityApi.sendMessage(channelId, request)
            if (response.isSuccessful) {
                // Unlike the list methods, a successful response with no body becomes a failure,
                // because there is no message to return.
                response.body() ?: throw Exception("Leere Antwort")
            } else {
                throw Exception(response.errorBody()?.string() ?: "Nachricht konnte nicht gesendet werden")
            }
        }
    }

    suspend fun deleteMessage(messageId: Int): Result<Unit> {
        return runCatching {
            ensureCommunityToken()
            val response = communityApi.deleteMessage(messageId)
            if (!response.isSuccessful) {
                throw Exception(response.errorBody()?.string() ?: "Nachricht konnte nicht gelöscht werden")
            }
        }
    }

    suspend fun toggleReaction(messageId: Int, emoji: String, reactedByMe: Boolean): Result<Unit> {
        return runCatching {
            ensureCommunityToken()
            // The caller passes the current state: true removes this emoji reaction, false adds
            // it.
            if (reactedByMe) {
                val response = communityApi.removeReaction(messageId, emoji)
                if (!response.isSuccessful) {
                    throw Exception(response.errorBody()?.string() ?: "Reaktion konnte nicht entfernt werden")
                }
            } else {
                val request = AddReactionRequest(emoji = emoji)
                val response = communityApi.addReaction(messageId, request)
                if (!response.isSuccessful) {
                    throw Exception(response.errorBody()?.string() ?: "Reaktion konnte nicht hinzugefügt werden")
                }
            }
        }
    }

    suspend fun uploadImage(channelId: Int, imagePart: MultipartBody.Part): Result<ChannelMessage> {
        return runCatching {
            ensureCommunityToken()
            // The multipart part is passed through unchanged, and the created message is returned.
            val response = communityApi.sendImageMessage(channelId, imagePart)
            if (response.isSuccessful) {
                response.body() ?: throw Exception("Leere Antwort")
            } else {
                throw Exception(response.errorBody()?.string() ?: "Bild konnte nicht hochgeladen werden")
            }
        }
    }
}
