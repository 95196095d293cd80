/*
 * Passes an auth event from a screen's collector on to that screen's navigation callback.
 */
package de.quaririx.app.ui.screens.auth

/**
 * Only NavigateToMain acts here, by calling onNavigateToMain.
 */
internal suspend fun handleAuthEvent(event: AuthEvent, onNavigateToMain: () -> Unit) {
    // Both AuthEvent cases are covered; errors reach the screens through uiState.error.
    when (event) {
        is AuthEvent.NavigateToMain -> onNavigateToMain()
        is AuthEvent.ShowError -> { }
    }
}
