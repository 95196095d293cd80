/*
 * Immutable option holding text and a vote count; updating votes needs copy().
 */
package de.quaririx.app.streaming

data class PollOption(val text: String, val votes: Int)
