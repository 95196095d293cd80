/*
 * Holds the premium flag that Gson reads from the premium_active JSON field.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class PremiumStatusResponse(
    @SerializedName("premium_active") val premiumActive: Boolean = false
)
