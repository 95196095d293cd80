/*
 * Holds one token string from JSON, empty when the field is absent.
 */
package de.quaririx.app.data.model

data class SSOBridgeResponse(
    val token: String = "",
)
