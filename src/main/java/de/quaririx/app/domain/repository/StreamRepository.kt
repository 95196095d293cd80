/*
 * Turns StreamApiService calls into Kotlin Result values, so callers never handle exceptions or
 * HTTP status codes themselves. Each method runs one request inside runCatching. Both thrown
 * network errors and non-2xx responses come back as failures. The failure message is the server's
 * error body text, or a fixed fallback message when there is none.
 */
package de.quaririx.app.domain.repository

import de.quaririx.app.data.model.Room
import de.quaririx.app.data.model.SocialRoomsResponse
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StreamRepository @Inject constructor(private val api: StreamApiService) {

    suspend fun getRooms(): Result<List<Room>> = runCatching {
        val response = api.getRooms()
        // A 2xx response with no body counts as success and gives an empty list, not a failure.
        if (response.isSuccessful) response.body() ?: emptyList()
        else throw Exception(response.errorBody()?.string() ?: "Streams konnten nicht geladen werden")
    }

    suspend fun getSocialRooms(): Result<SocialRoomsResponse> = runCatching {
        val response = api.getRoomsSocial()
        if (response.isSuccessful) response.body() ?: SocialRoomsResponse()
        else throw Exception(response.errorBody()?.string() ?: "Social-Rooms konnten nicht geladen werden")
    }

    suspend fun likeRoom(roomId: String): Result<Unit> = runCatching {
        val response = api.likeRoom(roomId)
        // Any successful response counts as success, and its body is ignored.
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string() ?: "Like fehlgeschlagen")
    }
}
