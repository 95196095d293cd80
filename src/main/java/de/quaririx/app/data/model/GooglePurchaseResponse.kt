/*
 * Purchase outcome whose flag, credit count and message default to false, zero and null.
 */
package de.quaririx.app.data.model

data class GooglePurchaseResponse(
    val success: Boolean = false,
    val credits: Long = 0,
    val message: String? = null
)
