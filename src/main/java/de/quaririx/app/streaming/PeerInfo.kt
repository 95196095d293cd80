/*
 * Immutable peer record; only peerId and username are required, and the three flags default to
 * false.
 */
package de.quaririx.app.streaming

data class PeerInfo(val peerId: String, val username: String, val displayName: String = "", val isMuted: Boolean = false, val hasCam: Boolean = false, val isMod: Boolean = false)
