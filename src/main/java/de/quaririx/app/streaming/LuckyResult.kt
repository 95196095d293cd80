/*
 * Immutable result holding a username, integer multiplier, Long win amount and emoji.
 */
package de.quaririx.app.streaming

data class LuckyResult(val username: String, val multiplier: Int, val winAmount: Long, val emoji: String)
