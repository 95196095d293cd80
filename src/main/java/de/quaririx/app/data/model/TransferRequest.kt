/*
 * Request body moving an amount of one currency to another user by username.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class TransferRequest(
    @SerializedName("toUsername") val toUsername: String,
    val currency: String,
    val amount: Long
)
