/*
 * Holds a list of DMMessage entries, empty unless one is given.
 */
package de.quaririx.app.data.model

data class DMMessageList(
    val messages: List<DMMessage> = emptyList()
)
