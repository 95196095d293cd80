/*
 * Describes one payout record: credits, estimated euro amount, method, status, optional admin note
 * and creation time.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class Payout(
    val id: Int = 0,
    val credits: Long = 0,
    @SerializedName("eur_estimate") val eurEstimate: Double = 0.0,
    val method: String = "",
    val status: String = "pending",
    @SerializedName("admin_note") val adminNote: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
