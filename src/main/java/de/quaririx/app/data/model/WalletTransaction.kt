/*
 * Describes one wallet transaction read from JSON, with type and currency as free strings and
 * amount as Long.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class WalletTransaction(
    val id: Int = 0,
    val type: String = "",
    val currency: String = "",
    val amount: Long = 0L,
    val description: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
