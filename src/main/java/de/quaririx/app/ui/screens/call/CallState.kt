/*
 * Lists the call phases that the call UI switches on; each phase is a singleton object, so == and
 * is give the same answer.
 */
package de.quaririx.app.ui.screens.call

/**
 * Sealed, so the states serve both as values (CallState.ACTIVE) and as types
 * (is CallState.Accepted), and a when over CallState can cover every case without else.
 */
sealed class CallState {
    object OUTGOING : CallState()
    object INCOMING : CallState()
    object ACTIVE : CallState()
    object Accepted : CallState()
    object Ended : CallState()
}
