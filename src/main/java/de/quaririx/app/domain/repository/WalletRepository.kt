/*
 * Wraps wallet, shop, transfer, user-search, premium and purchase-verification calls of the
 * injected API in a Result, so callers get success or failure instead of catching exceptions.
 * Every method takes the same path: call the API, return the body on an HTTP success, and
 * otherwise throw an Exception that runCatching turns into a failure. The failure message is the
 * server's raw error body, or a fixed German fallback when there is none. The class holds no state
 * besides the api, so calls need no particular order.
 */
package de.quaririx.app.domain.repository

import de.quaririx.app.data.model.BuyResponse
import de.quaririx.app.data.model.ConvertRequest
import de.quaririx.app.data.model.GooglePurchaseRequest
import de.quaririx.app.data.model.GooglePurchaseResponse
import de.quaririx.app.data.model.PremiumStatusResponse
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.ShopItem
import de.quaririx.app.data.model.TransferRequest
import de.quaririx.app.data.model.WalletInfo
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Annotated as a singleton, so one instance shares the same api across all callers.
 */
@Singleton
class WalletRepository @Inject constructor(
    private val api: StreamApiService,
) {
    suspend fun getWallet(): Result<WalletInfo> = runCatching {
        val response = api.getWallet()
        // A successful response with no body still becomes a failure here, so callers never see a
        // null WalletInfo.
        if (response.isSuccessful) response.body() ?: throw Exception("Wallet-Daten leer")
        else throw Exception(response.errorBody()?.string() ?: "Wallet konnte nicht geladen werden")
    }

    suspend fun getShopItems(): Result<List<ShopItem>> = runCatching {
        val response = api.getShopItems()
        // orEmpty turns a missing body into an empty list, so a bodiless success yields an empty
        // shop rather than a failure as in getWallet.
        if (response.isSuccessful) response.body().orEmpty()
        else throw Exception(response.errorBody()?.string() ?: "Shop konnte nicht geladen werden")
    }

    suspend fun claimDailyFunken(): Result<WalletInfo> = runCatching {
        val response = api.claimDailyFunken()
        if (response.isSuccessful) response.body() ?: throw Exception("Keine Antwort vom Server")
        else throw Exception(response.errorBody()?.string() ?: "Daily Funken konnten nicht abgeholt werden")
    }

    /**
     * amount is forwarded unchecked; zero or negative values are left for the server to accept or
     * reject.
     */
    suspend fun convertFunken(amount: Int): Result<WalletInfo> = runCatching {
        val response = api.convertFunken(ConvertRequest(amount))
        if (response.isSuccessful) response.body() ?: throw Exception("Keine Antwort vom Server")
        else throw Exception(response.errorBody()?.string() ?: "Konvertierung fehlgeschlagen")
    }

    /** Direktes Senden eines Betrags in [currency] an einen anderen Nutzer. */
    suspend fun transfer(toUsername: String, currency: String, amount: Long): Result<Unit> = runCatching {
        val response = api.transfer(TransferRequest(toUsername, currency, amount))
        // Only the status is checked; any success body is ignored, so a 2xx response always yields
        // Result.success(Unit).
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string() ?: "Transfer fehlgeschlagen")
    }

    suspend fun buyItem(slug: String): Result<BuyResponse> = runCatching {
        val response = api.buyItem(slug)
        if (response.isSuccessful) response.body() ?: throw Exception("Keine Antwort vom Server")
        else throw Exception(response.errorBody()?.string() ?: "Kauf fehlgeschlagen")
    }

    /** Sucht öffentliche Nutzerprofile passend zu [query]. */
    suspend fun searchUsers(query: String): Result<List<PublicUserProfile>> = runCatching {
        val response = api.searchUsersPublic(query)
        // As in getShopItems, a missing body on success gives an empty result list, not an error.
        if (response.isSuccessful) response.body().orEmpty()
        else throw Exception(response.errorBody()?.string() ?: "Suche fehlgeschlagen")
    }

    /**
     * Aktueller Premium-Status. Ein leerer Antwort-Body ergibt den
     * Standard-Status.
     */
    suspend fun getPremiumStatus(): Result<PremiumStatusResponse> = runCatching {
        val response = api.getPremiumStatus()
        if (response.isSuccessful) response.body() ?: PremiumStatusResponse()
        else throw Exception(response.errorBody()?.string() ?: "Premium-Status konnte nicht geladen werden")
    }

    /**
     * Sends the token of a Google Play Billing purchase to the backend
     * for verification.
     */
    suspend fun verifyGooglePurchase(token: String, productId: String): Result<GooglePurchaseResponse> = runCatching {
        // A success without a body is still a failure, so the caller never receives an unverified
        // result.
        val response = api.verifyGooglePurchase(GooglePurchaseRequest(token, productId))
        if (response.isSuccessful) response.body() ?: throw Exception("Keine Antwort vom Server")
        else throw Exception(response.errorBody()?.string() ?: "Verifizierung fehlgeschlagen")
    }
}
