/*
 * Immutable snapshot of goal text, Long target and current amounts, and currency.
 */
package de.quaririx.app.streaming

data class GoalState(val text: String, val targetAmount: Long, val currentAmount: Long, val currency: String)
