/*
 * Login result carrying a token, user and message, each null unless supplied.
 */
package de.quaririx.app.data.model

data class LoginResponse(
    val token: String? = null,
    val user: User? = null,
    val message: String? = null
)
