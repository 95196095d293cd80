/*
 * Carries a success flag, false by default, and an optional message.
 */
package de.quaririx.app.data.model

data class BuyResponse(
    val success: Boolean = false,
    val message: String? = null
)
