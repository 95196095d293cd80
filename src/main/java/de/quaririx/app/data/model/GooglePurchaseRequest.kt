/*
 * Purchase token and its product identifier, serialized by Gson under the names shown.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class GooglePurchaseRequest(
    @SerializedName("purchaseToken") val purchaseToken: String,
    @SerializedName("productId") val productId: String
)
