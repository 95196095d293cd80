/*
 * Wraps calls to the streaming API for the social graph, two-factor setup, parental status and
 * avatar upload, turning each response into a Kotlin Result. Every method except getCurrentUser
 * calls the API inside runCatching, so exceptions thrown by the call also come back as a failure.
 * A non-success response is turned into a thrown exception whose message is the server's error
 * body text, or a German fallback when there is none. Besides the injected service and the auth
 * repository, the class holds no state, so its methods can be called in any order.
 */
package de.quaririx.app.domain.repository

import de.quaririx.app.data.model.ParentalStatus
import de.quaririx.app.data.model.ProfileUpdateRequest
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.SocialStats
import de.quaririx.app.data.model.TwoFASetupResponse
import de.quaririx.app.data.model.TwoFAStatus
import de.quaririx.app.data.model.TwoFAVerifyRequest
import de.quaririx.app.data.model.User
import de.quaririx.app.data.remote.StreamApiService

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MultipartBody

@Singleton
class SocialRepository @Inject constructor(
    private val api: StreamApiService,
    private val authRepo: AuthRepository
) {

    /**
     * Delegates to the auth repository rather than the API, so its failure messages come from
     * there.
     */
    suspend fun getCurrentUser(): Result<User> {
        return authRepo.getMe()
    }

    suspend fun getSocialStats(username: String): Result<SocialStats> = runCatching {
        val response = api.getSocialStats(username)
        if (response.isSuccessful) {
            // A successful response with no body is still a failure here, because there is no
            // sensible empty statistics value.
            response.body() ?: throw Exception("Keine Statistiken")
        } else {
            throw Exception(response.errorBody()?.string() ?: "Stats konnten nicht geladen werden")
        }
    }

    suspend fun getFollowers(username: String): Result<List<PublicUserProfile>> = runCatching {
        val response = api.getFollowers(username)
        if (response.isSuccessful) {
            // A successful response with no body yields an empty list, so callers cannot tell it
            // apart from a user with no followers.
            response.body() ?: emptyList()
        } else {
            throw Exception(response.errorBody()?.string() ?: "Follower konnten nicht geladen werden")
        }
    }

    suspend fun getFollowing(username: String): Result<List<PublicUserProfile>> = runCatching {
        val response = api.getFollowing(username)
        if (response.isSuccessful) {
            response.body() ?: emptyList()
        } else {
            throw Exception(response.errorBody()?.string() ?: "Following konnte nicht geladen werden")
        }
    }

    suspend fun getLikers(username: String): Result<List<PublicUserProfile>> = runCatching {
        val response = api.getLikers(username)
        if (response.isSuccessful) {
            response.body() ?: emptyList()
        } else {
            throw Exception(response.errorBody()?.string() ?: "Likes konnten nicht geladen werden")
        }
    }

    suspend fun followUser(username: String): Result<Unit> = runCatching {
        val response = api.followUser(username)
        // Only the status code matters; any response body is ignored and success yields Unit.
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string() ?: "Folgen fehlgeschlagen")
        }
    }

    suspend fun unfollowUser(username: String): Result<Unit> = runCatching {
        val response = api.unfollowUser(username)
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string() ?: "Entfolgen fehlgeschlagen")
        }
    }

    suspend fun get2FAStatus(): Result<TwoFAStatus> = runCatching {
        val response = api.get2FAStatus()
        if (response.isSuccessful) {
            // A missing body yields a default-constructed status instead of a failure.
            response.body() ?: TwoFAStatus()
        } else {
            throw Exception(response.errorBody()?.string() ?: "2FA-Status konnte nicht geladen werden")
        }
    }

    suspend fun setup2FA(): Result<TwoFASetupResponse> = runCatching {
        val response = api.setup2FA()
        if (response.isSuccessful) {
            // Setup needs the returned data to continue, so a missing body is a failure.
            response.body() ?: throw Exception("Keine 2FA-Daten erhalten")
        } else {
            throw Exception(response.errorBody()?.string() ?: "2FA-Setup fehlgeschlagen")
        }
    }

    suspend fun verify2FA(code: String): Result<Unit> = runCatching {
        // The raw code string is wrapped in a request object and sent unchanged.
        val response = api.verify2FA(TwoFAVerifyRequest(code))
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string() ?: "2FA-Verifizierung fehlgeschlagen")
        }
    }

    suspend fun disable2FA(): Result<Unit> = runCatching {
        val response = api.disable2FA()
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string() ?: "2FA-Deaktivierung fehlgeschlagen")
        }
    }

    suspend fun getParentalStatus(): Result<ParentalStatus> = runCatching {
        val response = api.getParentalStatus()
        if (response.isSuccessful) {
            // As with the 2FA status, a missing body falls back to a default-constructed value.
            response.body() ?: ParentalStatus()
        } else {
            throw Exception(response.errorBody()?.string() ?: "Jugendschutz-Status nicht verfügbar")
        }
    }

    suspend fun submitParentalRequest(imagePart: MultipartBody.Part): Result<Unit> = runCatching {
        // The caller builds the multipart image part; it is passed through unchanged.
        val response = api.submitParentalRequest(imagePart)
        if (!response.isSuccessful) {
            throw Exception(response.errorBody()?.string() ?: "Antrag konnte nicht eingereicht werden")
        }
    }

    /** Uploads the image, then makes its URL the profile's avatar; returns that URL. */
    suspend fun uploadAvatar(imagePart: MultipartBody.Part): Result<String> = runCatching {
        val response = api.uploadImage(imagePart)
        val url = response.body()?.url
        // A 2xx response with a null or blank URL is also a failure; its error body is then
        // usually empty, so the fallback message is used.
        if (!response.isSuccessful || url.isNullOrBlank()) {
            throw Exception(response.errorBody()?.string() ?: "Upload fehlgeschlagen")
        }
        // Runs only after the upload has yielded a URL; if this update fails, the result is a
        // failure and the URL is not returned.
        val update = api.updateProfile(ProfileUpdateRequest(avatar = url))
        if (!update.isSuccessful) {
            throw Exception(update.errorBody()?.string() ?: "Avatar konnte nicht gespeichert werden")
        }
        url
    }
}
