/*
 * Immutable ranked row holding a username, an integer count and a medal string.
 */
package de.quaririx.app.streaming

data class ContribEntry(val rank: Int, val username: String, val count: Int, val medal: String)
