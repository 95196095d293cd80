/*
 * Request body asking to pay out credits by a method with string details.
 */
package de.quaririx.app.data.model

data class PayoutRequest(
    val credits: Long,
    val method: String,
    val details: Map<String, String>,
)
