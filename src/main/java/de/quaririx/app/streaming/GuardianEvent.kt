/*
 * Immutable value grouping a username with tier and badge strings; equality compares all three.
 */
package de.quaririx.app.streaming

data class GuardianEvent(val username: String, val tier: String, val badge: String)
