/*
 * Request body carrying the single emoji to add as a reaction.
 */
package de.quaririx.app.data.model

data class AddReactionRequest(
    val emoji: String
)
