/*
 * Immutable value pairing a peer ID with a username; equality compares both fields.
 */
package de.quaririx.app.streaming

data class GuestCamRequest(val peerId: String, val username: String)
