/*
 * Sealed set of one-off auth events: show an error message, or go to main.
 */
package de.quaririx.app.ui.screens.auth

sealed class AuthEvent {
    data class ShowError(val message: String) : AuthEvent()
    object NavigateToMain : AuthEvent()
}
