/*
 * Invoking the action starts going live with the stored title, category and rating, but only while
 * the session's state reads idle.
 */
package de.quaririx.app.ui.navigation

import de.quaririx.app.streaming.StreamSession

import kotlinx.coroutines.CoroutineScope

/**
 * Starts the stream when the session is idle.
 */
class GoLiveAction(
    private val streamSession: StreamSession,
    private val title: String?,
    private val category: String,
    private val rating: String,
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        if (streamSession.state.value == StreamSession.StreamState.IDLE) {
            // A null title throws NullPointerException here.
            streamSession.startGoLive(title!!, category, rating)
        }
    }
}
