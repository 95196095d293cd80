/*
 * Result of a payout request: a success flag plus a message.
 */
package de.quaririx.app.data.model

data class PayoutResponse(
    val ok: Boolean = false,
    val message: String = "",
)
