/*
 * Runs Play Billing as an app-wide singleton. On creation it connects to Play and loads product
 * details for one-time credit packs and for subscriptions into the products flow. launchPurchase
 * looks up a loaded product and opens the billing flow. Play reports the outcome to
 * onPurchasesUpdated, which passes each purchased item to WalletRepository for backend
 * verification on an IO coroutine. Only after the backend confirms is the purchase consumed or
 * acknowledged and Success published. purchaseState carries every step, and resetPurchaseState
 * returns it to Idle.
 */
package de.quaririx.app.ui.screens.wallet

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quaririx.app.data.model.GooglePlayProducts
import de.quaririx.app.domain.repository.WalletRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Google Play purchases: loads the products of GooglePlayProducts, opens Play's purchase sheet and
 * has every bought purchase verified by the backend before it counts.
 */
@Singleton
class BillingManager @Inject constructor(
    @ApplicationContext context: Context,
    private val walletRepository: WalletRepository
) : PurchasesUpdatedListener {

    /**
     * SupervisorJob keeps one failed verification coroutine from cancelling the scope for later
     * ones, and IO suits the network call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts empty and grows as each query succeeds; the two queries append independently, so for
     * a while it may hold only one of the two product types.
     */
    private val _products = MutableStateFlow<List<ProductDetails>>(emptyList())
    val products: StateFlow<List<ProductDetails>> = _products.asStateFlow()

    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()

    // Credit packs are one-time products, the premium plans subscriptions.
    private val premiumIds = listOf(GooglePlayProducts.PREMIUM_MONTHLY, GooglePlayProducts.PREMIUM_YEARLY)

    /**
     * Pending one-time purchases are enabled, so Play can report a purchase that is not yet paid;
     * onPurchasesUpdated filters those out.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Every id in GooglePlayProducts.all other than the premium ones is queried as
                    // a one-time product, and the two premium ids as subscriptions, since each
                    // query needs its product type.
                    queryProducts(GooglePlayProducts.all - premiumIds, BillingClient.ProductType.INAPP)
                    queryProducts(premiumIds, BillingClient.ProductType.SUBS)
                }
            }

            // Without Play the products stay empty and every purchase ends as an error.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryProducts(ids: List<String>, type: String) {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            })
            .build()
        // A failed query adds nothing and reports no error, so its products stay absent and
        // launchPurchase later reports them as unavailable.
        billingClient.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) _products.update { it + details }
        }
    }

    /** Opens Play's purchase sheet for [productId]; the outcome arrives in purchaseState. */
    fun launchPurchase(activity: Activity, productId: String) {
        // Until the queries have finished, or without a Play connection, no product is found and
        // every purchase ends in Error.
        val product = _products.value.firstOrNull { it.productId == productId }
        if (product == null) {
            _purchaseState.value = PurchaseState.Error("Produkt bei Google Play nicht verfuegbar")
            return
        }
        _purchaseState.value = PurchaseState.Loading
        // Subscriptions need an offer token, and the first offer is used; one-time products have
        // no subscription offers, so for them no token is set.
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .apply { product.subscriptionOfferDetails?.firstOrNull()?.let { setOfferToken(it.offerToken) } }
            .build()
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        val result = billingClient.launchBillingFlow(activity, flowParams)
        // A rejected launch becomes an Error at once; on OK the state stays Loading until
        // onPurchasesUpdated reports back.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            _purchaseState.value = PurchaseState.Error(result.debugMessage.ifBlank { "Kauf konnte nicht gestartet werden" })
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only PURCHASED items are verified; if Play returns only pending ones, e.g. a
                // purchase waiting for payment, the state becomes the pending-payment error.
                val bought = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                if (bought.isEmpty()) _purchaseState.value = PurchaseState.Error("Zahlung ausstehend")
                bought.forEach { verify(it) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> _purchaseState.value = PurchaseState.Cancelled
            else -> _purchaseState.value = PurchaseState.Error(result.debugMessage.ifBlank { "Kauf fehlgeschlagen" })
        }
    }

    /** A purchase counts only once the backend has verified its token. */
    private fun verify(purchase: Purchase) {
        // Only the first product id of a purchase is used; a purchase with none is skipped, and
        // the state is left as it was.
        val productId = purchase.products.firstOrNull() ?: return
        _purchaseState.value = PurchaseState.Verifying
        scope.launch {
            walletRepository.verifyGooglePurchase(purchase.purchaseToken, productId)
                .onSuccess { response ->
                    if (response.success) {
                        // finish runs only after the backend confirms, and before Success is
                        // published; a rejected or failed verification leaves the purchase neither
                        // consumed nor acknowledged.
                        finish(purchase, productId)
                        _purchaseState.value = PurchaseState.Success(response.credits, response.message ?: "Kauf erfolgreich!")
                    } else {
                        _purchaseState.value = PurchaseState.Error(response.message ?: "Verifizierung fehlgeschlagen")
                    }
                }
                .onFailure { _purchaseState.value = PurchaseState.Error(it.message ?: "Verifizierung fehlgeschlagen") }
        }
    }

    // Credit packs are consumed so they can be bought again; subscriptions are acknowledged.
    private fun finish(purchase: Purchase, productId: String) {
        // Subscriptions that Play already marks as acknowledged are skipped; the result callbacks
        // ignore their outcome.
        if (productId in premiumIds) {
            if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) {}
            }
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
        }
    }

    /**
     * Sets the state back to Idle, the value the flow starts with, so the next purchase begins
     * from a clean state.
     */
    fun resetPurchaseState() {
        _purchaseState.value = PurchaseState.Idle
    }
}
