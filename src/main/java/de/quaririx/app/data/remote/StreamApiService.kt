/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, where each suspend method stands
 * for one request and its annotation gives the verb and path. The paths have no leading slash, so
 * Retrofit resolves them against the base URL, including any path the base URL already has. Every
 * method returns Response<T>, so a non-2xx status comes back as an unsuccessful Response with an
 * error body instead of throwing; I/O failures still throw. No method takes a token or header
 * parameter, so any session has to travel with the HTTP client that performs the calls.
 */
package de.quaririx.app.data.remote

import de.quaririx.app.data.model.AnalyticsSummaryResponse
import de.quaririx.app.data.model.BuyResponse
import de.quaririx.app.data.model.ConvertRequest
import de.quaririx.app.data.model.DeviceTokenRequest
import de.quaririx.app.data.model.GooglePurchaseRequest
import de.quaririx.app.data.model.GooglePurchaseResponse
import de.quaririx.app.data.model.GuestRequest
import de.quaririx.app.data.model.LoginRequest
import de.quaririx.app.data.model.LoginResponse
import de.quaririx.app.data.model.NotificationListResponse
import de.quaririx.app.data.model.ParentalStatus
import de.quaririx.app.data.model.PasswordChangeRequest
import de.quaririx.app.data.model.Payout
import de.quaririx.app.data.model.PayoutRequest
import de.quaririx.app.data.model.PayoutResponse
import de.quaririx.app.data.model.PremiumStatusResponse
import de.quaririx.app.data.model.ProfileUpdateRequest
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.RegisterRequest
import de.quaririx.app.data.model.Room
import de.quaririx.app.data.model.SSOBridgeResponse
import de.quaririx.app.data.model.ShopItem
import de.quaririx.app.data.model.SocialRoomsResponse
import de.quaririx.app.data.model.SocialStats
import de.quaririx.app.data.model.StreamStartRequest
import de.quaririx.app.data.model.StreamStartResponse
import de.quaririx.app.data.model.TransferRequest
import de.quaririx.app.data.model.TwoFASetupResponse
import de.quaririx.app.data.model.TwoFAStatus
import de.quaririx.app.data.model.TwoFAVerifyRequest
import de.quaririx.app.data.model.UploadResponse
import de.quaririx.app.data.model.User
import de.quaririx.app.data.model.WalletInfo

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * When a method returns Response<Unit>, callers only need its status code and not a decoded body.
 */
interface StreamApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────
    @POST("api/auth/register") suspend fun register(@Body body: RegisterRequest): Response<LoginResponse>
    /**
     * SessionExpiredInterceptor matches this path by substring when it checks a 401, so changing
     * the path also changes which responses can raise sessionExpired.
     */
    @POST("api/auth/login")    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>
    /**
     * Guest, register and login all return LoginResponse, so callers can handle the result of each
     * one the same way.
     */
    @POST("api/auth/guest")    suspend fun guestLogin(@Body body: GuestRequest): Response<LoginResponse>
    @POST("api/auth/logout")   suspend fun logout(): Response<Unit>
    /**
     * This path is the other one SessionExpiredInterceptor inspects on a 401.
     */
    @GET("api/auth/me")        suspend fun getMe(): Response<User>

    // ── Stream ────────────────────────────────────────────────────────────────
    @POST("api/stream/start-with-rating") suspend fun startStreamWithRating(@Body body: StreamStartRequest): Response<StreamStartResponse>
    /**
     * The result is not typed, so callers must cast each value and should expect a missing key to
     * read as null.
     */
    @GET("api/stream/live-stats")         suspend fun getLiveStats(): Response<Map<String, Any?>>
    @GET("api/sso/bridge")                suspend fun getSSOBridge(): Response<SSOBridgeResponse>

    // ── Rooms & Social ────────────────────────────────────────────────────────
    @GET("api/rooms")                     suspend fun getRooms(): Response<List<Room>>
    @GET("api/rooms/social")              suspend fun getRoomsSocial(): Response<SocialRoomsResponse>
    @POST("api/rooms/{roomId}/like")      suspend fun likeRoom(@Path("roomId") roomId: String): Response<Unit>
    @GET("api/social/stats/{username}")       suspend fun getSocialStats(@Path("username") username: String): Response<SocialStats>
    @GET("api/social/user-info/{username}")   suspend fun getUserInfo(@Path("username") username: String): Response<PublicUserProfile>
    /**
     * The text is sent as the query parameter q and URL-encoded; an empty string is still sent, as
     * q=.
     */
    @GET("api/users/search")                  suspend fun searchUsersPublic(@Query("q") query: String): Response<List<PublicUserProfile>>
    @GET("api/social/followers/{username}")   suspend fun getFollowers(@Path("username") username: String): Response<List<PublicUserProfile>>
    @GET("api/social/following/{username}")   suspend fun getFollowing(@Path("username") username: String): Response<List<PublicUserProfile>>
    @GET("api/social/likers/{username}")      suspend fun getLikers(@Path("username") username: String): Response<List<PublicUserProfile>>
    /**
     * Follow and unfollow use the same path and differ only in the verb, POST here and DELETE
     * below.
     */
    @POST("api/follow/{username}")            suspend fun followUser(@Path("username") username: String): Response<Unit>
    @DELETE("api/follow/{username}")          suspend fun unfollowUser(@Path("username") username: String): Response<Unit>

    // ── Notifications ─────────────────────────────────────────────────────────
    @GET("api/notifications")             suspend fun getNotifications(): Response<NotificationListResponse>
    @PATCH("api/notifications/read-all")  suspend fun markAllRead(): Response<Unit>

    // ── Wallet & Funken ───────────────────────────────────────────────────────
    @GET("api/me/wallet")                 suspend fun getWallet(): Response<WalletInfo>
    /**
     * The claim returns the updated WalletInfo, so callers can show the new balance without
     * calling getWallet again.
     */
    @POST("api/wallet/daily-funken")      suspend fun claimDailyFunken(): Response<WalletInfo>
    /**
     * No amount is sent with this request, so the client does not decide how much is awarded.
     */
    @POST("api/wallet/award-funken")      suspend fun awardFunken(): Response<Unit>
    @POST("api/wallet/convert")           suspend fun convertFunken(@Body body: ConvertRequest): Response<WalletInfo>
    /**
     * A transfer returns no wallet, unlike convert, so a caller that wants the new balance must
     * call getWallet afterwards.
     */
    @POST("api/wallet/transfer")          suspend fun transfer(@Body body: TransferRequest): Response<Unit>
    @GET("api/wallet/premium-status")     suspend fun getPremiumStatus(): Response<PremiumStatusResponse>
    @GET("api/me/payouts")                suspend fun getPayouts(): Response<List<Payout>>
    /**
     * The request list comes from getPayouts, while a new request is posted here and answered with
     * a PayoutResponse.
     */
    @POST("api/me/payout/request")        suspend fun requestPayout(@Body body: PayoutRequest): Response<PayoutResponse>

    // ── Profile ───────────────────────────────────────────────────────────────
    @PUT("api/me/profile")                suspend fun updateProfile(@Body body: ProfileUpdateRequest): Response<Unit>
    /**
     * The password change returns only a status, so the caller reads success or failure from the
     * response code.
     */
    @PUT("api/me/password")               suspend fun changePassword(@Body body: PasswordChangeRequest): Response<Unit>

    // ── 2FA ───────────────────────────────────────────────────────────────────
    @GET("api/auth/2fa/status")           suspend fun get2FAStatus(): Response<TwoFAStatus>
    /**
     * setup2FA sends no body and returns TwoFASetupResponse, while verify2FA is the call that
     * sends the user's TwoFAVerifyRequest.
     */
    @POST("api/auth/2fa/setup")           suspend fun setup2FA(): Response<TwoFASetupResponse>
    @POST("api/auth/2fa/verify")          suspend fun verify2FA(@Body body: TwoFAVerifyRequest): Response<Unit>
    /**
     * Disabling is a DELETE with no body, so nothing but the session goes with it.
     */
    @DELETE("api/auth/2fa")               suspend fun disable2FA(): Response<Unit>

    // ── Shop ──────────────────────────────────────────────────────────────────
    @GET("api/shop/items")                suspend fun getShopItems(): Response<List<ShopItem>>
    @POST("api/shop/buy/{slug}")          suspend fun buyItem(@Path("slug") slug: String): Response<BuyResponse>

    // ── Upload / Parental ─────────────────────────────────────────────────────
    /**
     * Title and description go as plain form fields beside the file; a null one is left out.
     */
    @Multipart
    @POST("api/upload/image")             suspend fun uploadImage(@Part file: MultipartBody.Part, @Part title: MultipartBody.Part? = null, @Part description: MultipartBody.Part? = null): Response<UploadResponse>

    @GET("api/parental/status")           suspend fun getParentalStatus(): Response<ParentalStatus>

    @Multipart
    @POST("api/parental/request")         suspend fun submitParentalRequest(@Part image: MultipartBody.Part): Response<Unit>

    // ── Analytics ─────────────────────────────────────────────────────────────
    @GET("api/analytics/summary")         suspend fun getAnalyticsSummary(): Response<AnalyticsSummaryResponse>

    // ── Device tokens ─────────────────────────────────────────────────────────
    @POST("api/device-tokens")            suspend fun registerDeviceToken(@Body body: DeviceTokenRequest): Response<Unit>

    // ── Google Play Billing ───────────────────────────────────────────────────
    @POST("api/billing/google/verify")    suspend fun verifyGooglePurchase(@Body body: GooglePurchaseRequest): Response<GooglePurchaseResponse>
}
