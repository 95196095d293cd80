/*
 * Immutable poll snapshot: question, options, active flag and an end time defaulting to 0.
 */
package de.quaririx.app.streaming

data class PollState(
    val question: String,
    val options: List<PollOption>,
    val active: Boolean,
    val endsAt: Long = 0L,
)
