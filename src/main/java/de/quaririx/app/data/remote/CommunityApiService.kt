/*
 * Declares the community server's REST endpoints as a Retrofit interface, created from the
 * community Retrofit in NetworkModule so every path resolves under that base URL. Each call is a
 * suspend function returning Response, so an HTTP error code comes back as an unsuccessful
 * Response for the caller to check, while a network failure still throws. Channel messages are
 * paged with limit, 50 by default, and an optional before cursor that Retrofit leaves out of the
 * URL when it is null.
 */
package de.quaririx.app.data.remote

import de.quaririx.app.data.model.AddReactionRequest
import de.quaririx.app.data.model.Channel
import de.quaririx.app.data.model.ChannelMessage
import de.quaririx.app.data.model.Community
import de.quaririx.app.data.model.CommunityListResponse
import de.quaririx.app.data.model.DMConversationList
import de.quaririx.app.data.model.DMMessage
import de.quaririx.app.data.model.DMMessageList
import de.quaririx.app.data.model.SendDMRequest
import de.quaririx.app.data.model.SendMessageRequest
import de.quaririx.app.data.model.StartDMRequest
import de.quaririx.app.data.model.StartDMResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CommunityApiService {

    // ── Communities ───────────────────────────────────────────────────────────

    @GET("api/communities/all")
    suspend fun getCommunities(): Response<CommunityListResponse>

    /**
     * Same response type as the all listing, but read from the plain collection path.
     */
    @GET("api/communities")
    suspend fun getMyCommunities(): Response<CommunityListResponse>

    @GET("api/communities/{id}")
    suspend fun getCommunity(
        @Path("id") id: Int
    ): Response<Community>

    /**
     * With a Unit response only the status code matters, and any body is discarded.
     */
    @POST("api/communities/{id}/join")
    suspend fun joinCommunity(
        @Path("id") id: Int
    ): Response<Unit>

    /**
     * Addresses the calling user's own membership through the me segment, so no user id is passed.
     */
    @DELETE("api/communities/{id}/members/me")
    suspend fun leaveCommunity(
        @Path("id") id: Int
    ): Response<Unit>

    // ── Channels ─────────────────────────────────────────────────────────────

    @GET("api/communities/{communityId}/channels")
    suspend fun getChannels(
        @Path("communityId") communityId: Int
    ): Response<List<Channel>>

    // ── Messages ─────────────────────────────────────────────────────────────

    @GET("api/channels/{channelId}/messages")
    suspend fun getMessages(
        @Path("channelId") channelId: Int,
        @Query("limit") limit: Int = 50,
        @Query("before") before: Int? = null
    ): Response<List<ChannelMessage>>

    @POST("api/channels/{channelId}/messages")
    suspend fun sendMessage(
        @Path("channelId") channelId: Int,
        @Body body: SendMessageRequest
    ): Response<ChannelMessage>

    /**
     * The part arrives already built, so the caller sets its form field name, file name and media
     * type.
     */
    @Multipart
    @POST("api/channels/{channelId}/messages/image")
    suspend fun sendImageMessage(
        @Path("channelId") channelId: Int,
        @Part image: MultipartBody.Part
    ): Response<ChannelMessage>

    @DELETE("api/messages/{messageId}")
    suspend fun deleteMessage(
        @Path("messageId") messageId: Int
    ): Response<Unit>

    // ── Reactions ────────────────────────────────────────────────────────────

    @POST("api/messages/{messageId}/reactions")
    suspend fun addReaction(
        @Path("messageId") messageId: Int,
        @Body body: AddReactionRequest
    ): Response<Unit>

    /**
     * Retrofit percent-encodes the emoji path value, so a multi-byte emoji is sent as escaped
     * UTF-8.
     */
    @DELETE("api/messages/{messageId}/reactions/{emoji}")
    suspend fun removeReaction(
        @Path("messageId") messageId: Int,
        @Path("emoji") emoji: String
    ): Response<Unit>

    // ── Direct Messages (REST) ────────────────────────────────────────────────

    @GET("api/dm")
    suspend fun getDMConversations(): Response<DMConversationList>

    /**
     * DM conversations are addressed by the partner's numeric user id, not by username.
     */
    @GET("api/dm/{userId}")
    suspend fun getDMMessages(
        @Path("userId") userId: Int
    ): Response<DMMessageList>

    @POST("api/dm/{userId}")
    suspend fun sendDM(
        @Path("userId") userId: Int,
        @Body body: SendDMRequest
    ): Response<DMMessage>

    /**
     * Unlike sendDM, this call puts the recipient in the to query parameter rather than in the
     * path.
     */
    @Multipart
    @POST("api/dm/upload")
    suspend fun sendDMImage(
        @Query("to") toUserId: Int,
        @Part image: MultipartBody.Part
    ): Response<DMMessage>

    @POST("api/dm/start")
    suspend fun startDM(@Body body: StartDMRequest): Response<StartDMResponse>
}
